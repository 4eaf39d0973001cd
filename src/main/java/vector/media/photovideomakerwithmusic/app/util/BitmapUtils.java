package vector.media.photovideomakerwithmusic.app.util;

import android.graphics.Bitmap;

public class BitmapUtils {
    /**
     * A copy of the bitmap stretched to width × height.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
