/*
 * Static helpers for the drag code: half of a view's laid-out width or height, and moving a list
 * element to a new index.
 */
package vector.media.photovideomakerwithmusic.app.activity;

import android.view.View;

import java.util.List;

public class ViewUtils {
    static public float getHalfWidth(View v) {
        return Math.abs((v.getRight() - v.getLeft()) / 2);
    }

    static public float getHalfHeight(View v) {
        return Math.abs((v.getBottom() - v.getTop()) / 2);
    }

    static public void moveElement(List list, int from, int to) {
        // The target index applies after the removal: moving 0 to 2 in [a,b,c,d] gives [b,c,a,d].
        list.add(to, list.remove(from));
    }
}
