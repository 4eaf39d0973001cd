package vector.media.photovideomakerwithmusic.app.dragrecyclerview;

/**
 * Told of the drags on a DragRecyclerView.
 */
public class DragListener {
    /**
     * Once at the release of a drag that picked the tile up at from and left it at to.
     */
    public void onDrop(int from, int to) {
    }

    public void onSwiped(int position) {
    }
}
