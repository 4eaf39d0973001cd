/*
 * End-to-end Robolectric tests from the start screen to the share screen. The first test goes
 * through the gallery, the arrange screen and the editor, picks a song, a frame and a sticker, and
 * exports. It checks the MP4 with jcodec, then follows Home back down to the start screen, which
 * must list the new video. createVideo is the shared gallery step, and colourAt reads decoded
 * frames, which EditorTest also uses. The second test drives the share screen alone, using a file
 * of zeros.
 */
package vector.media.photovideomakerwithmusic.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.Codec;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.scale.ColorUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import vector.media.photovideomakerwithmusic.app.activity.Activity_SongSelection;
import vector.media.photovideomakerwithmusic.app.activity.ArrangeImageActivity1;
import vector.media.photovideomakerwithmusic.app.activity.EditVideoActivity;
import vector.media.photovideomakerwithmusic.app.activity.Gallery_Activity;
import vector.media.photovideomakerwithmusic.app.activity.MainActivity;
import vector.media.photovideomakerwithmusic.app.activity.ShareActivity;
import vector.media.photovideomakerwithmusic.app.activity.ShareState;
import vector.media.photovideomakerwithmusic.app.appmanager.MyApplication;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportTest {

    /**
     * The colour at (x, y) of a decoded frame, as 0xRRGGBB.
     */
    static int colourAt(Picture yuv, int x, int y) {
        // The decoded frame is in a YUV colour space, so it is converted into a new RGB picture
        // first.
        Picture rgb = Picture.create(yuv.getWidth(), yuv.getHeight(), ColorSpace.RGB);
        ColorUtil.getTransform(yuv.getColor(), ColorSpace.RGB).transform(yuv, rgb);
        byte[] data = rgb.getPlaneData(0);
        // Plane 0 holds 3 interleaved bytes per pixel in rows of the frame's width. For example,
        // pixel (2, 1) in a frame 10 wide starts at byte (1 × 10 + 2) × 3 = 36.
        int at = (y * yuv.getWidth() + x) * 3;
        // jcodec stores samples as signed bytes shifted by 128, so adding 128 maps -128..127 back
        // to 0..255.
        return ((data[at] + 128) << 16) | ((data[at + 1] + 128) << 8) | (data[at + 2] + 128);
    }

    /**
     * Create video on the start screen, three pictures tapped in the gallery and Done: the gallery,
     * stopped under the arrange screen that Done opens.
     */
    static ActivityController<Gallery_Activity> createVideo(ActivityController<MainActivity> main) throws Exception {
        main.get().findViewById(R.id.new_video).performClick();
        // The start screen is paused and stopped, as it would be under the gallery, so tests can
        // later restart it.
        main.pause().stop();
        ActivityController<Gallery_Activity> gallery = Robolectric.buildActivity(Gallery_Activity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        // The gallery starts with nothing selected, and this still holds on the second call made
        // after an export.
        assertEquals("0", ((TextView) gallery.get().findViewById(R.id.tvSelection)).getText().toString());
        assertEquals(0, MyApplication.getInstance().getSelectedImages().size());
        // The photo grid lives in the gallery's first fragment rather than in the activity's own
        // layout.
        RecyclerView grid = gallery.get().getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.rec_photos);
        for (int i = 0; i < 3; i++) {
            GalleryTest.tapTile(grid, i);
        }
        // Done starts the arrange screen. The gallery is stopped and returned so the caller can
        // later restart it under that screen's result.
        gallery.get().findViewById(R.id.imgDone).performClick();
        gallery.pause().stop();
        return gallery;
    }

    @Test
    public void exportWithAChosenSongFrameAndStickerMakesAnMp4WhichHomeListsOnTheStartScreen() throws Exception {
        MyApplication app = MyApplication.getInstance();
        // Three pictures are served, matching the three tiles createVideo taps.
        TestPhone.serve(3, 0);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The start screen's first started activity is a permission request; taking it off the
        // queue lets createVideo find the gallery's intent next.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main.get()).getNextStartedActivity().getAction());
        ActivityController<Gallery_Activity> gallery = createVideo(main);
        Intent arrange = shadowOf(gallery.get()).getNextStartedActivity();
        ArrangeImageActivity1 arranger = Robolectric.buildActivity(ArrangeImageActivity1.class, arrange).setup().get();
        arranger.findViewById(R.id.image_edit_done).performClick();
        Intent edit = shadowOf(arranger).getNextStartedActivity();
        EditVideoActivity editor = EditorTest.startEditor(app, edit);

        editor.findViewById(R.id.chooseMusic).performClick();
        Intent choose = shadowOf(editor).getNextStartedActivity();
        Activity_SongSelection songs = Robolectric.buildActivity(Activity_SongSelection.class, choose).setup().get();
        ListView list = songs.findViewById(R.id.song_list);
        assertEquals("Alpha", list.getAdapter().getItem(0));
        assertEquals("Beta", list.getAdapter().getItem(1));
        // Picking "Beta" sets the app's music before the editor has received any result.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(songs).getResultCode());
        assertTrue(app.getMusic().path.endsWith("Beta.mp3"));
        // The default song's player is kept so its release can be checked once the result arrives.
        MediaPlayer defaultSong = EditorTest.player(editor);
        shadowOf(editor).receiveResult(choose, Activity.RESULT_OK, null);
        // the chosen song's player takes the place of the default song's, which is released
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(defaultSong).getState());

        editor.findViewById(R.id.frameMode).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((RecyclerView) editor.findViewById(R.id.RcFrames)).findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.clickableView).performClick();
        editor.findViewById(R.id.set_sticker).performClick();
        RecyclerView stickers = ShadowDialog.getLatestDialog().findViewById(R.id.sticker_gridview);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ArrangeTest.touch(stickers, MotionEvent.ACTION_DOWN, stickers.getChildAt(1));
        ArrangeTest.touch(stickers, MotionEvent.ACTION_UP, stickers.getChildAt(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // Saving shows a progress dialog; the encoding runs in the services that runServices then
        // drives.
        editor.findViewById(R.id.save_video).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        TestPhone.runServices();
        // The export has finished once the share screen is started.
        TestPhone.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File video = new File(share.getStringExtra(Intent.EXTRA_TEXT));

        MP4Demuxer mp4 = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(video));
        DemuxerTrack track = mp4.getVideoTrack();
        assertEquals(Codec.H264, track.getMeta().getCodec());
        assertEquals(MyApplication.VIDEO_WIDTH, track.getMeta().getVideoCodecMeta().getSize().getWidth());
        // The video lasts one gap per pair of pictures: with 3 pictures, (3 - 1) × seconds per
        // image, within 0.05 s.
        assertEquals((3 - 1) * app.getSecondsPerImage(), track.getMeta().getTotalDuration(), 0.05);
        assertEquals(1, mp4.getAudioTracks().size());
        Picture first = FrameGrab.createFrameGrab(NIOUtils.readableChannel(video)).getNativeFrame();
        int middle = MyApplication.VIDEO_WIDTH / 2;
        // Near the left edge the frame overlay's colour shows, a third of the way in the first
        // picture, and at the centre the sticker.
        assertTrue(EditorTest.close(0x1E88E5, colourAt(first, 3, middle), 48));
        assertTrue(EditorTest.close(TestPhone.COLOURS[0], colourAt(first, middle / 3, middle), 48));
        assertTrue(EditorTest.close(0xE91E63, colourAt(first, middle, middle), 48));

        ShareActivity shown = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        assertEquals(video.getName() + "...", ((TextView) shown.findViewById(R.id.text_video_name)).getText().toString());
        // The size is whole kilobytes from integer division of the file length by 1024.
        assertEquals(video.length() / 1024 + "KB", ((TextView) shown.findViewById(R.id.text_video_size)).getText().toString());

        // Home: the screens below close in turn, down to the start screen, which lists the video
        shown.findViewById(R.id.txtHome).performClick();
        // Each screen below receives the result code of the one above, as the platform would
        // deliver it. A finishing screen's code is passed on down, so arranger and then gallery
        // finish in turn.
        shadowOf(arranger).receiveResult(edit, shadowOf(editor).getResultCode(), null);
        assertTrue(arranger.isFinishing());
        shadowOf(gallery.get()).receiveResult(arrange, shadowOf(arranger).getResultCode(), null);
        gallery.restart().resume();
        assertTrue(gallery.get().isFinishing());
        main.restart().resume();
        // Back on the start screen, the creation list holds the one exported video.
        assertEquals(1, ((RecyclerView) main.get().findViewById(R.id.creation_list)).getAdapter().getItemCount());

        gallery = createVideo(main);
        ArrangeImageActivity1 next = Robolectric.buildActivity(ArrangeImageActivity1.class, shadowOf(gallery.get()).getNextStartedActivity()).setup().get();
        // The second run shows 3 pictures, not 6, so the first run's selection was not carried
        // over.
        assertEquals(3, ((RecyclerView) next.findViewById(R.id.edit_image_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void shareScreenPlaysSeeksAndHandsTheVideoOn() throws Exception {
        File video = new File(Files.createTempDirectory("videos").toFile(), "video_1.mp4");
        // The file holds 3 × 1024 × 1024 zero bytes, which the screen shows as "3MB".
        Files.write(video.toPath(), new byte[3 * 1024 * 1024]);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra(Intent.EXTRA_TEXT, video.getAbsolutePath());
        ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class, open).setup();
        ShareActivity activity = controller.get();
        assertEquals("3MB", ((TextView) activity.findViewById(R.id.text_video_size)).getText().toString());

        VideoView player = activity.findViewById(R.id.simpleVideoView);
        // The video starts playing when the screen opens, and each play_pause tap toggles it.
        assertTrue(player.isPlaying());
        activity.findViewById(R.id.play_pause).performClick();
        assertTrue(!player.isPlaying());
        activity.findViewById(R.id.play_pause).performClick();
        assertTrue(player.isPlaying());

        SeekBar seek = activity.findViewById(R.id.preview_seekbar);
        seek.setMax(10_000);
        seek.setProgress(4000);
        // Only the stop callback is needed: progress 4000 on a bar of 10,000 seeks the player to
        // 4000 ms.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertEquals(4000, player.getCurrentPosition());

        activity.findViewById(R.id.full_screen).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        activity.findViewById(R.id.ivMore).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("video/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        // With activity checking on, starting an intent that no installed app can handle fails.
        // The share buttons then show a toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.ivFacebook).performClick();
        assertEquals("Facebook doesn't installed", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.ivInsta).performClick();
        assertEquals("Instagram doesn't installed", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.ivWhatsapp).performClick();
        assertEquals("WhatsApp doesn't installed", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.txtHome).performClick();
        // Home sets ShareState.returnedFromShare, returns RESULT_OK and finishes, which the first
        // test relies on to close the screens below.
        assertTrue(ShareState.returnedFromShare);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // gone, the screen's time no longer follows the player
        controller.pause().stop().destroy();
        TextView time = activity.findViewById(R.id.current_time);
        // The text is cleared and the clock advanced a second; if anything still updated the time,
        // it would no longer be empty.
        time.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("", time.getText().toString());
    }
}
