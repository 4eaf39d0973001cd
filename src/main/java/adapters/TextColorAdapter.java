/*
 * Supplies palette cells for EdtTextActivity, one for each color-code string, each an image view
 * whose background is the parsed color. getItem returns the code string itself, and views offered
 * back by the list are reused.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import vector.media.photovideomakerwithmusic.app.R;
import vector.media.photovideomakerwithmusic.app.activity.EdtTextActivity;

public class TextColorAdapter extends BaseAdapter{


    private Context context;
    private String[] colors;

    public TextColorAdapter(EdtTextActivity edtTextActivity, String[] colorCodes) {
        this.context = edtTextActivity;
        this.colors = colorCodes;

    }


    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the color-code string rather than the position, unlike getItemId.
        return colors[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when the list has no view to recycle; a reused view just gets its color
        // reset below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.color_adapter, parent, false);
        }

        ImageView imageView = (ImageView) convertView.findViewById(R.id.profile_image);
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB", so "#FF0000" gives
        // opaque red; an unparseable code throws IllegalArgumentException.
        imageView.setBackgroundColor(Color.parseColor(colors[position]));

        return convertView;
    }


}
