/*
 * Lets the user add pictures to the selection held by MyApplication, using a folder list, a
 * three-column grid of the chosen folder's pictures, and a strip of the selected ones. The picture
 * and strip callbacks refresh the count and both picture lists from that shared selection. Done
 * requires at least three pictures. It then either returns RESULT_OK when the screen was started
 * with "extra_from_preview", or goes on to ArrangeImageActivity1.
 */
package vector.media.photovideomakerwithmusic.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.FolderAdapter;
import adapters.FolderImageAdapter;
import adapters.SelectedImageAdapter;
import adapters.ViewClickListener;
import vector.media.photovideomakerwithmusic.app.R;
import vector.media.photovideomakerwithmusic.app.appmanager.MyApplication;

/**
 * Picks more pictures: the phone's folders, the chosen folder's pictures and the selected strip.
 */
public class ImageSelectionActivity extends AppCompatActivity {

    private MyApplication app;
    private FolderImageAdapter imageAdapter;
    private SelectedImageAdapter selectedAdapter;
    private TextView countText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_selection);
        app = MyApplication.getInstance();
        // Reloads the folders from the media store each time the screen is created, so pictures
        // added since the last visit appear.
        app.prepareGallery();
        countText = findViewById(R.id.selection_count);

        FolderAdapter folderAdapter = new FolderAdapter(this);
        imageAdapter = new FolderImageAdapter(this);
        selectedAdapter = new SelectedImageAdapter(this, app.getSelectedImages());
        selectedAdapter.showAllItems = true;
        folderAdapter.setListener(new ViewClickListener<Object>() {
            @Override
            public void onItemClick(View view, Object item) {
                // A folder tap redraws only the picture grid.
                imageAdapter.notifyDataSetChanged();
            }
        });
        imageAdapter.setListener(new ViewClickListener<Object>() {
            @Override
            public void onItemClick(View view, Object item) {
                selectionChanged();
            }
        });
        // This setter is called on the class, not on selectedAdapter, so the listener is shared by
        // every SelectedImageAdapter.
        SelectedImageAdapter.setItemClickListener(new ViewClickListener<Object>() {
            @Override
            public void onItemClick(View view, Object item) {
                // the strip removes the image after telling of it
                countText.post(new Runnable() {
                    @Override
                    public void run() {
                        selectionChanged();
                    }
                });
            }
        });

        RecyclerView folders = findViewById(R.id.folder_list);
        folders.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        folders.setAdapter(folderAdapter);
        RecyclerView images = findViewById(R.id.folder_images);
        images.setLayoutManager(new GridLayoutManager(this, 3));
        images.setAdapter(imageAdapter);
        RecyclerView selected = findViewById(R.id.selected_list);
        selected.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selected.setAdapter(selectedAdapter);
        countText.setText(String.valueOf(app.getSelectedImages().size()));

        findViewById(R.id.selection_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three or more pictures pass. Fewer keep the user on this screen with a toast.
                if (app.getSelectedImages().size() < 3) {
                    Toast.makeText(ImageSelectionActivity.this, "Select more than 3 Images for create video", Toast.LENGTH_SHORT).show();
                } else if (getIntent().hasExtra("extra_from_preview")) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // This branch opens the next screen and leaves this one underneath it.
                    startActivity(new Intent(ImageSelectionActivity.this, ArrangeImageActivity1.class));
                }
            }
        });
    }

    /**
     * Refreshes the count and both picture lists together after any change to the selection.
     */
    private void selectionChanged() {
        countText.setText(String.valueOf(app.getSelectedImages().size()));
        selectedAdapter.notifyDataSetChanged();
        imageAdapter.notifyDataSetChanged();
    }
}
