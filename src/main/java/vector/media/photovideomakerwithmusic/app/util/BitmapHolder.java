package vector.media.photovideomakerwithmusic.app.util;

import android.graphics.Bitmap;

/**
 * Hands the text screens' rendered text to the editor.
 */
public class BitmapHolder {
    public static Bitmap bitmap;
}
