/*
 * Shows the chosen images in a three-column DynamicGridView. A long press drags an item, the swap
 * button turns drag edit mode on and off, and the delete button turns the adapter's delete mode on
 * and off. Each of these handlers switches the other mode off. While an item is dragged, each
 * position change swaps two entries in the images list; on drop, that list is handed back to the
 * adapter and the grid is redrawn. Done either returns RESULT_OK to a preview caller or opens the
 * video editor with request 222, and that editor's return also closes this screen.
 */
package vector.media.photovideomakerwithmusic.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;

import model.PhotoItem;
import vector.media.photovideomakerwithmusic.app.R;
import vector.media.photovideomakerwithmusic.app.appmanager.MyApplication;

/**
 * Lets the user reorder and delete the chosen images in a three-column drag grid. The grid shows
 * the application's selected images, so its swaps and deletions reorder the video's images.
 */
public class  ArrangeImageActivity extends AppCompatActivity implements View.OnClickListener {

    private ArrangeImageAdapter adapter;
    private ImageView backButton;
    private DynamicGridView gridView;
    private ImageView doneButton;
    /**
     * Static, so every instance and any other class share one reference; onCreate assigns it from
     * MyApplication.getInstance().
     */
    public static MyApplication myApplication;
    /**
     * True when the launching intent has the "extra_from_preview" key, whatever its value; it
     * decides whether Done returns to the caller or opens the video editor.
     */
    public boolean fromPreview = false;
    private ArrayList<PhotoItem> images = new ArrayList<>();
    public  static int screenWidth;

    private void finishEditing() {
        // The flag is cleared before either exit path, so it is reset both on return to the
        // preview and on the way to the editor.
        myApplication.imagesChanged = false;
        if (fromPreview) {
            setResult(Activity.RESULT_OK);
            finish();
            return;
        }
        openEditVideo();
    }

    private void openEditVideo() {
        // Request code 222 is matched in onActivityResult, which finishes this screen with
        // RESULT_OK once the editor returns, whatever the editor's result code.
        startActivityForResult(new Intent(ArrangeImageActivity.this, EditVideoActivity.class), 222);
    }

    /**
     * Request 100 with result 1001 carries a new image path under "uri_new" and its index under
     * "position". The image goes into the application list, and the adapter is handed that
     * list again. Request 222 closes this screen with RESULT_OK.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == 1001) {
            String name=data.getExtras().get("uri_new").toString();
            PhotoItem edited=new PhotoItem();
            edited.setPath(name);

            myApplication.insertImage(edited, data.getExtras().getInt("position"));
            if (adapter != null) {
                // The adapter is given the images field, the list read from the application in
                // onCreate.
                adapter.replaceItems(images);

            }



        }
        else if(requestCode==222){
            setResult(RESULT_OK);
            finish();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case  R.id.btnDelete:
                // Drag edit mode is stopped first, so the grid is not dragging while delete mode
                // is on; the button then flips delete mode and redraws every cell.
                if (gridView.isEditMode()) {
                    gridView.stopEditMode();
                }
                adapter.setDeleteMode(!adapter.isDeleteMode());
                adapter.notifyDataSetChanged();
                return;
            case R.id.btnSwap:
                // Swap switches delete mode off, then toggles drag edit mode, so a second tap
                // stops it.
                adapter.setDeleteMode(false);
                adapter.notifyDataSetChanged();
                if (gridView.isEditMode()) {
                    gridView.stopEditMode();
                    return;
                }
                gridView.startEditMode();
                return;
            // btnTime also has this listener and lands here, so its clicks do nothing.
            default:
                return;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arrange_image);
        myApplication = MyApplication.getInstance();
        fromPreview = getIntent().hasExtra("extra_from_preview");
        doneButton = findViewById(R.id.image_edit_done);
        LinearLayout btnDelete = findViewById(R.id.btnDelete);
      LinearLayout btnTime = findViewById(R.id.btnTime);
        LinearLayout btnSwap = findViewById(R.id.btnSwap);
        btnSwap.setOnClickListener(this);
       btnDelete.setOnClickListener(this);
       btnTime.setOnClickListener(this);
        gridView = (DynamicGridView) findViewById(R.id.edit_image_recycler_view);
        backButton = findViewById(R.id.arrange_back);

        backButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                onBackPressed();
            }
        });


        images = myApplication.getSelectedImages();
         // The cell size argument is (screenWidth - 4) / 3, e.g. 1084 gives 360; the column count
         // passed here matches setNumColumns below.
         adapter = new ArrangeImageAdapter(this, images, 3, (screenWidth-4)/3);
        gridView.setNumColumns(3);
        gridView.setAdapter(adapter);
        gridView.setOnDropListener(new DynamicGridView.OnDropListener() {
            @Override
            public void onDrop() {
                // Edit mode ends with the drop; the adapter then receives the images list, as
                // reordered by the swaps in onDragPositionsChanged, and is redrawn.
                gridView.stopEditMode();

                adapter.setImages(images);
                adapter.notifyDataSetChanged();

            }
        });
        gridView.setOnDragListener(new DynamicGridView.OnDragListener() {
            @Override
            public void onDragStarted(int position) {
            }

            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition) {
                // only swap items that show different images
                if (!images.get(oldPosition).imagePath.equals(images.get(newPosition).imagePath)) {
                    // Each position change swaps the two entries in place, so the list follows the
                    // dragged item one step at a time.
                    Collections.swap(images, oldPosition, newPosition);
                }

            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Delete mode is switched off before dragging starts; returning true consumes the
                // long press so no item click follows it.
                adapter.setDeleteMode(false);
                adapter.notifyDataSetChanged();
                gridView.startDragging(position);
                return true;
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finishEditing();
            }
        });
    }

}
