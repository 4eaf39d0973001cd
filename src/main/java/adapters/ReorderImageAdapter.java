/*
 * Shows MyApplication's selected images as draggable cards that can be removed, edited or
 * reordered. Every count and lookup reads the shared list, so swapItems and removals change the
 * same list other screens read. A removal passes the removed photo to the optional listener.
 * Editing starts Activity_PicEdit for a result with request code 100, the image path and the
 * position, and needs the context to be an Activity.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

import model.PhotoItem;
import constants.IntentExtras;
import vector.media.photovideomakerwithmusic.app.R;
import vector.media.photovideomakerwithmusic.app.activity.Activity_PicEdit;
import vector.media.photovideomakerwithmusic.app.appmanager.MyApplication;
import vector.media.photovideomakerwithmusic.app.dragrecyclerview.DragRecyclerAdapter;
import vector.media.photovideomakerwithmusic.app.dragrecyclerview.DragRecyclerView;

public class ReorderImageAdapter extends DragRecyclerAdapter {
	private MyApplication app;
	private Context context;
	private LayoutInflater inflater;
	private ViewClickListener<Object> listener;

	public ReorderImageAdapter(Context context) {
		super(context);
		app = MyApplication.getInstance();
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getItemCount() {
		return app.getSelectedImages().size();
	}

	public void setListener(ViewClickListener<Object> listener) {
		this.listener = listener;
	}

	@Override
	public void attachDragRecyclerView(DragRecyclerView dragRecyclerView) {
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ReorderImageViewHolder(inflater.inflate(R.layout.edt_img_adapter, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
		ReorderImageViewHolder holder = (ReorderImageViewHolder) viewHolder;

		final PhotoItem item = getPhoto(position);
		// thumbnail(0.5f) first shows a half-size load of the same image while the full-size one
		// loads.
		com.bumptech.glide.Glide.with(context).load(item.imagePath).thumbnail(0.5f).into(holder.imageView);

		holder.removeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes by the bind-time position; the full rebind then gives every later card
				// its shifted position.
				app.removeSelectedImage(position);
				notifyDataSetChanged();
				if (listener != null) {
					// The listener receives the item captured at bind time, which is no longer in
					// the list.
					listener.onItemClick(v, item);
				}
			}
		});

		holder.editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent editIntent = new Intent(context, Activity_PicEdit.class);
				editIntent.putExtra(IntentExtras.EXTRA_IMAGE_PATH, getPhoto(position).getImagePath());
				editIntent.putExtra("position", position);
				((Activity) context).startActivityForResult(editIntent, 100);
			}
		});

	}

	/*
	   Swaps two items in the selected image list and notifies the adapter.
	 */
	public synchronized void swapItems(int i, int j) {
		// Swaps in the shared list itself, so a reorder here changes the order for every reader of
		// MyApplication's selection. For example, swapItems(0, 1) followed by swapItems(1, 2)
		// carries the first image to index 2, and notifyItemMoved animates each step.
		ArrayList<PhotoItem> itemList = app.getSelectedImages();
		Collections.swap(itemList, i, j);
		notifyItemMoved(i, j);
	}


	public class ReorderImageViewHolder extends RecyclerView.ViewHolder {
		View root;
		private ImageView imageView;
		private ImageView removeButton, editButton;

		public ReorderImageViewHolder(View view) {
			super(view);
			root = view;
			imageView = view.findViewById(R.id.edt_img_view);
			removeButton = view.findViewById(R.id.edt_img_Remove);
			editButton = view.findViewById(R.id.edt_img_edit);
		}
	}

	public PhotoItem getPhoto(int position) {
		ArrayList<PhotoItem> itemList = app.getSelectedImages();

		// Returns an empty PhotoItem rather than throwing when the position is past the end of the
		// list.
		if (itemList.size() <= position) {
			return new PhotoItem();
		}
		return itemList.get(position);
	}
}
