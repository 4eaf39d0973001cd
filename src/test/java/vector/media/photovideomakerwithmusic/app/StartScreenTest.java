/*
 * Checks the start screen's list of saved videos, made as two empty files in FileUtils.videoDir,
 * the newer one listed first. One test plays, shares and deletes entries through each row's
 * buttons, then opens the gallery from Create video. Between play and share it runs
 * ShareActivity's Home button while the main screen is paused. That checks the list still works
 * and the gallery stays open afterwards.
 */
package vector.media.photovideomakerwithmusic.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import vector.media.photovideomakerwithmusic.app.activity.Gallery_Activity;
import vector.media.photovideomakerwithmusic.app.activity.MainActivity;
import vector.media.photovideomakerwithmusic.app.activity.ShareActivity;
import vector.media.photovideomakerwithmusic.app.util.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    @Test
    public void listsPlaysSharesAndDeletesTheSavedVideos() throws Exception {
        FileUtils.videoDir.mkdirs();
        File older = new File(FileUtils.videoDir, "video_1.mp4");
        File newer = new File(FileUtils.videoDir, "video_2.mp4");
        older.createNewFile();
        newer.createNewFile();
        // Times are milliseconds since the epoch; only their order matters, making video_2 the
        // newer file.
        older.setLastModified(1000);
        newer.setLastModified(2000);

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        // Index 1 of the last permission request must be the audio permission.
        assertEquals(Manifest.permission.READ_MEDIA_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[1]);
        RecyclerView list = activity.findViewById(R.id.creation_list);
        assertEquals(2, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_creationimage).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), play.getComponent().getClassName());
        // Row 0 plays the file with the later time, so the list is sorted newest first.
        assertEquals(newer.getAbsolutePath(), play.getStringExtra(Intent.EXTRA_TEXT));
        // Pausing and resuming around ShareActivity mirrors the main screen going behind it and
        // coming back after Home.
        main.pause();
        Robolectric.buildActivity(ShareActivity.class, play).setup().get().findViewById(R.id.txtHome).performClick();
        main.resume();
        // Idling runs the work posted on resume before the rows are used again.
        TestPhone.idle();

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share chooser wraps a SEND intent as its extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());

        // Row 0 is still the newer video, so deleting it must remove that file and leave one row.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgDelete).performClick();
        TestPhone.idle();
        assertFalse(newer.exists());
        assertEquals(1, list.getAdapter().getItemCount());

        // after Home on a played video, Create video opens the gallery as usual
        activity.findViewById(R.id.new_video).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery_Activity.class.getName(), gallery.getComponent().getClassName());
        // The gallery started from the main screen must stay open once created.
        assertFalse(Robolectric.buildActivity(Gallery_Activity.class, gallery).setup().get().isFinishing());
    }
}
