/*
 * Supplies rows for a list of font file names, each drawn in its own typeface loaded from the
 * app's fonts asset folder.
 */
package adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import vector.media.photovideomakerwithmusic.app.R;
import vector.media.photovideomakerwithmusic.app.activity.EdtTextActivity;

public class FontAdapter2 extends BaseAdapter {
    private Context context;
    private String[] fonts;

    public FontAdapter2(EdtTextActivity edtTextActivity, String[] fonts) {
        this.context = edtTextActivity;
        this.fonts = fonts;
    }

    @Override
    public int getCount() {
        return this.fonts.length;
    }

    @Override
    public Object getItem(int i) {
        // Returns the font file name itself, while getItemId returns the position.
        return this.fonts[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Recycled rows are reused and only a null view is inflated, but the typeface is created
        // from assets again on every call, e.g. "a.ttf" is read from "fonts/a.ttf".
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.text_adapter, viewGroup, false);
        }
        ((TextView) view.findViewById(R.id.font_text)).setTypeface(Typeface.createFromAsset(this.context.getAssets(), "fonts/" + this.fonts[i]));
        return view;
    }
}
