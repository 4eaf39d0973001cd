/*
 * Lets the user arrange the chosen images in a two-column DragRecyclerView backed by
 * EditImageAdapter, with 5 dp gaps from GridSpacingDecoration. The drag listener keeps the base
 * DragListener behaviour and only adds logging. Done clears the application's imagesChanged flag,
 * then either returns RESULT_OK to a preview caller or opens the video editor with request 222,
 * whose return closes this screen. A result for request 100 with code 1001 inserts the edited
 * image into the application's list at the given position and rebinds that cell.
 */
package vector.media.photovideomakerwithmusic.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.EditImageAdapter;
import model.PhotoItem;
import vector.media.photovideomakerwithmusic.app.R;
import vector.media.photovideomakerwithmusic.app.appmanager.MyApplication;
import vector.media.photovideomakerwithmusic.app.dragrecyclerview.DragListener;
import vector.media.photovideomakerwithmusic.app.dragrecyclerview.DragRecyclerView;

public class ArrangeImageActivity1 extends AppCompatActivity {

    private EditImageAdapter adapter;
    private ImageView backButton;
    private MyApplication myApplication;
    private DragRecyclerView recyclerView;
    private ImageView doneButton;
    public boolean fromPreview = false;

    /**
     * Scales dp by the display density and rounds it, e.g.
     * 5 dp at density 3.0 gives 15 px.
     */
    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    private void finishEditing() {
        myApplication.imagesChanged = false;
        if (fromPreview) {
            setResult(Activity.RESULT_OK);
            finish();
            return;
        }
        openEditVideo();
    }

    private void openEditVideo() {
        // Request 222 comes back through onActivityResult, which then finishes this screen with
        // RESULT_OK.
        startActivityForResult(new Intent(this, EditVideoActivity.class), 222);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == 1001) {
            String name = data.getExtras().get("uri_new").toString();
            PhotoItem edited = new PhotoItem();
            edited.setPath(name);

            myApplication.insertImage(edited, data.getExtras().getInt("position"));

            if (adapter != null) {
                // Only the cell at the returned position is told to rebind.
                adapter.notifyItemChanged(data.getExtras().getInt("position"));
            }
        } else if (requestCode == 222) {
            setResult(RESULT_OK);
            finish();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arrange_image1);
        myApplication = MyApplication.getInstance();
        fromPreview = getIntent().hasExtra("extra_from_preview");
        doneButton = (ImageView) findViewById(R.id.image_edit_done);
        recyclerView = (DragRecyclerView) findViewById(R.id.edit_image_recycler_view);
        backButton = (ImageView) findViewById(R.id.arrange_back);

        backButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                onBackPressed();
            }
        });
        adapter = new EditImageAdapter(this);
        // The span count of 2 is passed both to the layout manager and to the decoration, because
        // the decoration works out each item's column from its own count.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration(2, dpToPx(5), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(adapter);
        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finishEditing();
            }
        });

        // Both callbacks call super, so the base DragListener handling still runs, and then only
        // write a log line.
        adapter.setDragListener(new DragListener() {
            @Override
            public void onDrop(int from, int to) {
                super.onDrop(from, to);
                Log.i("drag", "onDrop " + from + " -> " + to);
            }

            @Override
            public void onSwiped(int position) {
                super.onSwiped(position);
                Log.d("drag", "onSwiped " + position);
            }
        });

    }

    /**
     * Spreads one fixed gap across grid columns so that every cell loses the same total width.
     * With includeEdge, spacing 15 and two columns, column 0 gets left 15 and right 7, and column
     * 1 gets left 8 and right 15. That leaves a middle gap of 15 and outer edges of 15. Without
     * includeEdge, column 0 gets left 0 and right 8, and column 1 gets left 7 and right 0, so the
     * gap appears only between columns.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private boolean includeEdge;
        private int spacing;
        private int spanCount;

        public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // The column is the adapter position modulo the span count, e.g. position 5 in two
            // columns falls in column 1.
            int column = position % this.spanCount;
            if (this.includeEdge) {
                outRect.left = this.spacing - ((this.spacing * column) / this.spanCount);
                outRect.right = ((column + 1) * this.spacing) / this.spanCount;
                // Only the first row gets a top gap, while every row gets a bottom gap, so rows
                // sit spacing apart with spacing above and below the grid.
                if (position < this.spanCount) {
                    outRect.top = this.spacing;
                }
                outRect.bottom = this.spacing;
                return;
            }
            outRect.left = (this.spacing * column) / this.spanCount;
            outRect.right = this.spacing - (((column + 1) * this.spacing) / this.spanCount);
            // Without edges, rows after the first get a top gap and no row gets a bottom gap, so
            // space appears only between rows.
            if (position >= this.spanCount) {
                outRect.top = this.spacing;
            }
        }
    }
}
