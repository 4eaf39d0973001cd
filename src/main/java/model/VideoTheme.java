/*
 * Four picture-to-picture transitions, each an enum constant that overrides draw and carries a
 * thumbnail drawable. A caller steps progress from 0 to 1 and calls draw once for each frame.
 * Every constant paints from first and then to over it, so at progress 1 the to image covers the
 * whole frame.
 */
package model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import vector.media.photovideomakerwithmusic.app.R;

/**
 * The preview's themes: each carries one image into the next by its own transition. Both images
 * are already at the frame's size.
 */
public enum VideoTheme {
    FADE(R.drawable.theme_fade) {
        @Override
        public void draw(Canvas canvas, Bitmap from, Bitmap to, float progress) {
            Paint paint = new Paint();
            canvas.drawBitmap(from, 0, 0, null);
            // Progress maps to alpha 0..255. At 0.5 the alpha is Math.round(127.5) = 128, so to
            // shows about half strength over from.
            paint.setAlpha(Math.round(progress * 255));
            canvas.drawBitmap(to, 0, 0, paint);
        }
    },
    SLIDE(R.drawable.theme_slide) {
        @Override
        public void draw(Canvas canvas, Bitmap from, Bitmap to, float progress) {
            // Both images shift left by the same offset, so to enters from the right edge. On a
            // 480-wide canvas at 0.25, from starts at x = -120 and to starts at x = 360.
            float offset = progress * canvas.getWidth();
            canvas.drawBitmap(from, -offset, 0, null);
            canvas.drawBitmap(to, canvas.getWidth() - offset, 0, null);
        }
    },
    ZOOM(R.drawable.theme_zoom) {
        @Override
        public void draw(Canvas canvas, Bitmap from, Bitmap to, float progress) {
            canvas.drawBitmap(from, 0, 0, null);
            // save and restore keep the scale from reaching later draws on this canvas. Meanwhile
            // to grows from a point at the canvas centre to full size at progress 1.
            canvas.save();
            canvas.scale(progress, progress, canvas.getWidth() / 2f, canvas.getHeight() / 2f);
            canvas.drawBitmap(to, 0, 0, null);
            canvas.restore();
        }
    },
    WIPE(R.drawable.theme_wipe) {
        @Override
        public void draw(Canvas canvas, Bitmap from, Bitmap to, float progress) {
            canvas.drawBitmap(from, 0, 0, null);
            canvas.save();
            // The clip lets to show only up to progress times the width, so the new image sweeps
            // in from the left edge.
            canvas.clipRect(0, 0, progress * canvas.getWidth(), canvas.getHeight());
            canvas.drawBitmap(to, 0, 0, null);
            canvas.restore();
        }
    };

    private final int thumbnailResId;

    VideoTheme(int thumbnailResId) {
        this.thumbnailResId = thumbnailResId;
    }

    public int getThumbnailResId() {
        return thumbnailResId;
    }

    /**
     * Draws the frame at progress (0: all from, 1: all to) of the transition.
     */
    public abstract void draw(Canvas canvas, Bitmap from, Bitmap to, float progress);
}
