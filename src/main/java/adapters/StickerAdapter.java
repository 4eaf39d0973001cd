/*
 * Shows sticker images from the app's sticker asset folder in a RecyclerView, decoding each one
 * from its asset file when a row is bound. Nothing is cached, so scrolling back to a sticker opens
 * and decodes its file again.
 */
package adapters;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;

import vector.media.photovideomakerwithmusic.app.R;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

    String[] stickers;
    Activity activity;

    public StickerAdapter(Activity activity, String[] sticker){
        this.stickers = sticker;
        this.activity = activity;
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder{

        ImageView stickerImage;

        public StickerViewHolder(View itemView) {
            super(itemView);

            stickerImage = (ImageView)itemView.findViewById(R.id.sticker_image);
        }
    }

    @Override
    public int getItemCount() {
        return stickers.length;
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, final int position) {

        InputStream stream;
        AssetManager assetManager = activity.getAssets();
        try {

            // A name such as "s1.png" is read from "sticker/s1.png"; if opening fails the stack
            // trace is printed and the stream stays null.
            stream = assetManager.open("sticker/"+stickers[position]);
        }catch (IOException e){
            stream = null;
            e.printStackTrace();
        }
        Drawable d = Drawable.createFromStream(stream, null);
        holder.stickerImage.setImageDrawable(d);
        // The stream is closed only after the drawable has been decoded from it; a failure to
        // close is just printed.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent,int i) {
        return new StickerViewHolder(LayoutInflater.from(activity).inflate(R.layout.sticker_adapter,parent,false));
    }
}
