/*
 * Base adapter for a grid whose items can be dragged to new places: it keeps its own list of items
 * and a column count, and keeps StableIdAdapter's id map in step with that list. addItems
 * registers ids before appending, clearItems drops both ids and items, and moveItem reorders the
 * list and refreshes the grid.
 */
package vector.media.photovideomakerwithmusic.app.activity;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class DragSortAdapter extends StableIdAdapter {

    private ArrayList<Object> items = new ArrayList<Object>();
    private Context context;
    private int columns;

    public DragSortAdapter(Context context, List<?> items, int columns) {
        this.context = context;
        this.columns = columns;
        addItems(items);
    }

    public int getColumns() {
        return columns;
    }

    public void moveItem(int from, int to) {
        // A target index at or past the end leaves the list unchanged.
        if (to < getCount()) {
            ViewUtils.moveElement(items, from, to);
            notifyDataSetChanged();
        }
    }

    private void addItems(List<?> items) {
        addIds(items);
        this.items.addAll(items);
    }

    /**
     * Clearing first gives every item a new id; the grid is refreshed twice, once by clearItems
     * and once here.
     */
    public void replaceItems(List<?> items) {
        clearItems();
        addItems(items);
        notifyDataSetChanged();
    }

    public void clearItems() {
        clearIds();
        items.clear();
        notifyDataSetChanged();
    }

    protected Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isItemDraggable(int position) {
        return true;
    }

}
