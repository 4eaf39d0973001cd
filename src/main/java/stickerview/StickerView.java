/*
 * A view that draws one bitmap through a Matrix, lets touch move, scale and rotate it, and reports
 * delete, focus and edit requests to an OperationListener. place sets the matrix once the view has
 * a size and a bitmap; after that only touch changes it. corners maps the bitmap's corners through
 * the matrix, and both the drawing and the handle hit tests use those points. A down event picks
 * the mode, the move events apply it, and up or cancel clear it.
 */
package stickerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker over the preview: its bitmap, which a drag moves and the corner handle scales and
 * turns. In edit it shows a border, a delete handle (top left) and that corner handle (bottom
 * right).
 */
public class StickerView extends View {

    /**
     * Callbacks for the host. onDeleteClick fires for the top left handle. onTop fires on every
     * accepted touch down. onEdit fires when a touch starts on a sticker that is not in edit.
     */
    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }

    private static final int NONE = 0, MOVE = 1, TRANSFORM = 2;
    private static final float HANDLE_RADIUS = 24f;

    private final Matrix matrix = new Matrix();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint transformPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private boolean inEdit = false;
    /**
     * Stays false until place sets the starting matrix. setBitmap clears it, so a new bitmap is
     * placed afresh on the next draw or touch.
     */
    private boolean placed = false;
    private OperationListener operationListener;
    private int mode = NONE;
    private float lastX, lastY;

    public StickerView(Context context) {
        super(context);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3f);
        borderPaint.setColor(Color.WHITE);
        deletePaint.setColor(Color.RED);
        transformPaint.setColor(Color.BLUE);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /**
     * The bitmap's corners on the view: top left, top right, bottom right, bottom left.
     */
    float[] corners() {
        // Eight numbers, an x then a y for each corner, given in bitmap pixels before mapping.
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    /**
     * Starts the sticker at the middle of the view, at most half its width.
     */
    private void place() {
        if (placed || getWidth() == 0 || bitmap == null) {
            return;
        }
        // The bitmap is never enlarged. On a 1080-wide view, a 300 pixel bitmap keeps scale 1,
        // while an 800 pixel one gets min(1, 540/800) = 0.675.
        float scale = Math.min(1f, getWidth() / 2f / bitmap.getWidth());
        matrix.setScale(scale, scale);
        // Centres the scaled bitmap by splitting the leftover width and height evenly on both
        // sides.
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f, (getHeight() - bitmap.getHeight() * scale) / 2f);
        placed = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        // place runs here as well as in onSizeChanged because setBitmap can arrive after the size
        // is already known.
        place();
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            float[] c = corners();
            // i takes 0, 2, 4 and 6. The modulo joins the last corner back to the first, which
            // closes the border.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], borderPaint);
            }
            canvas.drawCircle(c[0], c[1], HANDLE_RADIUS, deletePaint);
            canvas.drawCircle(c[4], c[5], HANDLE_RADIUS, transformPaint);
        }
    }

    private boolean near(float x, float y, float px, float py) {
        // A touch within 36 pixels (1.5 times the drawn radius) counts as a hit, so the touch
        // target is larger than the circle.
        return Math.hypot(x - px, y - py) <= HANDLE_RADIUS * 1.5f;
    }

    private boolean onBitmap(float x, float y) {
        // Maps the touch back into bitmap pixels through the inverse matrix, so the test holds at
        // any rotation or scale.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        place();
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // The delete handle is tested before anything else and ends the gesture at once,
                // without setting a mode.
                if (inEdit && near(x, y, c[0], c[1])) {
                    if (operationListener != null) {
                        operationListener.onDeleteClick();
                    }
                    return true;
                }
                if (inEdit && near(x, y, c[4], c[5])) {
                    mode = TRANSFORM;
                } else if (onBitmap(x, y)) {
                    mode = MOVE;
                } else {
                    // Returning false for a touch off the sticker lets the view beneath receive
                    // the gesture.
                    return false;
                }
                if (operationListener != null) {
                    operationListener.onTop(this);
                    if (!inEdit) {
                        operationListener.onEdit(this);
                    }
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == MOVE) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == TRANSFORM) {
                    float[] k = corners();
                    // The centre is the midpoint of the top left and bottom right corners. It
                    // stays fixed under postScale and postRotate about itself.
                    float cx = (k[0] + k[4]) / 2f, cy = (k[1] + k[5]) / 2f;
                    // The scale is the ratio of the finger's distance from the centre now to its
                    // distance before. Moving from 100 to 150 pixels away scales by 1.5, and the
                    // angle swept around the centre turns the sticker by the same amount.
                    float scale = (float) (Math.hypot(x - cx, y - cy) / Math.hypot(lastX - cx, lastY - cy));
                    float degrees = (float) Math.toDegrees(Math.atan2(y - cy, x - cx) - Math.atan2(lastY - cy, lastX - cx));
                    matrix.postScale(scale, scale, cx, cy);
                    matrix.postRotate(degrees, cx, cy);
                }
                lastX = x;
                lastY = y;
                invalidate();
                // A move outside any mode still updates lastX and lastY and redraws, but reports
                // the event as unhandled.
                return mode != NONE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean handled = mode != NONE;
                mode = NONE;
                return handled;
        }
        return false;
    }
}
