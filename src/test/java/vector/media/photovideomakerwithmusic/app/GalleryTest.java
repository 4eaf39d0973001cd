/*
 * Drives the picture picker on a phone whose Camera folder holds four pictures and Holiday folder
 * two, served fresh before each test. The main test selects pictures through tapTile, which waits
 * for a tile's thumbnail before clicking it. It checks the selection counter, the strip of chosen
 * pictures, the order badges on the grid, the toast below the minimum and the move to
 * ArrangeImageActivity1. It then recreates the activity to see both folder pages filled again. A
 * second test checks that New_Activity shows the same layout with an empty tab bar.
 */
package vector.media.photovideomakerwithmusic.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import vector.media.photovideomakerwithmusic.app.activity.ArrangeImageActivity1;
import vector.media.photovideomakerwithmusic.app.activity.Gallery_Activity;
import vector.media.photovideomakerwithmusic.app.activity.New_Activity;
import vector.media.photovideomakerwithmusic.app.appmanager.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Before
    public void servePictures() throws Exception {
        // Camera gets 4 pictures and Holiday 2, so the Camera page is the one whose adapter holds
        // 4 items.
        TestPhone.serve(4, 2);
    }

    /**
     * Taps a tile of the grid once its thumbnail has loaded, as the grid refuses a tile without.
     */
    static void tapTile(RecyclerView grid, int position) throws InterruptedException {
        // The holder is null until the grid has laid out that position, so this polls; waitFor
        // idles the main looper every 20 ms and fails after a minute.
        TestPhone.waitFor(() -> {
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
            return holder != null && ((ImageView) holder.itemView.findViewById(R.id.imageView1)).getDrawable() != null;
        });
        // The holder is looked up again after the wait, and the click goes to clickableView, not
        // to the image.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.clickableView).performClick();
        // Idling runs the posted work, so the counter, strip and badges are current before the
        // caller asserts.
        TestPhone.idle();
    }

    @Test
    public void selectsPicturesFromTheFolderTabsAndGoesOnAtThree() throws Exception {
        ActivityController<Gallery_Activity> controller = Robolectric.buildActivity(Gallery_Activity.class).setup();
        Gallery_Activity activity = controller.get();
        assertEquals(2, ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabCount());
        RecyclerView grid = null, other = null;
        // Pages are told apart by item count rather than by their order in the fragment manager;
        // any page without 4 items becomes other, here Holiday.
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            RecyclerView photos = page.getView().findViewById(R.id.rec_photos);
            if (photos.getAdapter().getItemCount() == 4) {
                grid = photos;
            } else {
                other = photos;
            }
        }
        TextView count = activity.findViewById(R.id.tvSelection);
        RecyclerView strip = activity.findViewById(R.id.rec_selected);

        tapTile(grid, 0);
        tapTile(grid, 1);
        // Two taps give a count of 2, one short of what Done accepts.
        assertEquals("2", count.getText().toString());
        activity.findViewById(R.id.imgDone).performClick();
        assertEquals("Select more than 3 Images for create video", ShadowToast.getTextOfLatestToast());

        tapTile(grid, 2);
        // With three selected, the first strip entry's remove icon is hidden.
        assertEquals(View.GONE, strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivRemove).getVisibility());
        tapTile(grid, 3);
        tapTile(other, 0);
        // Four Camera taps plus one Holiday tap make five, and now the remove icon shows.
        View remove = strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivRemove);
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        TestPhone.idle();
        // Five selected minus the one removed leaves 4 in the application's shared list.
        assertEquals(4, MyApplication.getInstance().getSelectedImages().size());
        // the count and the first tab's badges follow a remove made after a tap on the other tab
        assertEquals("4", count.getText().toString());
        // Tile 0 was the first pick and was just removed, so its badge is empty; tile 1 moves from
        // second to first and reads 01.
        assertEquals("", ((TextView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textView1)).getText().toString());
        assertEquals("01", ((TextView) grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.textView1)).getText().toString());

        activity.findViewById(R.id.imgDone).performClick();
        assertEquals(ArrangeImageActivity1.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // turned, the pages come back through the empty constructor and still show their folders
        controller.recreate();
        int shown = 0;
        for (Fragment page : controller.get().getSupportFragmentManager().getFragments()) {
            shown += ((RecyclerView) page.getView().findViewById(R.id.rec_photos)).getAdapter().getItemCount();
        }
        // 4 Camera plus 2 Holiday pictures across the two pages.
        assertEquals(6, shown);
    }

    @Test
    public void newActivityShowsTheGalleryLayoutWithoutTabs() {
        New_Activity activity = Robolectric.buildActivity(New_Activity.class).setup().get();
        assertEquals(0, ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabCount());
    }
}
