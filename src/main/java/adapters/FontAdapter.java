/*
 * Fills a list or grid with one sample-text cell per font asset path, each TextView set to the
 * typeface loaded from that path. The position serves as both item and id.
 */
package adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import vector.media.photovideomakerwithmusic.app.R;

public class FontAdapter extends BaseAdapter{


	Context context;
	String[] filePaths;

	public FontAdapter(Context context, String[] filePaths) {
		this.context = context;
		this.filePaths=filePaths;
	}



	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is ignored.
		convertView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.font_item2, null);

		final TextView fontName=(TextView)convertView.findViewById(R.id.font_tv);

		// Loads the typeface from assets on every bind; a path with no matching asset makes
		// createFromAsset throw.
		Typeface typeFace= Typeface.createFromAsset(context.getAssets(), filePaths[position]);
		fontName.setTypeface(typeFace);

		
		return convertView;
	}


	@Override
	public int getCount() {
		return filePaths.length;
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
