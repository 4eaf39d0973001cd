/*
 * Robolectric tests for the video editor screen. openEditor prepares a selection with
 * ArrangeTest.select, then startEditor builds EditVideoActivity, runs the background services that
 * make frame files and waits for the song. The tests then read the shared MyApplication state
 * (app.photos, the selected images, theme, frame, music) against the screen's widgets. The static
 * helpers pictureAt, close, player, previewShows and touch are also used by ExportTest.
 * startEditor keeps the latest controller in the static editorController, so a test can drive the
 * activity's later lifecycle steps through it.
 */
package vector.media.photovideomakerwithmusic.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import model.PhotoItem;
import stickerview.StickerView;
import vector.media.photovideomakerwithmusic.app.activity.Activity_PicEdit;
import vector.media.photovideomakerwithmusic.app.activity.ArrangeImageActivity1;
import vector.media.photovideomakerwithmusic.app.activity.EditVideoActivity;
import vector.media.photovideomakerwithmusic.app.activity.ImageSelectionActivity;
import vector.media.photovideomakerwithmusic.app.appmanager.MyApplication;
import vector.media.photovideomakerwithmusic.app.util.FileUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
    private MyApplication app;
    /**
     * Holds the controller from the most recent startEditor call;
     * backAsksAndLeavingClearsTheFrames uses it to pause, stop and destroy the editor.
     */
    static ActivityController<EditVideoActivity> editorController;

    @Before
    public void setUp() {
        app = MyApplication.getInstance();
    }

    /**
     * Opens the editor on the Camera folder's pictures.
     */
    static EditVideoActivity openEditor(MyApplication app, int pictures, int others) throws Exception {
        // The selection must be in place before the activity is built, because startEditor's setup
        // reads the app's state. The tests that follow expect the first count to become the number
        // of selected images.
        ArrangeTest.select(app, pictures, others);
        return startEditor(app, new Intent(app, EditVideoActivity.class));
    }

    /**
     * Starts the editor and lets it make its frames and load the default song.
     */
    static EditVideoActivity startEditor(MyApplication app, Intent intent) throws Exception {
        // setup() runs create, start and resume, so the editor's views and adapters exist when
        // this returns.
        editorController = Robolectric.buildActivity(EditVideoActivity.class, intent).setup();
        EditVideoActivity editor = editorController.get();
        // Running the services first lets the frames be made, and waitFor then blocks until the
        // default song is set. The final idle drains whatever the main looper still has queued.
        TestPhone.runServices();
        TestPhone.waitFor(() -> app.getMusic() != null);
        TestPhone.idle();
        return editor;
    }

    /**
     * The colour in the middle of an image file, within a JPEG's error of one of the pictures'.
     */
    static int pictureAt(String path, int x, int y) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // The mask drops the alpha byte, so the pixel compares as 0xRRGGBB against the palette.
        int pixel = bitmap.getPixel(x, y) & 0xFFFFFF;
        // The first palette colour within 24 in every channel is returned, so JPEG noise still
        // yields an exact value for assertEquals. If none matches, the raw pixel is returned and
        // the assertion shows it.
        for (int colour : TestPhone.COLOURS) {
            if (close(pixel, colour, 24)) {
                return colour;
            }
        }
        return pixel;
    }

    /**
     * Whether two 0xRRGGBB colours differ by at most `tolerance` in each channel.
     */
    static boolean close(int a, int b, int tolerance) {
        // Shifts of 0, 8 and 16 take the blue, green and red bytes. For example, 0x1E88E5 against
        // 0x2080E0 differs by 2, 8 and 5, so the two are close at a tolerance of 24. Bits above 24
        // are never compared.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs(((a >> shift) & 0xff) - ((b >> shift) & 0xff)) > tolerance) {
                return false;
            }
        }
        return true;
    }

    static MediaPlayer player(EditVideoActivity editor) throws Exception {
        // Reads the activity's private mediaPlayer field by reflection; getDeclaredField throws
        // NoSuchFieldException if the field is renamed.
        Field player = EditVideoActivity.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        return (MediaPlayer) player.get(editor);
    }

    static int seekProgress(Activity editor) {
        return ((SeekBar) editor.findViewById(R.id.seekbar_PlayTime)).getProgress();
    }

    @Test
    public void previewPlaysTheThemeFramesWithTheDefaultSongAndATapPausesIt() throws Exception {
        EditVideoActivity editor = openEditor(app, 3, 0);
        // Frames are made 30 to a gap between consecutive pictures, so 3 pictures give (3 - 1) ×
        // 30 = 60. The other tests below get 90 for 4 pictures and 120 for 5.
        assertEquals(60, app.photos.size());
        int middle = MyApplication.VIDEO_WIDTH / 2;
        // Frame 0 shows the first picture, frame 30 the second and frame 59 the third, each
        // checked at the image centre.
        assertEquals(TestPhone.COLOURS[0], pictureAt(app.photos.get(0), middle, middle));
        assertEquals(TestPhone.COLOURS[1], pictureAt(app.photos.get(30), middle, middle));
        assertEquals(TestPhone.COLOURS[2], pictureAt(app.photos.get(59), middle, middle));
        assertTrue(app.getMusic().path.endsWith("temp.mp3"));

        // at most one frame a 100 ms tick at 2 s an image: one tick chain, however often play() ran
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After one idle second the progress must have moved, but by no more than ten 100 ms
        // ticks.
        int playing = seekProgress(editor);
        assertTrue(playing > 0 && playing <= 10);
        // The secondary progress holds the frame count.
        assertEquals(60, ((SeekBar) editor.findViewById(R.id.seekbar_PlayTime)).getSecondaryProgress());

        editor.findViewById(R.id.VideoClickView).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The first tap pauses playback. The progress must then stay the same over a further
        // second, and the second tap must move it again.
        int paused = seekProgress(editor);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(paused, seekProgress(editor));
        editor.findViewById(R.id.VideoClickView).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(paused, seekProgress(editor));
    }

    @Test
    public void anotherThemeDeletesTheOldFramesAndMakesNewOnes() throws Exception {
        EditVideoActivity editor = openEditor(app, 3, 0);
        String oldTheme = app.getCurrentTheme();
        // Frame 22 lies inside the first gap's 30 frames, and its pixel at a quarter of the width
        // is compared before and after the theme change.
        int quarter = MyApplication.VIDEO_WIDTH / 4, middle = MyApplication.VIDEO_HEIGHT / 2;
        int before = BitmapFactory.decodeFile(app.photos.get(22)).getPixel(quarter, middle);

        RecyclerView themes = editor.findViewById(R.id.RcView_Themes);
        // Position 1 in the theme list is a different theme from the current one, which the next
        // assertion checks.
        themes.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.clickableView).performClick();
        TestPhone.runServices();
        assertNotEquals(oldTheme, app.getCurrentTheme());
        // The old theme's folder under framesDir is deleted asynchronously, so the test polls
        // until it is gone before counting the new frames.
        TestPhone.waitFor(() -> !new File(FileUtils.framesDir, oldTheme).exists());
        assertEquals(60, app.photos.size());
        // At least one channel must differ by more than 24, so the new theme draws frame 22
        // differently.
        assertFalse(close(before, BitmapFactory.decodeFile(app.photos.get(22)).getPixel(quarter, middle), 24));
    }

    @Test
    public void frameOverlayIsShownAndWrittenAtTheVideoSizeAndNoFrameClearsIt() throws Exception {
        EditVideoActivity editor = openEditor(app, 3, 0);
        editor.findViewById(R.id.frameMode).performClick();
        // The 100 ms idle lets the frame list lay out, so findViewHolderForAdapterPosition returns
        // holders rather than null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView frames = editor.findViewById(R.id.RcFrames);
        ImageView overlay = editor.findViewById(R.id.ivFrame);
        frames.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.clickableView).performClick();
        assertNotNull(overlay.getDrawable());
        // Picking a frame both shows it in the overlay and writes FRAME_FILE at the video's width
        // and height.
        Bitmap written = BitmapFactory.decodeFile(FileUtils.FRAME_FILE.getAbsolutePath());
        assertEquals(MyApplication.VIDEO_WIDTH, written.getWidth());
        assertEquals(MyApplication.VIDEO_HEIGHT, written.getHeight());
        assertEquals(R.drawable.frm11, app.getFrame());

        // Position 0 is the "no frame" entry: it clears the overlay and sets the app's frame to
        // -1.
        frames.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.clickableView).performClick();
        assertNull(overlay.getDrawable());
        assertEquals(-1, app.getFrame());
    }

    @Test
    public void durationBarSetsTheSecondsPerImageAndTheShownLength() throws Exception {
        EditVideoActivity editor = openEditor(app, 3, 0);
        editor.findViewById(R.id.setDuration).performClick();
        SeekBar duration = editor.findViewById(R.id.duration_seekbar);
        duration.setProgress(4);
        // The listener's start and stop callbacks are called by hand, as a drag would call them;
        // the value is expected to be applied once they have run.
        shadowOf(duration).getOnSeekBarChangeListener().onStartTrackingTouch(duration);
        shadowOf(duration).getOnSeekBarChangeListener().onStopTrackingTouch(duration);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(4f, app.getSecondsPerImage(), 0f);
        // At 4 seconds per image, 3 pictures give (3 - 1) × 4 = 8 seconds, shown as 00:08.
        assertEquals("00:08", ((TextView) editor.findViewById(R.id.endTime)).getText().toString());
    }

    @Test
    public void addingPicturesFromTheEditorMakesTheFramesAgain() throws Exception {
        // The 2 extra files form the second folder, which the selection screen below lists with 2
        // images.
        EditVideoActivity editor = openEditor(app, 3, 2);
        editor.findViewById(R.id.imgAdd).performClick();
        Intent add = shadowOf(editor).getNextStartedActivity();
        ImageSelectionActivity selection = Robolectric.buildActivity(ImageSelectionActivity.class, add).setup().get();
        RecyclerView folders = selection.findViewById(R.id.folder_list);
        folders.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.clickableView).performClick();
        TestPhone.idle();
        RecyclerView images = selection.findViewById(R.id.folder_images);
        assertEquals(2, images.getAdapter().getItemCount());
        GalleryTest.tapTile(images, 0);
        GalleryTest.tapTile(images, 1);
        // The count of 5 is the 3 pictures already selected plus the 2 tiles tapped.
        assertEquals("5", ((TextView) selection.findViewById(R.id.selection_count)).getText().toString());
        selection.findViewById(R.id.selection_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(selection).getResultCode());

        // The result is delivered by hand. The idle lets the editor handle it, and runServices
        // then makes the frames: 5 pictures give 4 × 30 = 120.
        shadowOf(editor).receiveResult(add, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestPhone.runServices();
        assertEquals(5, app.getSelectedImages().size());
        assertEquals(120, app.photos.size());

        // the strip fills with tiles past the first 3, and an added picture's tile removes it
        RecyclerView strip = editor.findViewById(R.id.SelectedImagesRc);
        // Position 3 holds the first added picture, past the original 3.
        assertNotNull(strip.findViewHolderForAdapterPosition(3));
        PhotoItem added = app.getSelectedImages().get(3);
        strip.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.edt_img_Remove).performClick();
        assertEquals(4, app.getSelectedImages().size());
        assertFalse(app.getSelectedImages().contains(added));
    }

    /**
     * Plays the preview for a few frames, pauses it and waits until it shows the colour.
     */
    static void previewShows(EditVideoActivity editor, int colour) throws Exception {
        View video = editor.findViewById(R.id.VideoClickView);
        // The first tap plays and the second pauses after about 200 ms, leaving the preview near
        // the start of the video.
        video.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        video.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ImageView preview = editor.findViewById(R.id.previewImg1);
        TestPhone.waitFor(() -> {
            // A drawable that is not a BitmapDrawable counts as not yet shown, so waitFor keeps
            // polling.
            Bitmap shown = preview.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) preview.getDrawable()).getBitmap() : null;
            return shown != null && close(colour, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2), 24);
        });
    }

    @Test
    public void arrangeFromTheEditorAndItsStripDragRemoveAndEditMakeTheFramesAgain() throws Exception {
        EditVideoActivity editor = openEditor(app, 4, 0);
        // A copy of the original order, because the app's list is reordered in place by the steps
        // below.
        List<PhotoItem> pictures = new ArrayList<>(app.getSelectedImages());
        editor.findViewById(R.id.imgArrange).performClick();
        Intent arrange = shadowOf(editor).getNextStartedActivity();
        ArrangeImageActivity1 arranger = Robolectric.buildActivity(ArrangeImageActivity1.class, arrange).setup().get();
        // Done is tapped without any reordering, so only the remake of the frames is tested here.
        arranger.findViewById(R.id.image_edit_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(arranger).getResultCode());
        shadowOf(editor).receiveResult(arrange, Activity.RESULT_OK, null);
        // Receiving the result empties app.photos at once; the 90 frames for 4 pictures come back
        // only after the services run.
        assertEquals(0, app.photos.size());
        TestPhone.runServices();
        assertEquals(90, app.photos.size());
        previewShows(editor, TestPhone.COLOURS[0]);

        // a long press picks the first tile of the strip up, and a drag takes it past the second
        RecyclerView strip = editor.findViewById(R.id.SelectedImagesRc);
        float[] second = ArrangeTest.centre(strip.getChildAt(1));
        // The press is held for a second so it counts as a long press, and the drop point is 20 px
        // right of the second tile's centre.
        ArrangeTest.drag(strip, ArrangeTest.centre(strip.getChildAt(0)), Duration.ofSeconds(1), new float[]{second[0] + 20, second[1]}, 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of(pictures.get(1), pictures.get(0), pictures.get(2), pictures.get(3)), app.getSelectedImages());
        TestPhone.runServices();
        assertEquals(90, app.photos.size());
        int middle = MyApplication.VIDEO_WIDTH / 2;
        // After the swap, frame 30 shows the second picture, which is now the original first one.
        assertEquals(TestPhone.COLOURS[0], pictureAt(app.photos.get(30), middle, middle));
        previewShows(editor, TestPhone.COLOURS[1]);

        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edt_img_Remove).performClick();
        assertEquals(List.of(pictures.get(0), pictures.get(2), pictures.get(3)), app.getSelectedImages());
        // The seek bar's maximum drops to 60 (3 pictures) at once, before the frames are remade.
        assertEquals(60, ((SeekBar) editor.findViewById(R.id.seekbar_PlayTime)).getMax());
        TestPhone.runServices();
        assertEquals(60, app.photos.size());
        // With the first tile removed, frame 30 shows the next picture, the original third one.
        assertEquals(TestPhone.COLOURS[2], pictureAt(app.photos.get(30), middle, middle));
        previewShows(editor, TestPhone.COLOURS[0]);

        // the first picture inverted: red becomes cyan
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edt_img_edit).performClick();
        Intent edit = shadowOf(editor).getNextStartedActivity();
        // The thumbnail at position 3 is the filter that inverts colours.
        Activity_PicEdit picEdit = Robolectric.buildActivity(Activity_PicEdit.class, edit).setup().get();
        ((RecyclerView) picEdit.findViewById(R.id.filter_list)).findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.iv_thumb).performClick();
        picEdit.findViewById(R.id.pic_edit_done).performClick();
        // The edit screen's result arrives with request code 1001 and its result intent.
        shadowOf(editor).receiveResult(edit, 1001, shadowOf(picEdit).getResultIntent());
        // Its "uri_new" path replaces the first selected image's path, and the frames are cleared
        // and remade for the edited picture.
        assertEquals(shadowOf(picEdit).getResultIntent().getStringExtra("uri_new"), app.getSelectedImages().get(0).imagePath);
        assertEquals(0, app.photos.size());
        TestPhone.runServices();
        assertEquals(60, app.photos.size());
        previewShows(editor, TestPhone.COLOURS[5]);

        // an export right after has the new pictures in the new order
        editor.findViewById(R.id.save_video).performClick();
        TestPhone.runServices();
        // Export ends by starting the share screen, whose EXTRA_TEXT carries the video file's
        // path.
        TestPhone.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        FrameGrab video = FrameGrab.createFrameGrab(NIOUtils.readableChannel(new File(shadowOf(editor).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT))));
        for (int[] frame : new int[][]{{0, TestPhone.COLOURS[5]}, {30, TestPhone.COLOURS[2]}, {59, TestPhone.COLOURS[3]}}) {
            // A tolerance of 48 allows for the video encoder's colour loss. Frame 0 shows the
            // edited picture, frame 30 the second and frame 59 the last.
            assertTrue(close(frame[1], ExportTest.colourAt(video.seekToFramePrecise(frame[0]).getNativeFrame(), middle, middle), 48));
        }
    }

    @Test
    public void stickerFromTheDialogMovesAndDeletes() throws Exception {
        EditVideoActivity editor = openEditor(app, 3, 0);
        // Each pass opens the dialog and taps sticker i, so two different stickers end up in the
        // layer.
        for (int i = 0; i < 2; i++) {
            editor.findViewById(R.id.set_sticker).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            RecyclerView stickers = dialog.findViewById(R.id.sticker_gridview);
            // The idle lets the grid lay out its children before they are touched.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(3, stickers.getAdapter().getItemCount());
            ArrangeTest.touch(stickers, MotionEvent.ACTION_DOWN, stickers.getChildAt(i));
            ArrangeTest.touch(stickers, MotionEvent.ACTION_UP, stickers.getChildAt(i));
            // Picking a sticker closes the dialog.
            assertFalse(dialog.isShowing());
        }

        ViewGroup layer = editor.findViewById(R.id.sticker_frame_layout);
        assertEquals(2, layer.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // the older sticker, not the newest
        StickerView sticker = (StickerView) layer.getChildAt(0);
        float x = sticker.getWidth() / 2f, y = sticker.getHeight() / 2f;
        // A press at the sticker's centre is handled. The move of (150, 20) then shifts the
        // sticker, so a later press at the old centre falls outside it.
        assertTrue(touch(sticker, MotionEvent.ACTION_DOWN, x, y));
        touch(sticker, MotionEvent.ACTION_MOVE, x + 150, y + 20);
        touch(sticker, MotionEvent.ACTION_UP, x + 150, y + 20);
        assertFalse(touch(sticker, MotionEvent.ACTION_DOWN, x, y));
        // in edit now: the corner handle (bottom right) doubles it, the delete handle (top left) deletes it
        x += 150;
        y += 20;
        // Before scaling, (x + 80, y) lies outside the sticker.
        assertFalse(touch(sticker, MotionEvent.ACTION_DOWN, x + 80, y));
        // The corner handle starts 48 px from the centre in each direction. Dragging it to 96 px
        // doubles the size, which makes (x + 80, y) fall inside and moves the delete handle to (x
        // - 96, y - 96).
        touch(sticker, MotionEvent.ACTION_DOWN, x + 48, y + 48);
        touch(sticker, MotionEvent.ACTION_MOVE, x + 96, y + 96);
        touch(sticker, MotionEvent.ACTION_UP, x + 96, y + 96);
        assertTrue(touch(sticker, MotionEvent.ACTION_DOWN, x + 80, y));
        touch(sticker, MotionEvent.ACTION_UP, x + 80, y);
        touch(sticker, MotionEvent.ACTION_DOWN, x - 96, y - 96);
        // Deleting leaves only the other sticker in the layer.
        assertEquals(1, layer.getChildCount());
    }

    static boolean touch(View view, int action, float x, float y) {
        // Down and event times are both set to the current uptime. The event is recycled after
        // dispatch, and the return value tells whether any view consumed it.
        long now = android.os.SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        boolean handled = view.dispatchTouchEvent(event);
        event.recycle();
        return handled;
    }

    @Test
    public void backAsksAndLeavingClearsTheFrames() throws Exception {
        EditVideoActivity editor = openEditor(app, 3, 0);
        // Back does not leave at once; it shows an AlertDialog, and the positive button confirms
        // leaving.
        editor.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestPhone.idle();
        // Leaving empties the app's frame list and finishes the editor.
        assertEquals(0, app.photos.size());
        assertTrue(editor.isFinishing());
        // The player is fetched before destroy so its state can be checked afterwards; END means
        // it was released.
        MediaPlayer song = player(editor);
        editorController.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(song).getState());
    }
}
