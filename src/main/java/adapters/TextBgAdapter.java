/*
 * Supplies grid cells that each show one color from the given int array as a tint on an image
 * clipped to its outline.
 */
package adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import vector.media.photovideomakerwithmusic.app.R;

public class TextBgAdapter extends BaseAdapter {
    Context context;
    int[] data;

    public TextBgAdapter(Context context, int[] colors) {
        this.context = context;
        this.data = colors;
    }

    @Override
    public int getCount() {
        return this.data.length;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position rather than the color value, the same as getItemId.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    @SuppressLint({"ViewHolder"})
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the recycled view is ignored, which is why the
        // view-holder lint warning is suppressed.
        View row = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.textbg_item,null);
        ImageView imageView = (ImageView) row.findViewById(R.id.bg_img);
        imageView.setColorFilter(this.data[i]);
        imageView.setClipToOutline(true);
        return row;
    }
}
