/*
 * Shows the images of the folder currently selected in MyApplication, each with a Glide thumbnail
 * and, once picked, its selection count. The count and the items are looked up again on every
 * call, so changing the selected folder and notifying the adapter switches the grid. A click on a
 * loaded cell adds the photo to the shared selection, rebinds that cell to show the new count, and
 * then informs the optional listener.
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

import model.PhotoItem;
import vector.media.photovideomakerwithmusic.app.R;
import vector.media.photovideomakerwithmusic.app.appmanager.MyApplication;

public class FolderImageAdapter extends RecyclerView.Adapter<FolderImageAdapter.FolderImageViewHolder> {

	private MyApplication app;
	private ViewClickListener<Object> listener;
	private LayoutInflater inflater;
	private com.bumptech.glide.RequestManager glide;

	public FolderImageAdapter(Context context) {
		app = MyApplication.getInstance();
		inflater = LayoutInflater.from(context);
		glide = com.bumptech.glide.Glide.with(context);
	}

	@Override
	public int getItemCount() {
		return app.getImagesByFolder(app.getSelectedFolder()).size();
	}

	@Override
	public void onBindViewHolder(FolderImageViewHolder holder, final int position) {
		final PhotoItem photo = this.getPhoto(position);
		holder.titleView.setSelected(true);
		// Shows the count zero-padded to two digits, so 3 becomes "03"; a count of 0 shows
		// nothing.
		holder.titleView.setText(photo.selectedCount == 0 ? "" : String.format("%02d", photo.selectedCount));
		glide.load(photo.imagePath).into(holder.thumbnail);
		// 0x50000000 is black with alpha 0x50, about 31% opaque, so it shades only picked cells; 0
		// is fully transparent.
		holder.titleView.setBackgroundColor(photo.selectedCount != 0 ? 0x50000000 : 0);
		holder.clickArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null drawable means no image has been set into the view, so the tap shows a
				// toast and selects nothing.
				if (holder.thumbnail.getDrawable() == null) {
					Toast.makeText(app, "Image currpted or not support.", Toast.LENGTH_SHORT).show();
					return;
				}
				// Adding through MyApplication is what changes photo.selectedCount, which the
				// rebind of this one cell then shows.
				app.addSelectedImage(photo);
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
	public FolderImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new FolderImageViewHolder(inflater.inflate(R.layout.items_by_folder, parent, false));
	}

	public PhotoItem getPhoto(int position) {
		return app.getImagesByFolder(app.getSelectedFolder()).get(position);
	}

	public class FolderImageViewHolder extends RecyclerView.ViewHolder {
		View root;
		ImageView thumbnail;
		TextView titleView;
		View clickArea;

		public FolderImageViewHolder(View view) {
			super(view);
			root = view;
			thumbnail = view.findViewById(R.id.imageView1);
			titleView = view.findViewById(R.id.textView1);
			clickArea = view.findViewById(R.id.clickableView);
		}
	}
}
