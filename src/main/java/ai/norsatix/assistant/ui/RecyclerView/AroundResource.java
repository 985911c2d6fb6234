/*
 * Holds the photo list of one nearby place, filled through its setters; nothing here checks the
 * list or its urls.
 */
package ai.norsatix.assistant.ui.RecyclerView;

import java.util.List;

/**
 * A place nearby ("resourceType" "around") with its photos; a "text/image" answer shows the
 * photos of the n-th one where it says [[n]].
 */
public class AroundResource implements Resource {
    /**
     * Null until setPhotos is called, so readers must allow for a missing list.
     */
    private List<Photo> photos;

    public List<Photo> getPhotos() {
        return photos;
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    /**
     * One photo of the place; url is null when the server sent none.
     */
    public static class Photo {
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
