package vector.media.photovideomakerwithmusic.app.activity;

/**
 * Contract for a grid whose items can be reordered by dragging.
 */
public interface Draggable {

    int getColumns();

    // move an item to another position in the data set
    void moveItem(final int from, final int to);

    // return false to keep a particular item from being dragged
    boolean isItemDraggable(int position);
}
