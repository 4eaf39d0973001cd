/*
 * Drives the arrange screens and the picture editor under Robolectric with native graphics, so
 * bitmaps hold real pixels for the colour checks. Each test fills the gallery through select,
 * builds an activity and acts on it with clicks and synthetic touches. It then checks the app's
 * selection and the next started activity. An edit's result is handed back by hand with
 * receiveResult, since the editor runs as a separate activity.
 */
package vector.media.photovideomakerwithmusic.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import constants.IntentExtras;
import model.PhotoItem;
import vector.media.photovideomakerwithmusic.app.activity.Activity_PicEdit;
import vector.media.photovideomakerwithmusic.app.activity.ArrangeImageActivity;
import vector.media.photovideomakerwithmusic.app.activity.ArrangeImageActivity1;
import vector.media.photovideomakerwithmusic.app.activity.EditVideoActivity;
import vector.media.photovideomakerwithmusic.app.appmanager.MyApplication;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArrangeTest {
    private MyApplication app;

    /**
     * Selects the first `count` pictures of the Camera folder, as the gallery's taps do.
     */
    static List<PhotoItem> select(MyApplication app, int count, int others) throws Exception {
        // count and others are passed to TestPhone.serve, and only the Camera folder's pictures
        // are selected.
        TestPhone.serve(count, others);
        app.prepareGallery();
        for (PhotoItem item : app.getImagesByFolder("Camera")) {
            app.addSelectedImage(item);
        }
        // The copy keeps the starting order while the tests reorder the selection.
        return new ArrayList<>(app.getSelectedImages());
    }

    static float[] centre(View child) {
        // getLeft and getTop are relative to the parent, so this is the child's centre in the
        // grid's coordinates, where the touches are sent.
        return new float[]{child.getLeft() + child.getWidth() / 2f, child.getTop() + child.getHeight() / 2f};
    }

    static void touch(View view, int action, View at) {
        float[] centre = centre(at);
        EditorTest.touch(view, action, centre[0], centre[1]);
    }

    /**
     * A finger's drag across the view, held first, then a move every 16 ms.
     */
    static void drag(View view, float[] from, Duration hold, float[] to, int moves) {
        EditorTest.touch(view, MotionEvent.ACTION_DOWN, from[0], from[1]);
        shadowOf(Looper.getMainLooper()).idleFor(hold);
        for (int step = 1; step <= moves; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Each move sits step / moves of the way along: with 50 moves from x 0 to 100, step 1
            // is at 2 and step 50 at 100. Moves come 16 ms apart, so 50 take 800 ms and 12 take
            // 192 ms.
            EditorTest.touch(view, MotionEvent.ACTION_MOVE, from[0] + (to[0] - from[0]) * step / moves, from[1] + (to[1] - from[1]) * step / moves);
        }
        EditorTest.touch(view, MotionEvent.ACTION_UP, to[0], to[1]);
    }

    @Before
    public void setUp() {
        app = MyApplication.getInstance();
    }

    @Test
    public void dragRemoveAndDoneOnTheTwoColumnGrid() throws Exception {
        List<PhotoItem> pictures = select(app, 4, 0);
        ArrangeImageActivity1 activity = Robolectric.buildActivity(ArrangeImageActivity1.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.edit_image_recycler_view);
        View first = grid.getChildAt(0), second = grid.getChildAt(1);

        touch(grid, MotionEvent.ACTION_DOWN, first);
        // Holding the finger still for 1 s lets a long press fire before the move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(grid, MotionEvent.ACTION_MOVE, second);
        touch(grid, MotionEvent.ACTION_UP, second);
        TestPhone.idle();
        // Dropping the first tile on the second swaps the first two pictures.
        assertEquals(pictures.get(1), app.getSelectedImages().get(0));
        assertEquals(pictures.get(0), app.getSelectedImages().get(1));

        grid.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.edt_img_Remove).performClick();
        TestPhone.idle();
        // Removing the last tile leaves three in the adapter.
        assertEquals(3, grid.getAdapter().getItemCount());

        activity.findViewById(R.id.image_edit_done).performClick();
        // Done moves on to the video editor.
        assertEquals(EditVideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editingAPictureWithGreyReplacesItInTheSelection() throws Exception {
        select(app, 3, 0);
        ArrangeImageActivity1 activity = Robolectric.buildActivity(ArrangeImageActivity1.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.edit_image_recycler_view);
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.edt_img_edit).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        // The edit button passes the path of the tile's own picture to the editor.
        assertEquals(app.getSelectedImages().get(1).imagePath, edit.getStringExtra(IntentExtras.EXTRA_IMAGE_PATH));

        Activity_PicEdit editor = Robolectric.buildActivity(Activity_PicEdit.class, edit).setup().get();
        RecyclerView filters = editor.findViewById(R.id.filter_list);
        // Filter 1's thumbnail is the one the test expects to turn the picture grey.
        filters.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_thumb).performClick();
        TestPhone.idle();
        // only the chosen filter is outlined
        assertEquals(View.VISIBLE, filters.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_border).getVisibility());
        assertEquals(View.INVISIBLE, filters.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_border).getVisibility());
        editor.findViewById(R.id.pic_edit_done).performClick();
        // The editor reports 1001 as its result code, which is fed back to the arrange screen
        // together with the editor's result intent.
        assertEquals(1001, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        shadowOf(activity).receiveResult(edit, 1001, result);

        // The edited copy takes the picture's place: the selection stays at three, and index 1 now
        // holds the uri_new path.
        assertEquals(3, app.getSelectedImages().size());
        String edited = result.getStringExtra("uri_new");
        assertEquals(edited, app.getSelectedImages().get(1).imagePath);
        Bitmap grey = BitmapFactory.decodeFile(edited);
        int pixel = grey.getPixel(grey.getWidth() / 2, grey.getHeight() / 2);
        int red = (pixel >> 16) & 0xff, green = (pixel >> 8) & 0xff, blue = pixel & 0xff;
        // Grey means the three channels differ by less than 8, and red above 0 rules out plain
        // black.
        assertTrue("grey, not " + Integer.toHexString(pixel), Math.abs(red - green) < 8 && Math.abs(green - blue) < 8 && red > 0);
    }

    @Test
    public void deleteSwapEditAndDoneOnTheThreeColumnGrid() throws Exception {
        List<PhotoItem> pictures = select(app, 4, 0);
        ArrangeImageActivity activity = Robolectric.buildActivity(ArrangeImageActivity.class).setup().get();
        ViewGroup grid = activity.findViewById(R.id.edit_image_recycler_view);

        activity.findViewById(R.id.btnDelete).performClick();
        TestPhone.idle();
        grid.getChildAt(3).findViewById(R.id.imgeDelDrop).performClick();
        TestPhone.idle();
        // Cell 3's drop button, pressed after btnDelete, removes that picture, leaving three
        // cells.
        assertEquals(3, grid.getChildCount());
        activity.findViewById(R.id.btnDelete).performClick();

        // a finger's drag from cell 0 to cell 2 for longer than a long press, then a quick one back
        float[][] cells = {centre(grid.getChildAt(0)), centre(grid.getChildAt(1)), centre(grid.getChildAt(2))};
        activity.findViewById(R.id.btnSwap).performClick();
        TestPhone.idle();
        drag(grid, cells[0], Duration.ZERO, cells[2], 50);
        TestPhone.idle();
        // Picture 0 carried to the third place moves pictures 1 and 2 up one place each.
        assertEquals(List.of(pictures.get(1), pictures.get(2), pictures.get(0)), app.getSelectedImages());
        activity.findViewById(R.id.btnSwap).performClick();
        drag(grid, cells[2], Duration.ZERO, cells[0], 12);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The 12-move drag back restores the first three pictures in their starting order.
        assertEquals(pictures.subList(0, 3), app.getSelectedImages());
        // swap mode is off after a drop: a slide changes nothing
        drag(grid, cells[1], Duration.ZERO, cells[2], 1);
        TestPhone.idle();
        assertEquals(pictures.subList(0, 3), app.getSelectedImages());

        grid.getChildAt(0).findViewById(R.id.imageEdit).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_PicEdit.class.getName(), edit.getComponent().getClassName());
        assertEquals(pictures.get(0).imagePath, edit.getStringExtra(IntentExtras.EXTRA_IMAGE_PATH));
        // the first picture inverted: its cell shows it, red becomes cyan
        Activity_PicEdit editor = Robolectric.buildActivity(Activity_PicEdit.class, edit).setup().get();
        ((RecyclerView) editor.findViewById(R.id.filter_list)).findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.iv_thumb).performClick();
        // Filter 3 is the one applied here, and done returns its result to the arrange screen.
        editor.findViewById(R.id.pic_edit_done).performClick();
        shadowOf(activity).receiveResult(edit, 1001, shadowOf(editor).getResultIntent());
        // waitFor polls until the first cell's image is within 24 of the expected colour, since
        // the cell's new image may not be set at once.
        TestPhone.waitFor(() -> {
            Drawable shown = ((ImageView) grid.getChildAt(0).findViewById(R.id.item_img)).getDrawable();
            Bitmap cell = shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap() : null;
            return cell != null && EditorTest.close(TestPhone.COLOURS[5], cell.getPixel(cell.getWidth() / 2, cell.getHeight() / 2), 24);
        });

        activity.findViewById(R.id.image_edit_done).performClick();
        // Done still leads to the video editor after the edits.
        assertEquals(EditVideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
