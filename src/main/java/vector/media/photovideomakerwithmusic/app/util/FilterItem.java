/*
 * Pairs a filter's display name with an image resource id; both are set once in the constructor
 * and read back unchanged.
 */
package vector.media.photovideomakerwithmusic.app.util;

/**
 * One entry of the picture editor's filter list.
 */
public class FilterItem {
    private final String name;
    private final int imageResource;

    public FilterItem(String name, int imageResource) {
        this.name = name;
        this.imageResource = imageResource;
    }

    public String getName() {
        return name;
    }

    public int getImageResource() {
        return imageResource;
    }
}
