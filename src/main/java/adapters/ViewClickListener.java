/*
 * Callback receiving the clicked view together with its item of type T.
 */
package adapters;

import android.view.View;

public interface ViewClickListener<T> {
    public void onItemClick(View view, T t);
}
