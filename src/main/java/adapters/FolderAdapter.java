/*
 * Lists the image folders known to MyApplication, sorted by name ignoring case. Each row shows the
 * first image's thumbnail and folder name, with a checkbox marking the folder selected in
 * MyApplication. A click stores that folder as selected, passes the folder's first PhotoItem to
 * the optional listener, and rebinds all rows so that only one checkbox stays checked. The
 * constructor selects the first sorted folder, so it needs at least one folder; with none, get(0)
 * throws.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import model.PhotoItem;
import vector.media.photovideomakerwithmusic.app.R;
import vector.media.photovideomakerwithmusic.app.appmanager.MyApplication;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {

	private ArrayList<String> folderNames;
	private LayoutInflater inflater;
	private MyApplication app;
	private ViewClickListener<Object> listener;
	com.bumptech.glide.RequestManager glide;

	public FolderAdapter(Context context) {
		app = MyApplication.getInstance();
		// Copies the folder keys once, so folders added later appear only in a newly created
		// adapter.
		folderNames = new ArrayList<String>(app.getAllFolders().keySet());
		glide = com.bumptech.glide.Glide.with(context);
		// Case-insensitive order, for example "camera", "Download", "WhatsApp", rather than
		// putting capitalised names first.
		Collections.sort(folderNames, new Comparator<String>() {
			@Override
			public int compare(String s1, String s2) {
				return s1.compareToIgnoreCase(s2);
			}
		});
		app.setSelectedFolder(folderNames.get(0));
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getItemCount() {
		return folderNames.size();
	}

	@Override
	public void onBindViewHolder(FolderViewHolder holder, int position) {
		final String folderName = getFolderName(position);
		// The folder's first image supplies both the cover and the title, so each listed folder
		// must hold at least one image.
		final PhotoItem item = app.getImagesByFolder(folderName).get(0);

		// The selected state is what lets a marquee-ellipsized title scroll, if the layout uses
		// one.
		holder.titleView.setSelected(true);
		holder.titleView.setText(item.folderName);
		glide.load(item.imagePath).into(holder.thumbnail);
		// The checkbox reflects MyApplication's selection rather than any state kept in the
		// adapter.
		holder.checkBox.setChecked(folderName.equals(app.getSelectedFolder()));
		holder.clickArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				app.setSelectedFolder(folderName);
				if (listener != null) {
					listener.onItemClick(v, item);
				}
				// Rebinds every row so the previously checked folder is unchecked.
				notifyDataSetChanged();
			}
		});
	}

	/*---------- Sets the listener for item click events ----------*/
	public void setListener(ViewClickListener<Object> listener) {
		this.listener = listener;
	}

	@Override
	public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new FolderViewHolder(inflater.inflate(R.layout.items, parent, false));
	}

	public String getFolderName(int position) {
		return folderNames.get(position);
	}

	public class FolderViewHolder extends RecyclerView.ViewHolder {
		ImageView thumbnail;
		CheckBox checkBox;
		TextView titleView;
		View root;
		private View clickArea;

		public FolderViewHolder(View view) {
			super(view);
			root = view;
			checkBox = view.findViewById(R.id.cbSelect);
			thumbnail = view.findViewById(R.id.imageView_single);
			titleView = view.findViewById(R.id.textView1);
			clickArea = view.findViewById(R.id.clickableView);
		}
	}
}
