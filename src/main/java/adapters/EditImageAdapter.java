/*
 * Shows the application-wide list of selected images as draggable cards, each with a Glide
 * thumbnail, a remove button and an edit button. The count and items are read from MyApplication
 * on every call, so removals made through the remove button show after notifyDataSetChanged. The
 * edit button starts Activity_PicEdit for a result with request code 100, passing the image path
 * and the position. The context given to the constructor must be an Activity for that cast to
 * succeed.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import model.PhotoItem;
import constants.IntentExtras;
import vector.media.photovideomakerwithmusic.app.R;
import vector.media.photovideomakerwithmusic.app.activity.Activity_PicEdit;
import vector.media.photovideomakerwithmusic.app.appmanager.MyApplication;
import vector.media.photovideomakerwithmusic.app.dragrecyclerview.DragRecyclerAdapter;
import vector.media.photovideomakerwithmusic.app.dragrecyclerview.DragRecyclerView;

public class EditImageAdapter extends DragRecyclerAdapter {

	private MyApplication app;
	private Context context;
	private LayoutInflater inflater;

	public EditImageAdapter(Context context) {
		super(context);
		app = MyApplication.getInstance();
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getItemCount() {
		// Reads the shared list each time, so the count follows changes made to the selection
		// anywhere in the app.
		return app.getSelectedImages().size();
	}

	@Override
	public void attachDragRecyclerView(DragRecyclerView dragRecyclerView) {
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new EditImageViewHolder(inflater.inflate(R.layout.edt_img_adapter, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
		EditImageViewHolder holder = (EditImageViewHolder) viewHolder;

		// Sizes each card to half the screen width wide and width/1.8 tall, centered; on a
		// 1080-pixel-wide screen that is 540 by 600.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((context
				.getResources().getDisplayMetrics().widthPixels / 2), (int) (context
				.getResources().getDisplayMetrics().widthPixels / 1.8), Gravity.CENTER);
		holder.root.setLayoutParams(params);

		final PhotoItem item = getPhoto(position);
		com.bumptech.glide.Glide.with(context).load(item.imagePath).into(holder.imageView);

		holder.removeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes by the position captured at bind time; notifyDataSetChanged rebinds
				// every card so later cards pick up their shifted positions.
				app.removeSelectedImage(position);
				notifyDataSetChanged();
			}
		});

		holder.editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent editIntent = new Intent(context, Activity_PicEdit.class);
				// Re-reads the photo at click time rather than using the item captured at bind
				// time.
				editIntent.putExtra(IntentExtras.EXTRA_IMAGE_PATH, getPhoto(position).getImagePath());
				editIntent.putExtra("position", position);
				((Activity) context).startActivityForResult(editIntent, 100);
			}
		});
	}

	public class EditImageViewHolder extends RecyclerView.ViewHolder {
		View root;
		private ImageView imageView, removeButton,editButton;

		public EditImageViewHolder(View view) {
			super(view);
			root = view;
			imageView = (ImageView) view.findViewById(R.id.edt_img_view);
			removeButton = (ImageView) view.findViewById(R.id.edt_img_Remove);
			editButton = (ImageView) view.findViewById(R.id.edt_img_edit);

		}
	}

	/**
	 * Returns an empty PhotoItem instead of throwing when the position is past the end, for
	 * example position 5 on a 5-item list.
	 */
	public PhotoItem getPhoto(int position) {
		ArrayList<PhotoItem> itemList = app.getSelectedImages();

		if (itemList.size() <= position) {
			return new PhotoItem();
		}
		return itemList.get(position);
	}
}
