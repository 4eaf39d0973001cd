/*
 * Grid adapter for the screen where the user arranges chosen photos: each cell shows its photo
 * through Glide, its position counted from 1, and either a delete or an edit button depending on
 * delete mode. Deleting removes the photo from the application's selected list by position, then
 * feeds `images` back to DragSortAdapter.replaceItems, which rebuilds the base adapter's items and
 * ids and refreshes the grid. Editing starts Activity_PicEdit for a result with the photo's path
 * and index. The cell count comes from the base adapter's own copy of the items, while getItem
 * reads the application's selected list.
 */
package vector.media.photovideomakerwithmusic.app.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import constants.IntentExtras;
import model.PhotoItem;
import vector.media.photovideomakerwithmusic.app.R;

public class ArrangeImageAdapter extends DragSortAdapter {

    /**
     * Chooses which button each cell shows; the setter does not notify the adapter, so visible
     * cells change only when they are next bound.
     */
    private boolean deleteMode = false;
    private ArrangeImageActivity activity;
    /**
     * The list that getView draws from and that delete hands back to replaceItems; the base class
     * keeps its own copy of it for the count.
     */
    private ArrayList<PhotoItem> images = new ArrayList<>();

    private int itemSize;

    public ArrangeImageAdapter(ArrangeImageActivity activity, ArrayList<PhotoItem> images, int columns, int itemSize) {
        super(activity, images, columns);
        this.images = images;
        this.activity = activity;
        this.itemSize = itemSize;
    }

    /**
     * Swaps only the list used for drawing and deleting; the base adapter's items and count stay
     * as they were until replaceItems is called.
     */
    public ArrangeImageAdapter setImages(ArrayList<PhotoItem> images) {
        this.images = images;
        return this;
    }

    public ArrangeImageAdapter setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        return this;
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    @Override
    public PhotoItem getItem(int position) {
        // Reads the application's selected list rather than `images`; StableIdAdapter.getItemId
        // uses the returned object as its map key.
        ArrayList<PhotoItem> arrayList = ArrangeImageActivity.myApplication.getSelectedImages();
        // A position past the end gives a new empty PhotoItem instead of throwing.
        if (arrayList.size() <= position) {
            return new PhotoItem();
        }
        return arrayList.get(position);

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated only when there is none to recycle; the holder is kept in the view's
        // tag so later binds skip the lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_grid_drag, null);
            holder = new ViewHolder(convertView);

            holder.mainLayout.getLayoutParams().width = itemSize;
            holder.mainLayout.getLayoutParams().height = itemSize;

            int width = activity.getResources().getDisplayMetrics().widthPixels / 2;

            // Each cell is half the screen width wide and width / 1.5 tall, centred.
            // A 1080 px screen gives 540 x 720.
            holder.mainLayout.setLayoutParams(new FrameLayout.LayoutParams(width, (int) (activity.getResources().getDisplayMetrics().widthPixels / 1.5), Gravity.CENTER));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Everything from here runs on recycled cells too, so each bind sets both buttons'
        // visibility rather than relying on the earlier state.
        Glide.with(activity).load(images.get(position).imagePath).centerCrop().placeholder(R.color.colorTranparent).into(holder.imageView);

        // Labels are counted from 1, so position 0 shows "1".
        holder.positionText.setText(String.valueOf(position + 1));

        if (deleteMode) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.editButton.setVisibility(View.GONE);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
            holder.editButton.setVisibility(View.VISIBLE);
        }
        // Listeners are created again on every bind so that they capture this cell's current
        // position rather than the one the recycled view had before.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The photo is removed by index; the base adapter's items and ids are then rebuilt
                // from `images` and the grid redrawn.
                ArrangeImageActivity.myApplication.removeSelectedImage(position);
                ArrangeImageAdapter.this.replaceItems(images);

            }
        });

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, Activity_PicEdit.class);
                intent.putExtra(IntentExtras.EXTRA_IMAGE_PATH, images.get(position).imagePath);
                // The result comes back to ArrangeImageActivity under request code 100, with the
                // cell's index in the "position" extra.
                intent.putExtra("position", position);

                activity.startActivityForResult(intent, 100);
            }
        });

        return convertView;
    }

    /**
     * Holds the cell's child views so that findViewById runs once per inflated cell.
     */
    private class ViewHolder {
        private ImageView imageView, deleteButton, editButton;
        private TextView positionText;
        private RelativeLayout mainLayout;

        private ViewHolder(View view) {
            editButton = view.findViewById(R.id.imageEdit);
            imageView = view.findViewById(R.id.item_img);
            deleteButton = (ImageView) view.findViewById(R.id.imgeDelDrop);
            positionText = (TextView) view.findViewById(R.id.posImage);
            mainLayout = (RelativeLayout) view.findViewById(R.id.rMainPhoto);
        }
    }

}
