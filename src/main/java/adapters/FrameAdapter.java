/*
 * Lets the user pick a frame overlay for the video in EditVideoActivity, which holds the chosen
 * frame's resource id. Position 0 stands for no frame with id -1, which the constructor sets as
 * the starting choice. Picking a real frame decodes its drawable, scales it to
 * MyApplication.VIDEO_WIDTH by VIDEO_HEIGHT, and writes it as a PNG to FileUtils.FRAME_FILE,
 * replacing any older file. The checkboxes show the row whose id matches the activity's current
 * frame.
 */
package adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.FileOutputStream;

import vector.media.photovideomakerwithmusic.app.R;
import vector.media.photovideomakerwithmusic.app.activity.EditVideoActivity;
import vector.media.photovideomakerwithmusic.app.appmanager.MyApplication;
import vector.media.photovideomakerwithmusic.app.util.BitmapUtils;
import vector.media.photovideomakerwithmusic.app.util.FileUtils;

public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {

	private MyApplication app;
	private EditVideoActivity activity;
	private LayoutInflater inflater;
	/**
	 * The row picked last, kept so that its checkbox can be refreshed on the next pick; it starts
	 * at 0, the no-frame row.
	 */
	int selectedPosition = 0;
	private int[] frameIds = {-1, R.drawable.frm11, R.drawable.frm12, R.drawable.frm13, R.drawable.frm14, R.drawable.frm15, R.drawable.frm16, R.drawable.frm20, R.drawable.frm25};

	public FrameAdapter(EditVideoActivity activity) {
		app = MyApplication.getInstance();
		this.activity = activity;
		// Resets the activity to no frame whenever a new adapter is built, which matches
		// selectedPosition 0.
		activity.setFrame(-1);
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getItemCount() {
		return frameIds.length;
	}

	@Override
	public void onBindViewHolder(FrameViewHolder holder, final int position) {
		final int frameId = frameIds[position];

		holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
		com.bumptech.glide.Glide.with(app).load(frameId).into(holder.thumbnail);
		// The checked state comes from the activity's frame id, not from selectedPosition.
		holder.checkBox.setChecked(frameId == activity.getFrame());
		holder.clickArea.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Tapping the frame that is already chosen does nothing.
				if (frameId != activity.getFrame()) {
					activity.setFrame(frameId);
					if (frameId != -1) {
						// Rebinds the old and new rows before selectedPosition moves, so both
						// checkboxes are redrawn against the new activity frame.
						notifyItemChanged(selectedPosition);
						notifyItemChanged(position);
						selectedPosition = position;
						// Deletes the old file first, so the path then holds only the newly chosen
						// frame.
						FileUtils.deleteFile(FileUtils.FRAME_FILE);
						try {
							Bitmap frmBitmap = BitmapUtils.scaleBitmap(
									BitmapFactory.decodeResource(activity.getResources(), frameId), MyApplication.VIDEO_WIDTH, MyApplication.VIDEO_HEIGHT);
							try (FileOutputStream fileOutputStream = new FileOutputStream(FileUtils.FRAME_FILE)) {
								// PNG at quality 100 keeps the frame's transparency; PNG
								// compression ignores the quality value.
								frmBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
								fileOutputStream.flush();
							}
							// Frees the scaled bitmap once it is written, since only the file is
							// used afterwards.
							frmBitmap.recycle();
							System.gc();
						} catch (Exception e) {
						}
					} else{
						// Choosing no frame only refreshes the two rows; the frame file written
						// earlier is left on disk.
						notifyItemChanged(selectedPosition);
						notifyItemChanged(position);
						selectedPosition = position;
					}
				}
			}
		});
	}

	@Override
	public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new FrameViewHolder(inflater.inflate(R.layout.frame_item, parent, false));
	}

	public class FrameViewHolder extends RecyclerView.ViewHolder {
		private ImageView thumbnail;
		CheckBox checkBox;
		private View clickArea;
		private View root;

		public FrameViewHolder(View view) {
			super(view);
			checkBox = view.findViewById(R.id.cb_Selection);
			thumbnail = view.findViewById(R.id.iv_Thubm);
			clickArea = view.findViewById(R.id.clickableView);
			root = view;
		}
	}
}
