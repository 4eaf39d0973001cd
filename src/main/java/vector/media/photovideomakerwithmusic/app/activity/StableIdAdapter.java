/*
 * Gives BaseAdapter stable ids by mapping each item object to a counter value given when the item
 * is added. An id follows its object rather than its position, so the grid keeps track of items
 * when they are reordered.
 */
package vector.media.photovideomakerwithmusic.app.activity;

import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;

public abstract class StableIdAdapter extends BaseAdapter implements Draggable {
    private HashMap<Object, Integer> idMap = new HashMap<Object, Integer>();
    /**
     * Never reset by clearIds, so items added again after a clear get new ids.
     */
    private int nextId = 0;

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public final long getItemId(final int position) {
        // The bound is the number of mapped objects, not getCount; out of range gives -1.
        if (position < 0 || position >= this.idMap.size()) {
            return -1L;
        }

        Object item = getItem(position);
        // Items that are equal as HashMap keys share one entry, and the later add replaces the
        // earlier id.
        return this.idMap.get(item);
    }

    protected void addId(final Object obj) {
        this.idMap.put(obj, this.nextId++);
    }

    protected void addIds(final List<?> objs) {
        for (Object o : objs) {
            addId(o);
        }
    }

    protected void clearIds() {
        this.idMap.clear();
    }
}
