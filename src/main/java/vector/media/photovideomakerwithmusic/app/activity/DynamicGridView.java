/*
 * Turns touches on a grid into drags that reorder its adapter, which must implement Draggable. A
 * drag starts on touch down in edit mode or through startDragging. It moves the item each time the
 * finger crosses into another cell and ends with onDrop on up or cancel. While a drag lasts, the
 * grid's own touch handling receives only cancel events.
 */
package vector.media.photovideomakerwithmusic.app.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A GridView whose Draggable adapter is reordered by dragging a cell: in edit mode a touch picks
 * the cell up, and startDragging picks one up at any time (on a long press, say).
 */
public class DynamicGridView extends GridView {

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    public interface OnDropListener {
        void onDrop();
    }

    private boolean editMode = false;
    /**
     * INVALID_POSITION means no drag is in progress. Any other value is the cell the dragged item
     * now sits in.
     */
    private int dragPosition = INVALID_POSITION;
    private OnDragListener onDragListener;
    private OnDropListener onDropListener;

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startEditMode() {
        editMode = true;
    }

    public void stopEditMode() {
        editMode = false;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setOnDragListener(OnDragListener onDragListener) {
        this.onDragListener = onDragListener;
    }

    public void setOnDropListener(OnDropListener onDropListener) {
        this.onDropListener = onDropListener;
    }

    public void startDragging(int position) {
        // A touch between cells gives INVALID_POSITION and is ignored, as is an item the adapter
        // reports as not draggable.
        if (position == INVALID_POSITION || !((Draggable) getAdapter()).isItemDraggable(position)) {
            return;
        }
        dragPosition = position;
        if (onDragListener != null) {
            onDragListener.onDragStarted(position);
        }
    }

    /**
     * GridView sees the events of a drag as a cancel, so that its pending long press does not
     * start the drag again.
     */
    private void cancelGridTouch(MotionEvent event) {
        MotionEvent cancel = MotionEvent.obtain(event);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The cell under the finger, recomputed for every event.
        int position = pointToPosition((int) event.getX(), (int) event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (editMode) {
                    startDragging(position);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragPosition != INVALID_POSITION) {
                    // Moving over a gap or within the same cell changes nothing. Crossing from
                    // cell 2 to cell 5 moves the item to 5, reports (2, 5) and makes 5 the drag
                    // position, so the next crossing starts from there.
                    if (position != INVALID_POSITION && position != dragPosition) {
                        ((Draggable) getAdapter()).moveItem(dragPosition, position);
                        if (onDragListener != null) {
                            onDragListener.onDragPositionsChanged(dragPosition, position);
                        }
                        dragPosition = position;
                    }
                    // The move is consumed here, and the grid sees only a cancel.
                    cancelGridTouch(event);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragPosition != INVALID_POSITION) {
                    // The position is cleared before onDrop, so the listener already sees no drag
                    // in progress.
                    dragPosition = INVALID_POSITION;
                    if (onDropListener != null) {
                        onDropListener.onDrop();
                    }
                    cancelGridTouch(event);
                    return true;
                }
                break;
        }
        // Without a drag, the grid handles the touch as usual. A down event that starts a drag in
        // edit mode also falls through to here.
        return super.onTouchEvent(event);
    }
}
