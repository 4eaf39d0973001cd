/*
 * Turns a long press on a tile into a drag that moves the tile's image through the selection as
 * the finger crosses other tiles. Until a long press sets dragFrom, touches go to the gesture
 * detector and the normal RecyclerView handling. From then on, every event is consumed here until
 * the finger lifts or the gesture is cancelled.
 */
package vector.media.photovideomakerwithmusic.app.dragrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView on which a long press picks a tile up and dragging moves it over the others.
 */
public class DragRecyclerView extends RecyclerView {
    private final GestureDetector gestureDetector;
    /**
     * dragFrom stays at the drag's starting position while dragPosition follows the tile;
     * NO_POSITION in dragFrom means no drag is on.
     */
    private int dragFrom = NO_POSITION;
    private int dragPosition = NO_POSITION;

    public DragRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                View child = findChildViewUnder(e.getX(), e.getY());
                if (child != null && getAdapter() instanceof DragRecyclerAdapter) {
                    dragFrom = dragPosition = getChildAdapterPosition(child);
                }
            }
        });
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof DragRecyclerAdapter) {
            ((DragRecyclerAdapter) adapter).attachDragRecyclerView(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (dragFrom == NO_POSITION) {
            gestureDetector.onTouchEvent(e);
            return super.dispatchTouchEvent(e);
        }
        // The cast holds because a long press starts a drag only when the adapter is a
        // DragRecyclerAdapter.
        DragRecyclerAdapter adapter = (DragRecyclerAdapter) getAdapter();
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            View child = findChildViewUnder(e.getX(), e.getY());
            int target = child == null ? NO_POSITION : getChildAdapterPosition(child);
            // Over tiles A B C D, a press on 0 and moves over 1 then 2 call moveItem(0, 1) and
            // moveItem(1, 2), giving B C A D; the release then calls drop(0, 2).
            if (target != NO_POSITION && target != dragPosition) {
                adapter.moveItem(dragPosition, target);
                dragPosition = target;
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int from = dragFrom;
            dragFrom = NO_POSITION;
            adapter.drop(from, dragPosition);
        }
        return true;
    }
}
