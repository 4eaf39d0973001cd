/*
 * Checks, under Robolectric, the app's selection counts, its gallery grouping, the per-theme frame
 * cleanup and the time formatting.
 */
package vector.media.photovideomakerwithmusic.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import model.PhotoItem;
import utils.TimeUtils;
import vector.media.photovideomakerwithmusic.app.appmanager.MyApplication;
import vector.media.photovideomakerwithmusic.app.util.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class AppStateTest {

    @Test
    public void selectionCountsEachPictureAndAnEditTakesItsPlace() {
        MyApplication app = MyApplication.getInstance();
        PhotoItem picture = new PhotoItem(), other = new PhotoItem(), edited = new PhotoItem();
        app.addSelectedImage(picture);
        app.addSelectedImage(other);
        app.addSelectedImage(picture);
        // Adding the same picture twice puts it in the list twice and raises its count to 2.
        assertEquals(2, picture.selectedCount);
        app.removeSelectedImage(0);
        assertEquals(1, picture.selectedCount);
        // Removing index 0 takes out the first copy, leaving other, then picture.
        assertSame(picture, app.getSelectedImages().get(1));

        app.insertImage(edited, 1);
        // insertImage replaces the entry at position 1 rather than adding one: the picture leaves
        // the list and its count drops to 0.
        assertEquals(Arrays.asList(other, edited), app.getSelectedImages());
        assertEquals(0, picture.selectedCount);
        assertEquals(1, edited.selectedCount);
    }

    @Test
    public void galleryGroupsThePicturesByFolderNewestFirstAnewOnEachCall() throws Exception {
        File phone = TestPhone.serve(3, 2);
        MyApplication app = MyApplication.getInstance();
        app.prepareGallery();
        // Calling prepareGallery twice and still finding 2 folders and 3 Camera pictures shows
        // that each call rebuilds the groups instead of adding to them.
        app.prepareGallery();
        assertEquals(2, app.getAllFolders().size());
        ArrayList<PhotoItem> camera = app.getImagesByFolder("Camera");
        assertEquals(3, camera.size());
        assertEquals(new File(phone, "Camera/picture0.png").getAbsolutePath(), camera.get(0).imagePath);
        assertEquals(new File(phone, "Camera/picture2.png").getAbsolutePath(), camera.get(2).imagePath);
        assertEquals("Holiday", app.getImagesByFolder("Holiday").get(0).folderName);
    }

    @Test
    public void processThemeDeletesOnlyThatThemesFrames() throws Exception {
        File fade = new File(FileUtils.getThemeDir("FADE"), "frame.jpg");
        File slide = new File(FileUtils.getThemeDir("SLIDE"), "frame.jpg");
        assertTrue(fade.createNewFile() && slide.createNewFile());
        FileUtils.processTheme("FADE");
        // The whole FADE folder goes, not just its file, while SLIDE's frame stays.
        assertFalse(fade.getParentFile().exists());
        assertTrue(slide.exists());
        FileUtils.clearCache();
        // clearCache removes the frames folder itself.
        assertFalse(FileUtils.framesDir.exists());
    }

    @Test
    public void timesShowMinutesAndSeconds() {
        // 75999 ms is 75.999 s and shows as 01:15, so the fraction of a second is dropped, not
        // rounded.
        assertEquals("01:15", TimeUtils.formatMillis("75999"));
        assertEquals("00:00", TimeUtils.formatMillis("0"));
    }
}
