/*
 * Shows the images currently selected in the application as a grid, with a remove button on each,
 * optionally followed by invisible filler cells. The count comes from the list handed to the
 * constructor, while view types and the items drawn come from MyApplication's selected-image list,
 * so the two should hold the same images. Removing an image goes through MyApplication and then
 * rebinds every cell, which hides all remove buttons once three or fewer images remain.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;

import model.PhotoItem;
import vector.media.photovideomakerwithmusic.app.R;
import vector.media.photovideomakerwithmusic.app.appmanager.MyApplication;

public class SelectedImageAdapter extends RecyclerView.Adapter<SelectedImageAdapter.SelectedViewHolder> {
    /**
     * Static, so one listener is shared by every instance; it may stay null, which the remove
     * handler checks before calling it.
     */
    public static ViewClickListener<Object> itemClickListener;
    public Context context;
    ArrayList<PhotoItem> items;
    private MyApplication app;
    private LayoutInflater inflater;
    private RequestManager requestManager;
    /**
     * When true the filler cells are dropped and every position is treated as an image.
     */
    public boolean showAllItems = false;

    public SelectedImageAdapter(Context context, ArrayList<PhotoItem> items) {
        this.context = context;
        this.app = MyApplication.getInstance();
        this.inflater = LayoutInflater.from(this.context);
        this.requestManager = Glide.with((FragmentActivity) this.context);
        this.items = items;
    }

    public static void setItemClickListener(ViewClickListener<Object> viewClickListener) {
        itemClickListener = viewClickListener;
    }

    private boolean isAtMinimum() {
        return this.app.getSelectedImages().size() <= 3;
    }

    @Override
    public int getItemCount() {
        // With 5 images and showAllItems false the count is 25; positions 0 to 4 bind images and 5
        // to 24 are fillers.
        if (this.showAllItems) {
            return this.items.size();
        }
        // Extra empty slots are shown after the selected images
        return this.items.size() + 20;
    }

    @Override
    public void onBindViewHolder(SelectedViewHolder selectedViewHolder, final int i) {
        // Empty slot: INVISIBLE keeps the cell's space in the grid while hiding its content.
        if (getItemViewType(i) == 1) {
            selectedViewHolder.root.setVisibility(View.INVISIBLE);
            return;
        }
        selectedViewHolder.root.setVisibility(View.VISIBLE);
        final PhotoItem item = getItem(i);
        this.requestManager.load(item.imagePath).into(selectedViewHolder.thumb);

        // With three or fewer selected the button is hidden, so the selection cannot be brought
        // below three from here; at 4 the button shows, after one removal it is 3 and rebinding
        // hides it everywhere.
        if (isAtMinimum()) {
            selectedViewHolder.removeButton.setVisibility(View.GONE);
        }else {
            selectedViewHolder.removeButton.setVisibility(View.VISIBLE);
        }

        selectedViewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is told with the item before it is removed, then the application
                // drops the image at index i, the position captured when this cell was bound.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, item);
                }
                SelectedImageAdapter.this.app.removeSelectedImage(i);

                if(isAtMinimum()){
                    Toast.makeText(context, "At least 3 images require \nif you want to remove this images than add more images.", Toast.LENGTH_SHORT).show();
                }
                // A full refresh is needed because removal shifts every later position and can
                // change the remove button on every cell.
                SelectedImageAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public SelectedViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = this.inflater.inflate(R.layout.grid_selected_item, viewGroup, false);
        SelectedViewHolder selectedViewHolder = new SelectedViewHolder(itemView);
        // The visibility set here is redone by onBindViewHolder, which sets the root's visibility
        // on every bind.
        if (getItemViewType(i) == 1) {
            itemView.setVisibility(View.INVISIBLE);
        } else {
            itemView.setVisibility(View.VISIBLE);
        }
        return selectedViewHolder;
    }

    // Type 1 marks an empty slot past the selected images
    @Override
    public int getItemViewType(int position) {
        return (this.showAllItems || position < this.app.getSelectedImages().size()) ? 0 : 1;
    }

    public PhotoItem getItem(int i) {
        ArrayList<PhotoItem> images = this.app.getSelectedImages();
        // An out-of-range index returns an empty PhotoItem instead of throwing.
        if (images.size() <= i) {
            return new PhotoItem();
        }
        return images.get(i);
    }

    public class SelectedViewHolder extends RecyclerView.ViewHolder {
        private View clickableView;
        View root;
        private ImageView removeButton;
        private ImageView thumb;

        public SelectedViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            this.thumb = (ImageView) itemView.findViewById(R.id.ivThumb);
            this.removeButton = (ImageView) itemView.findViewById(R.id.ivRemove);
            this.clickableView = itemView.findViewById(R.id.clickableView);
        }
    }
}
