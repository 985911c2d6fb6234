/*
 * Weather entry in the Resource family, chosen by fastjson through resourceType; it holds two raw
 * strings, card and content, read and set through plain accessors.
 */
package ai.norsatix.assistant.ui.RecyclerView;

public class WeatherResource implements Resource{
    private String card;
    private String content;

    public String getCard() {
        return card;
    }

    public String getContent() {
        return content;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
