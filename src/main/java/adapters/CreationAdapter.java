/*
 * Shows a list of file paths as rows, each with the file name, a thumbnail loaded by Glide, and
 * share and delete buttons. The list given to the constructor is kept by reference, so
 * getItemCount and onBindViewHolder read the caller's current contents. Taps are not handled here:
 * each is passed to the ItemActionListener with the row's position, and the caller acts on the
 * list and refreshes the adapter.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import vector.media.photovideomakerwithmusic.app.R;

public class CreationAdapter extends RecyclerView.Adapter<CreationAdapter.CreationViewHolder> {

    ArrayList<String> paths;
    Context context;
    ItemActionListener listener;

    /**
     * Receives the bound position of the tapped row; the adapter never changes paths itself, so
     * any removal done by the listener needs a notify call on this adapter to be shown.
     */
    public interface ItemActionListener{
        void onImageClick(int pos);
        void onShareClick(int pos);
        void onDeleteClick(int pos);
    }

    public CreationAdapter(Context context,ItemActionListener listener, ArrayList<String> list) {
        this.context = context;
        this.listener =listener;
        this.paths = list;
    }

    public class CreationViewHolder extends RecyclerView.ViewHolder {
        ImageView deleteButton;
        ImageView shareButton;
        TextView sizeText;
        ImageView thumbnail;

        public CreationViewHolder(View itemView) {
            super(itemView);
            this.thumbnail = (ImageView) itemView.findViewById(R.id.iv_creationimage);
            this.shareButton = (ImageView) itemView.findViewById(R.id.imgShare);
            this.deleteButton = (ImageView) itemView.findViewById(R.id.imgDelete);
            this.sizeText = (TextView) itemView.findViewById(R.id.img_size);
        }
    }

    @Override
    public int getItemCount() {
        return this.paths.size();
    }

    @Override
    public void onBindViewHolder(final CreationViewHolder holder, final int position) {
        final String path = this.paths.get(position);
        // The label shows the file name taken from the path
        String name = path.substring(path.lastIndexOf("/") + 1);
        // For "a/b/clip.mp4" lastIndexOf gives 3, so the name is "clip.mp4"; with no slash the
        // index is -1, the substring starts at 0 and the whole path is shown.
        holder.sizeText.setText(name);
        Glide.with(this.context).load(path).into(holder.thumbnail);

        // Listeners are set again on each bind, so a recycled holder drops the ones from its
        // previous row; each captures position as it was at bind time.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onImageClick(position);
            }
        });
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onShareClick(position);

            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDeleteClick(position);
            }
        });
    }

    @Override
    public CreationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mycreation_item, parent, false);
        return new CreationViewHolder(view);
    }
}
