/*
 * Lists every VideoTheme constant with its thumbnail and a checkbox marking the application's
 * selected theme. Tapping a different theme updates the shared state in MyApplication, tells
 * EditVideoActivity, starts ImageService with the new theme name, and refreshes the list so the
 * checkmark moves. Work on the previously selected theme's name is handed to a background
 * ThemeLoaderThread before the selection changes.
 */
package adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;

import model.VideoTheme;
import vector.media.photovideomakerwithmusic.app.R;
import vector.media.photovideomakerwithmusic.app.activity.EditVideoActivity;
import vector.media.photovideomakerwithmusic.app.appmanager.MyApplication;
import vector.media.photovideomakerwithmusic.app.services.ImageService;
import vector.media.photovideomakerwithmusic.app.util.FileUtils;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {

    private EditVideoActivity activity;
    private MyApplication app = MyApplication.getInstance();
    private LayoutInflater inflater;
    private ArrayList<VideoTheme> themes;

    public ThemeAdapter(EditVideoActivity activity) {
        this.activity = activity;
        // Themes appear in the enum's declaration order, and adapter positions index this copy.
        themes = new ArrayList<>(Arrays.asList(VideoTheme.values()));
        inflater = LayoutInflater.from(activity);
    }

    private void copyThemeAsync(String name) {
        new ThemeLoaderThread(name).start();
    }

    public class ThemeViewHolder extends RecyclerView.ViewHolder {
        CheckBox selectionBox;
        private ImageView thumbnail;
        private TextView nameText;
        private View clickableView;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            selectionBox = (CheckBox) itemView.findViewById(R.id.cb_Selection);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_Thubm);
            nameText = (TextView) itemView.findViewById(R.id.themeName);
            clickableView = itemView.findViewById(R.id.clickableView);
        }
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    @Override
    public void onBindViewHolder(ThemeViewHolder holder, final int position) {

        VideoTheme theme = themes.get(position);

        // Glide is bound to the application context, so loads are not tied to the activity's
        // lifecycle.
        Glide.with(app).load(theme.getThumbnailResId()).into(holder.thumbnail);
        holder.nameText.setSelected(true);
        holder.selectionBox.setChecked(theme == app.selectedTheme);
        holder.clickableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the already selected theme does nothing.
                if (themes.get(position) != app.selectedTheme) {
                    // copyThemeAsync is called before selectedTheme is overwritten, so the thread
                    // gets the previous theme's name.
                    copyThemeAsync(app.selectedTheme.toString());
                    app.photos.clear();
                    app.selectedTheme = themes.get(position);
                    app.setCurrentTheme(app.selectedTheme.toString());
                    activity.onThemeChanged();

                    Intent i = new Intent(app, ImageService.class);
                    // The extra is read back from getCurrentTheme, so the service gets the name
                    // just stored by setCurrentTheme.
                    i.putExtra("selected_theme", app.getCurrentTheme());
                    app.startService(i);

                    ThemeAdapter.this.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * Runs FileUtils.processTheme off the main thread; a new thread is started for each theme
     * change and nothing waits for it.
     */
    class ThemeLoaderThread extends Thread {
        private final String themeName;

        ThemeLoaderThread(String theme) {
            this.themeName = theme;
        }

        @Override
        public void run() {
            FileUtils.processTheme(this.themeName);
        }
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThemeViewHolder(inflater.inflate(R.layout.themevideo, parent, false));
    }
}
