/*
 * A plain holder filled through its setters; title and url stay null until set, and nothing here
 * checks them.
 */
package ai.norsatix.assistant.ui.RecyclerView;

/**
 * A source document of an answer: its title and the link it opens. Every resource whose
 * "resourceType" is neither "weather" nor "around" becomes one.
 */
public class DefaultResource implements Resource {
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
