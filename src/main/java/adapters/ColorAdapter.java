/*
 * Supplies list or grid cells that each show one color from a caller-given int array as a tint on
 * an image. The position doubles as both item and id.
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

public class ColorAdapter extends BaseAdapter {

	Context context;
	int[] colors;

	public ColorAdapter(Context context, int[] colors) {
		this.context = context;
		this.colors = colors;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is ignored, so no cell view is
		// reused.
		convertView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.color_item2, null);

		final ImageView imageColor = (ImageView) convertView
				.findViewById(R.id.color_img);

		// Tints the image with colors[position], so the array must hold an entry for every
		// position up to getCount() - 1.
		imageColor.setColorFilter(colors[position]);
		imageColor.setClipToOutline(true);
		return convertView;
	}


	@Override
	public int getCount() {
		return colors.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
