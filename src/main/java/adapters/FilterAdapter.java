/*
 * Lists filter thumbnails with their names from a FilterItem list and tracks one selected
 * position, whose border alone is shown. A tap on a thumbnail stores the new position, rebinds all
 * rows so the old border hides, and then reports the position to the hosting activity through
 * FilterSelectListener. The activity passed to the constructor doubles as that listener.
 */
package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import vector.media.photovideomakerwithmusic.app.R;
import vector.media.photovideomakerwithmusic.app.util.FilterItem;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

    ArrayList<FilterItem> filters;

    Activity activity;

    /**
     * The position of the selected filter, the first one at the start.
     */
    int selectedPosition = 0;

    FilterSelectListener listener;

    /*
        Callback for the selected filter position
     */
    public interface FilterSelectListener {
        /**
         * Called after selectedPosition has already been updated and the rows have been rebound.
         */
        void onFilterSelected(int position);
    }


    public class FilterViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;

        TextView title;

        RelativeLayout border;

        LinearLayout mainView;

        public FilterViewHolder(View view) {
            super(view);

            thumbnail = view.findViewById(R.id.iv_thumb);

            border = view.findViewById(R.id.rl_border);

            title = view.findViewById(R.id.title);

            mainView = (LinearLayout) view.findViewById(R.id.ll_mainView);
        }
    }

    public FilterAdapter(Activity activity, ArrayList<FilterItem> filters) {

        this.filters = filters;

        this.activity = activity;

        // Throws ClassCastException at construction if the activity does not implement
        // FilterSelectListener.
        listener = (FilterSelectListener) activity;
    }

    @Override
    public void onBindViewHolder(final FilterViewHolder holder, final int position) {

        holder.thumbnail.setImageResource(filters.get(position).getImageResource());

        holder.title.setText(filters.get(position).getName());

        // Only the selected filter shows its border. INVISIBLE keeps the others' layout space.
        holder.border.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stores the position captured at bind time, which stays correct because the list
                // is only rebound, never reordered here.
                selectedPosition = position;

                // A full rebind is needed because two rows change: the old selection loses its
                // border and the new one gains it.
                notifyDataSetChanged();

                listener.onFilterSelected(position);
            }
        });

    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new FilterViewHolder(LayoutInflater.from(activity).inflate(R.layout.filter_items, parent, false));
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }
}
