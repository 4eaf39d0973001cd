/*
 * Tests the two text screens that make stickers. The first opens the video editor through
 * EditorTest, styles text on AddTextActivity with the font, colour and background grids, shadow
 * and opacity, and checks the editor's sticker layer after each result. The second checks
 * EdtTextActivity's eight-character limit, its styled preview and the bitmap it leaves in
 * BitmapHolder on Done. Both choose grid cells through pick.
 */
package vector.media.photovideomakerwithmusic.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import vector.media.photovideomakerwithmusic.app.activity.AddTextActivity;
import vector.media.photovideomakerwithmusic.app.activity.EditVideoActivity;
import vector.media.photovideomakerwithmusic.app.activity.EdtTextActivity;
import vector.media.photovideomakerwithmusic.app.appmanager.MyApplication;
import vector.media.photovideomakerwithmusic.app.util.BitmapHolder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextTest {

    /**
     * The cell view is built straight from the adapter, so picking works before the grid is laid
     * out; the position doubles as the item id.
     */
    static void pick(GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void styledTextFromTheTextScreenBecomesAStickerOnThePreview() throws Exception {
        EditVideoActivity editor = EditorTest.openEditor(MyApplication.getInstance(), 3, 0);
        editor.findViewById(R.id.set_text).performClick();
        Intent request = shadowOf(editor).getNextStartedActivity();
        AddTextActivity text = Robolectric.buildActivity(AddTextActivity.class, request).setup().get();

        // Done with an empty field shows a toast instead of finishing.
        text.findViewById(R.id.done).performClick();
        assertEquals("Pleease enter text..", ShadowToast.getTextOfLatestToast());
        EditText field = text.findViewById(R.id.edittext);
        field.setText("Hello");
        Typeface before = field.getTypeface();
        pick(text.findViewById(R.id.fontGV), 1);
        // Font cell 1 must give the field a different Typeface object.
        assertNotSame(before, field.getTypeface());
        pick(text.findViewById(R.id.colorGV), 3);
        assertEquals(text.textColors[3], field.getCurrentTextColor());
        pick(text.findViewById(R.id.bgGV), 4);
        // The background grid draws on the same textColors array as the colour grid, here entry 4.
        assertEquals(text.textColors[4], ((ColorDrawable) field.getBackground()).getColor());
        text.findViewById(R.id.text_shadow).performClick();
        // The shadow button sets a shadow radius of 3.
        assertEquals(3f, field.getShadowRadius(), 0f);
        ((SeekBar) text.findViewById(R.id.seek_opacity)).setProgress(128);
        // Opacity maps progress onto alpha over 255: 128 gives about 0.502, checked within 0.01.
        assertEquals(128 / 255f, field.getAlpha(), 0.01f);
        text.findViewById(R.id.done).performClick();
        assertTrue(text.isFinishing());

        ViewGroup layer = editor.findViewById(R.id.sticker_frame_layout);
        // The result arrives as RESULT_CANCELED with no data, yet the layer must gain one child
        // and BitmapHolder.bitmap must be null afterwards.
        shadowOf(editor).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(1, layer.getChildCount());
        assertNull(BitmapHolder.bitmap);

        // closing the text screen without text adds nothing
        editor.findViewById(R.id.set_text).performClick();
        request = shadowOf(editor).getNextStartedActivity();
        text = Robolectric.buildActivity(AddTextActivity.class, request).setup().get();
        // Close finishes with whatever result code the screen set, which the editor receives as
        // is, and no sticker is added.
        text.findViewById(R.id.close).performClick();
        shadowOf(editor).receiveResult(request, shadowOf(text).getResultCode(), null);
        assertEquals(1, layer.getChildCount());
    }

    @Test
    public void shortTextScreenKeepsEightCharactersAndStylesThePreview() {
        EdtTextActivity activity = Robolectric.buildActivity(EdtTextActivity.class).setup().get();
        activity.findViewById(R.id.done).performClick();
        assertEquals("Pleease enter text..", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.entered_edt_text)).setText("abcdefghij");
        TextView preview = activity.findViewById(R.id.entered_text);
        // Ten letters typed leave the first eight in the preview, and the counter reads (8/8).
        assertEquals("abcdefgh", preview.getText().toString());
        assertEquals("(8/8)", ((TextView) activity.findViewById(R.id.max_text)).getText().toString());

        activity.findViewById(R.id.text_type).performClick();
        // The text type and text colour buttons fill the same grid_view, with fonts first and
        // colours after.
        GridView grid = activity.findViewById(R.id.grid_view);
        Typeface before = preview.getTypeface();
        pick(grid, 1);
        assertNotSame(before, preview.getTypeface());
        activity.findViewById(R.id.text_color).performClick();
        pick(grid, 5);
        // Colour cell 5 is black.
        assertEquals(Color.BLACK, preview.getCurrentTextColor());

        // Posted work on the main looper runs for 100 ms before Done.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The holder is cleared first, so a bitmap found afterwards must come from this Done.
        BitmapHolder.bitmap = null;
        activity.findViewById(R.id.done).performClick();
        assertNotNull(BitmapHolder.bitmap);
        assertTrue(activity.isFinishing());
    }
}
