package vector.media.photovideomakerwithmusic.app.dragrecyclerview;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import model.PhotoItem;
import vector.media.photovideomakerwithmusic.app.appmanager.MyApplication;

/**
 * An adapter of the app's selected images that a DragRecyclerView reorders: a drag moves the
 * image in the selection itself.
 */
public abstract class DragRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private DragListener dragListener;

    public DragRecyclerAdapter(Context context) {
    }

    public abstract void attachDragRecyclerView(DragRecyclerView dragRecyclerView);

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    void moveItem(int from, int to) {
        ArrayList<PhotoItem> images = MyApplication.getInstance().getSelectedImages();
        images.add(to, images.remove(from));
        notifyItemMoved(from, to);
    }

    void drop(int from, int to) {
        // rebinds the tiles, whose buttons act on the position they were bound at
        notifyDataSetChanged();
        if (dragListener != null) {
            dragListener.onDrop(from, to);
        }
    }
}
