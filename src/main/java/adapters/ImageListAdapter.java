/*
 * Shows a caller-given list of photos, each with a Glide thumbnail and, once picked, its selection
 * count taken from the PhotoItem. A click on a loaded cell adds the photo to MyApplication's
 * shared selection, rebinds that cell to show the updated count, and then informs the optional
 * listener. The list is kept by reference, so changes the caller makes appear once the adapter is
 * notified.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import model.PhotoItem;
import vector.media.photovideomakerwithmusic.app.R;
import vector.media.photovideomakerwithmusic.app.appmanager.MyApplication;

public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ImageListViewHolder> {

	private MyApplication app;
	private ViewClickListener<Object> listener;
	private LayoutInflater inflater;
	private ArrayList<PhotoItem> photos;
	private com.bumptech.glide.RequestManager glide;

	public ImageListAdapter(Context context, ArrayList<PhotoItem> photos) {
		app = MyApplication.getInstance();
		this.photos = photos;
		inflater = LayoutInflater.from(context);
		glide = com.bumptech.glide.Glide.with(context);
	}

	@Override
	public int getItemCount() {
		return photos.size();
	}

	@Override
	public void onBindViewHolder(ImageListViewHolder holder, final int position) {
		final PhotoItem photo = this.getPhoto(position);
		holder.titleView.setSelected(true);
		// Pads the count to two digits, so 7 shows as "07"; an unpicked photo shows an empty
		// label.
		holder.titleView.setText(photo.selectedCount == 0 ? "" : String.format("%02d", photo.selectedCount));
		glide.load(photo.imagePath).into(holder.thumbnail);
		// Only picked cells get the translucent black label background, alpha 0x50; others stay
		// transparent.
		holder.titleView.setBackgroundColor(photo.selectedCount != 0 ? 0x50000000 : 0);

		holder.clickArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refuses the tap when the thumbnail holds no drawable, showing a toast and
				// leaving the selection unchanged.
				if (holder.thumbnail.getDrawable() == null) {
					Toast.makeText(app, "Image currpted or not support.", Toast.LENGTH_SHORT).show();
					return;
				}
				app.addSelectedImage(photo);
				// Only this cell is rebound, because adding the photo changes only its own count.
				notifyItemChanged(position);

				if (listener != null) {
					listener.onItemClick(v, photo);
				}
			}
		});
	}

	/*---------- Sets the listener for item click events ----------*/
	public void setListener(ViewClickListener<Object> listener) {
		this.listener = listener;
	}

	@Override
	public ImageListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ImageListViewHolder(inflater.inflate(R.layout.items_by_folder, parent, false));
	}

	public PhotoItem getPhoto(int position) {
		return photos.get(position);
	}

	public class ImageListViewHolder extends RecyclerView.ViewHolder {
		View root;
		ImageView thumbnail;
		TextView titleView;
		View clickArea;

		public ImageListViewHolder(View view) {
			super(view);
			root = view;
			thumbnail = view.findViewById(R.id.imageView1);
			titleView = view.findViewById(R.id.textView1);
			clickArea = view.findViewById(R.id.clickableView);
		}
	}
}
