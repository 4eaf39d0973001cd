/*
 * Shows one picture decoded from the path extra, lets a horizontal list of filters recolour it,
 * and on done writes the result to a new JPEG and returns its path. original keeps the decoded
 * bitmap and filtered holds the one on screen. Each filter choice redraws filtered from original,
 * so filters never stack. save returns result code 1001 with "uri_new" and the "position" extra it
 * was given (0 when absent). When there is nothing to save or the write throws, it finishes
 * without setting that result.
 */
package vector.media.photovideomakerwithmusic.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import adapters.FilterAdapter;
import constants.IntentExtras;
import vector.media.photovideomakerwithmusic.app.R;
import vector.media.photovideomakerwithmusic.app.util.FileUtils;
import vector.media.photovideomakerwithmusic.app.util.FilterItem;

/**
 * Applies a colour filter to one picture; done saves the result as a new JPEG and returns 1001
 * with its path ("uri_new") and the picture's "position".
 */
public class Activity_PicEdit extends AppCompatActivity implements FilterAdapter.FilterSelectListener {

    /**
     * Colour matrices indexed by filter position, in the same order as the FilterItems added in
     * onCreate. A null entry means no filter. Each non-null row holds the twenty numbers of a 4x5
     * ColorMatrix.
     */
    private static final float[][] FILTERS = {
            null,
            {0.299f, 0.587f, 0.114f, 0, 0, 0.299f, 0.587f, 0.114f, 0, 0, 0.299f, 0.587f, 0.114f, 0, 0, 0, 0, 0, 1, 0},
            {0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0, 0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0},
            {-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0},
    };

    private Bitmap original;
    private Bitmap filtered;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_edit);
        imageView = findViewById(R.id.pic_edit_image);
        // Both fields start as the same bitmap, which is null when the file cannot be decoded. In
        // that case onFilterSelected does nothing and save just finishes.
        original = filtered = BitmapFactory.decodeFile(getIntent().getStringExtra(IntentExtras.EXTRA_IMAGE_PATH));
        imageView.setImageBitmap(filtered);

        ArrayList<FilterItem> filters = new ArrayList<>();
        filters.add(new FilterItem("Original", R.drawable.filter_original));
        filters.add(new FilterItem("Grey", R.drawable.filter_grey));
        filters.add(new FilterItem("Sepia", R.drawable.filter_sepia));
        filters.add(new FilterItem("Invert", R.drawable.filter_invert));
        RecyclerView list = findViewById(R.id.filter_list);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new FilterAdapter(this, filters));

        findViewById(R.id.pic_edit_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.pic_edit_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    public void onFilterSelected(int position) {
        if (original == null) {
            return;
        }
        // With no matrix, filtered points at original itself rather than at a copy.
        if (FILTERS[position] == null) {
            filtered = original;
        } else {
            // Draws original through the colour filter into a new bitmap of the same size. A later
            // choice starts again from original, not from this result.
            filtered = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(FILTERS[position])));
            new Canvas(filtered).drawBitmap(original, 0, 0, paint);
        }
        imageView.setImageBitmap(filtered);
    }

    private void save() {
        if (filtered == null) {
            finish();
            return;
        }
        File dir = new File(FileUtils.appDir, "edited");
        dir.mkdirs();
        // The millisecond time in the name makes each save a new file in the edited folder under
        // the app directory.
        File file = new File(dir, "edit_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG quality 95 out of 100.
            filtered.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            e.printStackTrace();
            finish();
            return;
        }
        Intent result = new Intent();
        result.putExtra("uri_new", file.getAbsolutePath());
        result.putExtra("position", getIntent().getIntExtra("position", 0));
        // Only a write that threw no IOException reaches this point, so the returned path names
        // the file just written.
        setResult(1001, result);
        finish();
    }
}
