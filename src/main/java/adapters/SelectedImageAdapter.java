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

/**
 * Grid of selected images. The row count comes from items, but row contents come from the
 * application's selected list, so both must stay the same length.
 */
public class SelectedImageAdapter extends RecyclerView.Adapter<SelectedImageAdapter.SelectedViewHolder> {
    /**
     * This is static, so one listener is shared by every instance and the last one set wins.
     */
    public static ViewClickListener<Object> itemClickListener;
    public Context context;
    ArrayList<PhotoItem> items;
    private MyApplication app;
    private LayoutInflater inflater;
    private RequestManager requestManager;
    /**
     * When false, 20 empty slots follow the selected images.
     */
    public boolean showAllItems = false;

    public SelectedImageAdapter(Context context, ArrayList items) {
        this.context = context;
        this.app = MyApplication.getInstance();
        this.inflater = LayoutInflater.from(this.context);
        this.requestManager = Glide.with((FragmentActivity) this.context);
        this.items = items;
    }

    public static void setItemClickListener(ViewClickListener<Object> viewClickListener) {
        itemClickListener = viewClickListener;
    }

    /**
     * True at 3 or fewer selected images, the point where removing is no longer offered.
     */
    private boolean isAtMinimum() {
        return this.app.getSelectedImages().size() <= 3;
    }

    @Override
    public int getItemCount() {
        this.app.getSelectedImages();
        if (this.showAllItems) {
            return this.items.size();
        }
        // Extra empty slots are shown after the selected images
        return this.items.size() + 20;
    }

    @Override
    public void onBindViewHolder(SelectedViewHolder selectedViewHolder, int i) {
        // Empty slot: INVISIBLE (4) keeps the cell's space in the grid while hiding its content.
        if (getItemViewType(i) == 1) {
            selectedViewHolder.lyt_Root.setVisibility(4);
            return;
        }
        selectedViewHolder.lyt_Root.setVisibility(0);
        final PhotoItem item = getItem(i);
        this.requestManager.load(item.imagePath).into(selectedViewHolder.thumb);

        // For example, with 3 selected the remove button is hidden, and with 4 it is shown.
        if (isAtMinimum()) {
            selectedViewHolder.removeButton.setVisibility(View.GONE);
        }else {
            selectedViewHolder.removeButton.setVisibility(View.VISIBLE);
        }

        final int i2 = i;
        selectedViewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int indexOf = SelectedImageAdapter.this.app.getSelectedImages().indexOf(item);
                // The listener runs before the removal, so it still sees the item in the selected
                // list.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, item);
                }
                SelectedImageAdapter.this.app.removeSelectedImage(i2);

                // This check runs after the removal, so dropping from 4 to 3 shows the notice.
                if(isAtMinimum()){
                    Toast.makeText(context, "At least 3 images require \nif you want to remove this images than add more images.", Toast.LENGTH_SHORT).show();
                }
                // A full refresh is needed because the remove-button visibility and slot types of
                // every row depend on the new count.
                SelectedImageAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public SelectedViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ViewGroup viewGroup2 = (ViewGroup) this.inflater.inflate(R.layout.grid_selected_item, viewGroup, false);
        SelectedViewHolder selectedViewHolder = new SelectedViewHolder(viewGroup2);
        if (getItemViewType(i) == 1) {
            viewGroup2.setVisibility(4);
        } else {
            viewGroup2.setVisibility(0);
        }
        return selectedViewHolder;
    }

    // Type 1 marks an empty slot past the selected images
    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        // With showAllItems every position is a real image. Otherwise positions at or past the
        // selected count are empty slots.
        return (this.showAllItems || position < this.app.getSelectedImages().size()) ? 0 : 1;
    }

    public PhotoItem getItem(int i) {
        ArrayList<PhotoItem> images = this.app.getSelectedImages();
        // An out-of-range index returns an empty ImageData instead of throwing.
        if (images.size() <= i) {
            return new PhotoItem();
        }
        return images.get(i);
    }

    public class SelectedViewHolder extends RecyclerView.ViewHolder {
        private View clickableView;
        View lyt_Root;
        private ImageView removeButton;
        private ImageView thumb;

        public SelectedViewHolder(View itemView) {
            super(itemView);
            this.lyt_Root = itemView;
            this.thumb = (ImageView) itemView.findViewById(R.id.ivThumb);
            this.removeButton = (ImageView) itemView.findViewById(R.id.ivRemove);
            this.clickableView = itemView.findViewById(R.id.clickableView);
        }
    }
}
