/*
 * Previews a slideshow built from the user's pictures and lets the user change its music, theme,
 * frame, seconds per picture, stickers and text before saving it as a video. After clearing the
 * shared myApplication.photos list, it starts ImageService with the current theme;
 * PlaybackController then ticks on a main-thread handler, and each tick shows the next entry of
 * that list in previewImage, moves the seek bar and keeps the MediaPlayer track in step. Tools
 * that open other screens report back through onActivityResult, where request codes 101, 102 and
 * 103 reload the music or restart frame preparation. Dragging or removing a picture in the strip
 * reuses the 103 path. Saving flattens the sticker layer to a PNG, steps through the frames in a
 * 100 ms loop and starts VideoService; when the progress listener reports the finished path,
 * ShareActivity opens.
 */
package vector.media.photovideomakerwithmusic.app.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.wang.avi.AVLoadingIndicatorView;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import adapters.FrameAdapter;
import adapters.ReorderImageAdapter;
import adapters.StickerAdapter;
import adapters.ThemeAdapter;
import adapters.ViewClickListener;
import models.MusicItem;
import model.PhotoItem;
import songs.SongInfo;
import stickerview.StickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import vector.media.photovideomakerwithmusic.app.R;
import vector.media.photovideomakerwithmusic.app.appmanager.MyApplication;
import vector.media.photovideomakerwithmusic.app.services.ImageService;
import vector.media.photovideomakerwithmusic.app.services.VideoService;
import vector.media.photovideomakerwithmusic.app.util.BitmapHolder;
import vector.media.photovideomakerwithmusic.app.util.FileUtils;
import vector.media.photovideomakerwithmusic.app.util.ProgressListener;
import vector.media.photovideomakerwithmusic.app.util.RecyclerItemClickListener;

/**
 * The activity is the click listener for the tool buttons and the preview area, and the change
 * listener for the playback seek bar.
 */
public class EditVideoActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * The tool buttons are held in static fields and assigned in onCreate; onClick recolours all
     * of them so that only the active tool shows the playback_indicator colour.
     */
    static ImageView addImageButton;
    static ImageView arrangeButton;
    static ImageView chooseMusicButton;
    public static ImageView setDurationButton;
    static ImageView themeModeButton;
    static ImageView frameModeButton;
    static ImageView stickerButton;
    static ImageView textButton;

    /**
     * The user's chosen pictures, refreshed from myApplication.getPhotos() after each edit. The
     * preview does not index this list; it indexes myApplication.photos.
     */
    private ArrayList<PhotoItem> photos;
    private LinearLayout editButtons;
    private TextView endTimeText;
    private RequestManager requestManager;
    /**
     * The seek bar's max is (pictures - 1) * ImageService.FRAMES_PER_IMAGE, and its secondary
     * progress follows the size of myApplication.photos, so the thumb can't pass what has been
     * loaded so far.
     */
    private SeekBar progressSeekBar;

    private TextView timeText;
    private FrameLayout stickerFrameLayout;
    /**
     * Shown while frames are being rebuilt; updatePlayback hides it on the first tick with
     * position above 0 and starts the music then.
     */
    private View loadingView;

    private View playPauseView;

    private ImageView previewImage;
    private ReorderImageAdapter reorderAdapter;
    private ThemeAdapter themeAdapter;
    private RecyclerView imagesRecycler;
    private RecyclerView themesRecycler;

    private LinearLayout frameOptionsLayout;
    private LinearLayout themeOptionsLayout;
    private ImageView frameImage;
    private RecyclerView framesRecycler;
    private FrameAdapter frameAdapter;
    private ImageView backImage;
    private ImageView saveImage;

    private MyApplication myApplication;

    private IndicatorSeekBar durationSeekBar;
    private RelativeLayout timeSeekBarLayout;
    private StickerAdapter stickerAdapter;
    private Dialog progressDialog;
    private TextView progressText;
    private AVLoadingIndicatorView loadingIndicator;
    private String videoPath;

    /**
     * Sticker views in the order they were added; onTop moves an entry to the end of this list.
     */
    private ArrayList<View> stickerViews=new ArrayList<>();
    private StickerView selectedSticker;
    /**
     * File names from the "sticker" asset folder, read once in onCreate; the field stays null if
     * listing the folder throws.
     */
    private String[] stickerFiles;
    private Bitmap stickerBitmap;
    private String stickerPath;
    /**
     * Written only by the export loop, which stores the frame index it reached last.
     */
    private int lastPosition;
    /**
     * Index of the next frame to show; it is also the value written to the seek bar's progress.
     */
    int position = 0;
    /**
     * Created with the activity on the main thread, so the playback ticks posted here run on the
     * UI thread and can touch views.
     */
    private Handler handler = new Handler();
    private PlaybackController playbackController = new PlaybackController();

    private MediaPlayer mediaPlayer;
    /**
     * Seconds each picture stays on screen. The default of 2 is replaced in onCreate from
     * MyApplication, and the duration seek bar updates it.
     */
    private float secondsPerImage = 2;
    /**
     * Asked on back press while the edit buttons are visible; "Go Back" runs ExitClickListener,
     * which drops the frames and finishes, and "Stay here" only closes the dialog.
     */
    private void showNotPreparedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_MovieMaker_AlertDialog);
        builder.setTitle(R.string.app_name);
        builder.setMessage("Are you sure ? \nYour video is not prepared yet!");
        builder.setPositiveButton("Go Back", new ExitClickListener());
        builder.setNegativeButton("Stay here", null);
        builder.create().show();
    }
    /**
     * The null and isPlaying checks let this run before any track is loaded and when playback is
     * already stopped.
     */
    private void pauseMusic() {
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
        }
    }

    /**
     * Music is not started while the loader is still visible, so audio can't run ahead of a blank
     * preview; updatePlayback starts it once the first frame is shown.
     */
    private void resumeMusic() {
        if (this.loadingView.getVisibility()!= View.VISIBLE && this.mediaPlayer != null && !this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.start();
        }
    }

    /**
     * MediaPlayer.create returns null on failure, which leaves mediaPlayer null; callers check for
     * that. The player it replaces is released.
     */
    private void loadMusic() {
        // When no music is set in MyApplication, the current player is kept unchanged.
        MusicItem music = this.myApplication.getMusic();
        if (music != null) {
            if (this.mediaPlayer != null) {
                this.mediaPlayer.release();
            }
            this.mediaPlayer = MediaPlayer.create(this, Uri.parse(music.path));
        }
    }


    /**
     * Only takes the current sticker out of edit state; the field keeps pointing at it, so a later
     * selectSticker or onEdit still clears it first.
     */
    private void clearStickerSelection() {
        if (this.selectedSticker != null) {
            this.selectedSticker.setInEdit(false);
        }
    }

    /**
     * Maps the frame index to a time in the track, in ms, and wraps it by the track length.
     * Example: with secondsPerImage 2 and position equal to 3 * FRAMES_PER_IMAGE the target is
     * 6000 ms, which becomes 1000 ms for a 5000 ms track. IllegalStateException from a player in
     * the wrong state is only logged.
     */
    private void seekPreview() {
        if (this.mediaPlayer != null) {
            try {
                this.mediaPlayer.seekTo((int) (((float) position) / ImageService.FRAMES_PER_IMAGE * secondsPerImage * 1000.0f) % this.mediaPlayer.getDuration());
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the adapters for the theme, picture and frame strips. Only the picture strip gets an
     * ItemTouchHelper, and it uses dragCallback, so that strip alone can be reordered by dragging.
     */
    private void setupRecyclers() {
        this.themeAdapter = new ThemeAdapter(this);
        LinearLayoutManager imagesLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        // The theme and frame lists both use single-row horizontal grids.
        this.themesRecycler.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
        GridLayoutManager framesLayoutManager = new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
        this.themesRecycler.setItemAnimator(new DefaultItemAnimator());
        this.themesRecycler.setAdapter(this.themeAdapter);
        this.reorderAdapter = new ReorderImageAdapter(this);
        this.imagesRecycler.setLayoutManager(imagesLayoutManager);
        this.imagesRecycler.setItemAnimator(new DefaultItemAnimator());
        this.imagesRecycler.setAdapter(this.reorderAdapter);
        new ItemTouchHelper(this.dragCallback).attachToRecyclerView(this.imagesRecycler);
        this.frameAdapter = new FrameAdapter(this);
        this.framesRecycler.setLayoutManager(framesLayoutManager);
        this.framesRecycler.setItemAnimator(new DefaultItemAnimator());
        this.framesRecycler.setAdapter(this.frameAdapter);
    }

    /**
     * Draws the laid-out layer into an ARGB_8888 bitmap of the same size. The view must already
     * have a non-zero width and height, because Bitmap.createBitmap rejects zero sizes.
     */
    private Bitmap captureLayout(FrameLayout view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Wraps the bitmap in a new StickerView, adds it on top of the layer and in stickerViews, then
     * selects it, so the newest sticker is the one in edit state.
     */
    private void addStickerView(Bitmap bitmap) {
        final StickerView stickerView = new StickerView(this);
        stickerView.setBitmap(bitmap);
        stickerView.setOperationListener(new StickerView.OperationListener() {
            // A deleted sticker leaves both the list and the layer, so it is not captured when the
            // video is saved.
            public void onDeleteClick() {
                EditVideoActivity.this.stickerViews.remove(stickerView);
                EditVideoActivity.this.stickerFrameLayout.removeView(stickerView);
            }

            // selectedSticker is always set by selectSticker when a view is added, so it is not
            // null by the time any sticker reports an edit.
            public void onEdit(StickerView sticker) {
                selectedSticker.setInEdit(false);
                selectedSticker = sticker;
                selectedSticker.setInEdit(true);
            }
            // Moves the sticker to the end of stickerViews unless it is already last. Only the
            // list order changes here.
            public void onTop(StickerView sticker) {
                int indexOf = EditVideoActivity.this.stickerViews.indexOf(sticker);
                if (indexOf != EditVideoActivity.this.stickerViews.size() - 1) {
                    EditVideoActivity.this.stickerViews.add(EditVideoActivity.this.stickerViews.remove(indexOf));
                }
            }
        });
        // Each sticker view fills the whole layer, so its own drawing and touch handling can place
        // the bitmap anywhere inside it.
        this.stickerFrameLayout.addView(stickerView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        this.stickerViews.add(stickerView);
        selectSticker(stickerView);
    }

    /**
     * At most one sticker is in edit state: the previous selection is switched off before the new
     * one is switched on.
     */
    private void selectSticker(StickerView stickerView) {
        if (this.selectedSticker != null) {
            this.selectedSticker.setInEdit(false);
        }
        this.selectedSticker = stickerView;
        this.selectedSticker.setInEdit(true);
    }

    /**
     * Writes the flattened sticker layer as a lossless PNG (quality 100), asks the media scanner
     * to index it, and hands its path to MyApplication.
     */
    private void saveStickerBitmap(Bitmap bitmap) {

        if (!FileUtils.stickerDir.exists()) {
            FileUtils.stickerDir.mkdirs();
        }
        // The file name is fixed, so each save replaces the previous layer image.
        File file = new File(FileUtils.stickerDir, "stickerimage.png");
        if (file.exists()) {
            file.delete();
        }
        this.stickerPath = file.getAbsolutePath();
        try {
            OutputStream fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            MediaScannerConnection.scanFile(this,
                    new String[]{this.stickerPath}
                    , new String[]{"image/*"}
                    , null);
            // Reached only when writing succeeded; on any exception the trace is printed and no
            // sticker path is registered, although stickerPath was already set above.
            this.myApplication.addSticker(this.stickerPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * One playback tick. It shows frame number position from myApplication.photos, advances
     * position, and updates the seek bar and both time labels.
     */
    private void updatePlayback() {
        try {
            // At the end of the bar the position wraps to 0, and reset pauses playback and reloads
            // the music, so the preview does not loop by itself.
            if (this.position >= progressSeekBar.getMax()) {
                this.position = 0;
                this.playbackController.reset();
            } else {
                // The first tick after position 0 marks the first frame as shown, so the loader is
                // hidden and the track starts if it is not already playing.
                if (this.position > 0 && loadingView.getVisibility() == View.VISIBLE) {
                    loadingView.setVisibility(View.GONE);
                    if (this.mediaPlayer != null && !this.mediaPlayer.isPlaying()) {
                        this.mediaPlayer.start();
                    }
                }
                // The secondary progress follows the number of loaded frames. Frames are shown
                // only while the thumb is behind it, so playback waits instead of reading past the
                // list.
                progressSeekBar.setSecondaryProgress(this.myApplication.photos.size());
                if (progressSeekBar.getProgress() < progressSeekBar.getSecondaryProgress()) {
                    // Wraps position into the list so it can be read even when fewer frames are
                    // loaded than the bar expects.
                    this.position %= this.myApplication.photos.size();
                    this.requestManager.load(this.myApplication.photos.get(this.position)).into(this.previewImage);
                    this.position++;
                    // While the user drags the thumb, the bar is not moved under their finger;
                    // onProgressChanged drives position instead.
                    if (!seeking) {
                        progressSeekBar.setProgress(this.position);
                    }
                    // Elapsed time is frames / FRAMES_PER_IMAGE * secondsPerImage, truncated to
                    // whole seconds. Example: position 45 * FRAMES_PER_IMAGE at 2 s per picture
                    // gives 90 s, shown as 01:30.
                    int totalSeconds = (int) (((float) this.position) / ImageService.FRAMES_PER_IMAGE * secondsPerImage);
                    this.timeText.setText(String.format("%02d:%02d", totalSeconds / 60, totalSeconds % 60));
                    // Total length counts transitions, not pictures: 6 pictures at 2 s give 2 * 5
                    // = 10 s, shown as 00:10.
                    int duration = (int) (secondsPerImage * (this.photos.size() - 1));
                    this.endTimeText.setText(String.format("%02d:%02d", duration / 60, duration % 60));
                }
            }
        } catch (Exception e) {
            // Any exception during the tick is swallowed, and the Glide request manager is
            // replaced with a fresh one for the next tick.
            this.requestManager = Glide.with(this);
        }
    }

    /**
     * Starts saving: music and preview ticks stop, and a full-screen, non-cancelable progress
     * dialog is shown. The dialog is dismissed only by onProgressFinish or onDestroy.
     */
    private void exportVideo() {
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.stop();
        }
        // The preview's own tick chain is removed so that only the export loop below advances
        // position.
        this.handler.removeCallbacks(this.playbackController);
        this.progressDialog = new Dialog(this, android.R.style.Theme_Translucent);
        this.progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.progressDialog.setCancelable(false);
        this.progressDialog.setCanceledOnTouchOutside(false);
        // Must be requested before setContentView.
        this.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.progressDialog.setContentView(R.layout.custom_dialog);
        this.loadingIndicator = (AVLoadingIndicatorView) this.progressDialog.findViewById(R.id.avi);
        this.progressText = (TextView) this.progressDialog.findViewById(R.id.Progress);
        this.progressDialog.show();
        this.loadingIndicator.show();
        // A separate handler drives the export loop so that it is independent of the playback
        // handler's callbacks.
        final Handler progressHandler = new Handler();
        // Keeps stepping through the frames until all are prepared, then starts the video service
        new Runnable() {
            public void run() {
                // The loop ends when the secondary progress equals (pictures - 1) *
                // FRAMES_PER_IMAGE; only then is VideoService started, and progress arrives
                // through the listener set in onResume.
                if ((photos.size() - 1) * ImageService.FRAMES_PER_IMAGE == progressSeekBar.getSecondaryProgress()) {
                    EditVideoActivity.this.startService(new Intent(EditVideoActivity.this, VideoService.class));
                } else {
                    try {
                        if (EditVideoActivity.this.position >= progressSeekBar.getMax()) {
                            EditVideoActivity.this.position = 0;
                            EditVideoActivity.this.playbackController.reset();
                        } else {
                            // Pausing on every step keeps the play icon shown and the music
                            // stopped while frames are stepped through.
                            EditVideoActivity.this.playbackController.pause();
                            progressSeekBar.setSecondaryProgress(myApplication.photos.size());
                            if (progressSeekBar.getProgress() < progressSeekBar.getSecondaryProgress()) {
                                EditVideoActivity.this.position =position % myApplication.photos.size();
                                requestManager.load(myApplication.photos.get(position)).into(previewImage);
                                EditVideoActivity.this.position++;
                                if (!seeking) {
                                    progressSeekBar.setProgress(position);
                                }
                            }

                            // Kept after each step, whether or not a frame was shown.
                            lastPosition = EditVideoActivity.this.position;
                        }
                    } catch (Exception e) {
                        EditVideoActivity.this.requestManager = Glide.with(EditVideoActivity.this);
                    }
                    // Reschedules itself every 100 ms until the completion check above matches.
                    progressHandler.postDelayed(this, 100);
                }
            }
        }.run();
    }

    /**
     * The song picker is started with request code 101; its OK result sets hasMusic and reloads
     * the track in onActivityResult.
     */
    private void openSongSelection() {
        startActivityForResult(new Intent(this, Activity_SongSelection.class), 101);
    }

    /**
     * Passes the saved video's path to ShareActivity in EXTRA_TEXT. Calling super.onBackPressed
     * skips this class's override, so the "not prepared" dialog is not shown and this screen
     * closes.
     */
    private void shareVideo() {
        Intent intent = new Intent(this, ShareActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(Intent.EXTRA_TEXT, videoPath);
        startActivity(intent);
        super.onBackPressed();
    }

    /**
     * A frame value of -1 means no frame and clears the overlay; any other value is used as a
     * drawable resource id. The choice is stored on MyApplication in both cases.
     */
    public void setFrame(int frame) {
        if (frame == -1) {
            frameImage.setImageDrawable(null);
        } else {
            frameImage.setImageResource(frame);
        }
        myApplication.setFrame(frame);
    }

    /**
     * Reads the choice back from MyApplication, so it is the same after this screen is recreated.
     */
    public int getFrame() {
        return myApplication.getFrame();
    }

    /**
     * The text screen's bitmap (request 1026) is picked up on any result code but RESULT_OK and
     * added as a sticker, and so is the picture editor's result 1001 (request 100); OK results go
     * to the switch below.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every result, including cancels, ends editing mode first, so the flag is cleared
        // whichever screen returns.
        this.myApplication.isEditing = false;
        if (resultCode != RESULT_OK) {
            if (requestCode == 1026) {
                Bitmap bitmap = BitmapHolder.bitmap;
                if (bitmap != null) {
                    BitmapHolder.bitmap = null;
                    this.stickerBitmap = bitmap;
                    addStickerView(this.stickerBitmap);
                }
            } else if (requestCode == 100 && resultCode == 1001) {
                // the edited picture takes its place, and the frames are made again as after 103
                PhotoItem edited = new PhotoItem();
                edited.setPath(intent.getStringExtra("uri_new"));
                // The position extra defaults to 0, so a missing extra places the edited picture
                // at the start.
                this.myApplication.insertImage(edited, intent.getIntExtra("position", 0));
                this.reorderAdapter.notifyItemChanged(intent.getIntExtra("position", 0));
                // Recursive call with request code 103; it takes the OK branch and rebuilds frames
                // and seek bar limits.
                onActivityResult(103, RESULT_OK, null);
            }
            return;
        }
        int duration;
        switch (requestCode) {
            // A song was picked: the track is reloaded from MyApplication and the preview position
            // returns to 0.
            case 101:
                this.myApplication.hasMusic = true;
                this.position = 0;
                loadMusic();
                return;
            case 102:
                // Pictures were added or removed. The running ImageService is stopped, and after
                // 1000 ms the frame list is cleared, dragStart is reset and ImageService starts
                // again with the current theme.
                if (hasPhotosChanged()) {
                    stopService(new Intent(getApplicationContext(), ImageService.class));
                    this.playbackController.reset();
                    this.progressSeekBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MyApplication.photosChanged = false;
                            myApplication.photos.clear();
                            MyApplication.dragStart = Integer.MAX_VALUE;
                            Intent imageService = new Intent(getApplicationContext(), ImageService.class);
                            imageService.putExtra("selected_theme", myApplication.getCurrentTheme());
                            startService(imageService);
                        }
                    }, 1000);
                    duration = (int) ((this.photos.size() - 1) * this.secondsPerImage);
                    this.photos = this.myApplication.getPhotos();
                    this.reorderAdapter.notifyDataSetChanged();
                    this.progressSeekBar.setMax((this.myApplication.getPhotos().size() - 1) * ImageService.FRAMES_PER_IMAGE);
                    this.endTimeText.setText(String.format("%02d:%02d", duration / 60, duration % 60));
                    return;
                } else if (ImageService.isRunning) {
                    MyApplication.photosChanged = false;
                    this.myApplication.photos.clear();
                    MyApplication.dragStart = Integer.MAX_VALUE;
                    Intent imageService = new Intent(getApplicationContext(), ImageService.class);
                    imageService.putExtra("selected_theme", this.myApplication.getCurrentTheme());
                    startService(imageService);
                    this.position = 0;
                    this.progressSeekBar.setProgress(0);
                }
                // Both 102 branches refresh the picture list, the bar's max and the end-time
                // label.
                duration = (int) ((this.photos.size() - 1) * this.secondsPerImage);
                this.photos = this.myApplication.getPhotos();
                this.progressSeekBar.setMax((this.myApplication.getPhotos().size() - 1) * ImageService.FRAMES_PER_IMAGE);
                this.endTimeText.setText(String.format("%02d:%02d", duration / 60, duration % 60));
                return;
            // Pictures were reordered, removed or edited: playback resets, and frames are rebuilt
            // when ImageService.isRunning is set or MyApplication reports no running ImageService.
            case 103:
                this.playbackController.reset();
                if (ImageService.isRunning || !MyApplication.isServiceRunning(this.myApplication, ImageService.class)) {
                    MyApplication.photosChanged = false;
                    this.myApplication.photos.clear();
                    MyApplication.dragStart = Integer.MAX_VALUE;
                    Intent imageService = new Intent(getApplicationContext(), ImageService.class);
                    imageService.putExtra("selected_theme", this.myApplication.getCurrentTheme());
                    startService(imageService);
                }
                this.position = 0;
                this.progressSeekBar.setProgress(0);
                duration = (int) ((this.myApplication.getPhotos().size() - 1) * this.secondsPerImage);
                this.photos = this.myApplication.getPhotos();
                // the strip's tiles are bound again at their new positions, which remove and edit use
                this.reorderAdapter.notifyDataSetChanged();
                this.progressSeekBar.setMax((this.myApplication.getPhotos().size() - 1) * ImageService.FRAMES_PER_IMAGE);
                this.endTimeText.setText(String.format("%02d:%02d", duration / 60, duration % 60));
                return;
            default:
                return;
        }
    }

    /**
     * Compares the snapshot taken before image selection with the current list. It counts as
     * changed if the list's length or any path at the same index differs, since the frames are made
     * for the whole list. Sets the static photosChanged flag as a side effect.
     */
    private boolean hasPhotosChanged() {
        if (this.savedPhotos.size() != this.myApplication.getPhotos().size()) {
            MyApplication.photosChanged = true;
            return true;
        }
        // Paths are compared index by index, so a reorder counts as a change: [a, b, c] against
        // [a, c, b] differs at index 1.
        for (int i = 0; i < this.savedPhotos.size(); i++) {
            if (!this.savedPhotos.get(i).imagePath.equals(this.myApplication.getPhotos().get(i).imagePath)) {
                MyApplication.photosChanged = true;
                return true;
            }
        }
        return false;
    }

    /**
     * The first back press while the edit buttons are visible asks for confirmation. Otherwise the
     * buttons are hidden and editing mode ends, and the activity is not finished.
     */
    public void onBackPressed() {
        if (this.editButtons.getVisibility() == View.VISIBLE) {
            showNotPreparedDialog();
            return;
        }
        this.editButtons.setVisibility(View.GONE);
        this.myApplication.isEditing = false;
    }

    /**
     * Each tool shows its own panel and hides the others. The music, add, arrange, sticker and
     * text tools highlight the theme icon rather than their own.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            // A tap on the preview area clears the sticker selection and toggles between pausing
            // and playing.
            case R.id.VideoClickView:
                clearStickerSelection();
                if (this.playbackController.isPaused()) {
                    this.playbackController.play();
                    return;
                } else {
                    this.playbackController.pause();
                    return;
                }
            // Song selection comes back as request 101; the theme panel stays visible underneath.
            case R.id.chooseMusic:
                this.frameOptionsLayout.setVisibility(View.GONE);
                this.themeOptionsLayout.setVisibility(View.VISIBLE);
                this.loadingView.setVisibility(View.GONE);
                this.timeSeekBarLayout.setVisibility(View.GONE);
                openSongSelection();
                themeModeButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.playback_indicator));
                frameModeButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                setDurationButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                stickerButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                textButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                return;
            // Only this branch highlights the frame icon and shows the frame strip.
            case R.id.frameMode:
                themeModeButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                setDurationButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                stickerButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                textButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                frameModeButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.playback_indicator));
                this.frameOptionsLayout.setVisibility(View.VISIBLE);
                this.themeOptionsLayout.setVisibility(View.GONE);
                this.timeSeekBarLayout.setVisibility(View.GONE);
                return;
            // The current pictures are copied into savedPhotos before the picker opens, so
            // hasPhotosChanged can compare them against the picker's result under request 102.
            case R.id.imgAdd:
                this.frameOptionsLayout.setVisibility(View.GONE);
                this.themeOptionsLayout.setVisibility(View.VISIBLE);
                this.loadingView.setVisibility(View.GONE);
                this.timeSeekBarLayout.setVisibility(View.GONE);
                MyApplication.photosChanged = true;
                this.myApplication.isEditing = true;
                this.savedPhotos.clear();
                this.savedPhotos.addAll(this.photos);
                Intent selectImages = new Intent(this,  ImageSelectionActivity.class);
                selectImages.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                selectImages.putExtra("extra_from_preview", true);
                startActivityForResult(selectImages, 102);
                themeModeButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.playback_indicator));
                frameModeButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                setDurationButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                stickerButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                textButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                return;
            // Playback is paused before the arrange screen opens; its result comes back as request
            // 103 and rebuilds the frames.
            case R.id.imgArrange:
                this.frameOptionsLayout.setVisibility(View.GONE);
                this.themeOptionsLayout.setVisibility(View.VISIBLE);
                this.loadingView.setVisibility(View.GONE);
                this.timeSeekBarLayout.setVisibility(View.GONE);
                this.myApplication.isEditing = true;
                this.playbackController.pause();
                Intent arrangeImages = new Intent(this, ArrangeImageActivity1.class);
                arrangeImages.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                arrangeImages.putExtra("extra_from_preview", true);
                startActivityForResult(arrangeImages, 103);
                themeModeButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.playback_indicator));
                frameModeButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                setDurationButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                stickerButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                textButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                return;
            // Shows the seconds-per-picture slider; its listener applies the value when the drag
            // ends.
            case R.id.setDuration:
                themeModeButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                frameModeButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                setDurationButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.playback_indicator));
                stickerButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                textButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                this.frameOptionsLayout.setVisibility(View.GONE);
                this.themeOptionsLayout.setVisibility(View.GONE);
                this.timeSeekBarLayout.setVisibility(View.VISIBLE);
                return;
            // Playback pauses so the picker dialog opens over a still frame.
            case R.id.set_sticker:
                playbackController.pause();
                themeModeButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.playback_indicator));
                frameModeButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                setDurationButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                stickerButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                textButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                this.frameOptionsLayout.setVisibility(View.GONE);
                this.themeOptionsLayout.setVisibility(View.VISIBLE);
                showStickerDialog();
                this.timeSeekBarLayout.setVisibility(View.GONE);
                return;
            // The text screen returns its bitmap through BitmapHolder, which the 1026 branch of
            // onActivityResult reads.
            case R.id.set_text:
                themeModeButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.playback_indicator));
                frameModeButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                setDurationButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                stickerButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                textButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                this.timeSeekBarLayout.setVisibility(View.GONE);
                this.playbackController.pause();
                startActivityForResult(new Intent(this, AddTextActivity.class), 1026);
                return;
            // Shows the theme strip; picking a theme goes through ThemeAdapter, which can call
            // onThemeChanged.
            case R.id.themeMode:
                themeModeButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.playback_indicator));
                frameModeButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                setDurationButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                stickerButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                textButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                this.themeOptionsLayout.setVisibility(View.VISIBLE);
                this.frameOptionsLayout.setVisibility(View.GONE);
                this.timeSeekBarLayout.setVisibility(View.GONE);
                return;
            default:
                return;
        }
    }

    /**
     * Clears the frame list and starts ImageService before the layout exists, so frame preparation
     * begins at once. It then binds views, limits and listeners and starts playback.
     */
    protected void onCreate(Bundle bundle) {
        this.myApplication = MyApplication.getInstance();
        this.myApplication.photos.clear();
        MyApplication.photosChanged = false;
        Intent intent = new Intent(getApplicationContext(), ImageService.class);
        intent.putExtra("selected_theme", this.myApplication.getCurrentTheme());
        startService(intent);
        super.onCreate(bundle);
        setContentView(R.layout.edit_video_activity);
        // The screen stays on during preview and export.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.durationSeekBar = (IndicatorSeekBar) findViewById(R.id.duration_seekbar);
        this.loadingView = findViewById(R.id.ll_FileLoader);
        this.previewImage = (ImageView) findViewById(R.id.previewImg1);
        this.progressSeekBar = (SeekBar) findViewById(R.id.seekbar_PlayTime);
        this.endTimeText = (TextView) findViewById(R.id.endTime);
        this.timeText = (TextView) findViewById(R.id.tvTime);
        this.editButtons = (LinearLayout) findViewById(R.id.ll_editButtons);
        this.playPauseView = findViewById(R.id.PlayPause_iv);
        this.frameImage = (ImageView) findViewById(R.id.ivFrame);
        this.backImage = (ImageView) findViewById(R.id.edt_video_back);
        this.imagesRecycler = (RecyclerView) findViewById(R.id.SelectedImagesRc);
        this.themesRecycler = (RecyclerView) findViewById(R.id.RcView_Themes);
        this.timeSeekBarLayout = (RelativeLayout) findViewById(R.id.time_seelbar);
        this.framesRecycler = (RecyclerView) findViewById(R.id.RcFrames);
        this.themeOptionsLayout = (LinearLayout) findViewById(R.id.llTheme);
        this.frameOptionsLayout = (LinearLayout) findViewById(R.id.linerarly_Frame);
        this.saveImage = (ImageView) findViewById(R.id.save_video);
        this.stickerFrameLayout = (FrameLayout) findViewById(R.id.sticker_frame_layout);
        AssetManager assets = this.getAssets();
        // When listing fails, the exception is swallowed and stickerFiles stays null.
        try {
            this.stickerFiles = assets.list("sticker");
        } catch (Exception e) {
        }

        this.framesRecycler.setNestedScrollingEnabled(false);
        this.backImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EditVideoActivity.this.onBackPressed();
            }
        });
        // The seconds per picture come from MyApplication, so a value set earlier survives
        // recreation of this screen.
        this.secondsPerImage = this.myApplication.getSecondsPerImage();
        this.requestManager = Glide.with(this);
        this.photos = this.myApplication.getPhotos();
        // With n pictures there are n - 1 transitions, each FRAMES_PER_IMAGE frames long.
        this.progressSeekBar.setMax((this.photos.size() - 1) * ImageService.FRAMES_PER_IMAGE);
        int duration = (int) ((this.photos.size() - 1) * this.secondsPerImage);
        this.endTimeText.setText(String.format("%02d:%02d", duration / 60, duration % 60));
        setupRecyclers();
        // The first chosen picture is shown at once by its path; with an empty list the screen
        // shows a toast and finishes.
        if (this.myApplication.getPhotos().size() > 0) {
            this.requestManager.load(this.myApplication.getPhotos().get(0).imagePath).into(this.previewImage);
        } else {
            Toast.makeText(this, "Reload Application", Toast.LENGTH_SHORT).show();
            finish();
        }
        // startPlayback copies the default song first when none is set; the play() that follows
        // starts ticking right away either way.
        startPlayback();
        this.playbackController.play();
        addImageButton = (ImageView) findViewById(R.id.imgAdd);
        addImageButton.setOnClickListener(this);
        findViewById(R.id.VideoClickView).setOnClickListener(this);
        this.progressSeekBar.setOnSeekBarChangeListener(this);

        chooseMusicButton = (ImageView) findViewById(R.id.chooseMusic);
        chooseMusicButton.setOnClickListener(this);
        setDurationButton = (ImageView) findViewById(R.id.setDuration);
        setDurationButton.setOnClickListener(this);
        arrangeButton = (ImageView) findViewById(R.id.imgArrange);
        arrangeButton.setOnClickListener(this);
        themeModeButton = (ImageView) findViewById(R.id.themeMode);
        themeModeButton.setOnClickListener(this);
        frameModeButton = (ImageView) findViewById(R.id.frameMode);
        frameModeButton.setOnClickListener(this);
        stickerButton = (ImageView) findViewById(R.id.set_sticker);
        stickerButton.setOnClickListener(this);
        textButton = (ImageView) findViewById(R.id.set_text);
        textButton.setOnClickListener(this);
        themeModeButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.playback_indicator));
        this.frameOptionsLayout.setVisibility(View.GONE);
        this.themeOptionsLayout.setVisibility(View.VISIBLE);
        // Removing a picture from the strip rebuilds frames through the request 103 path.
        this.reorderAdapter.setListener(new ViewClickListener<Object>() {
            public void onItemClick(View view, Object obj) {
                // a picture removed from the strip: the frames are made again, as after arranging
                EditVideoActivity.this.onActivityResult(103, RESULT_OK, null);
            }
        });
        // Playback pauses while the slider is dragged and resumes with the new interval when the
        // drag ends.
        this.durationSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            public void onSeeking(SeekParams seekParams) {
            }

            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                EditVideoActivity.this.playbackController.pause();
            }

            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // The progress is whole seconds, and it is saved both here and on MyApplication so
                // that later screens read the same value.
                EditVideoActivity.this.secondsPerImage = seekBar.getProgress();
                EditVideoActivity.this.myApplication.setSecondsPerImage(seekBar.getProgress());
                EditVideoActivity.this.playbackController.play();
            }
        });
        // The selection is cleared before the layer is flattened, so the saved PNG shows the
        // sticker outside edit state.
        this.saveImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EditVideoActivity.this.clearStickerSelection();
                EditVideoActivity.this.saveStickerBitmap(EditVideoActivity.this.captureLayout(EditVideoActivity.this.stickerFrameLayout));
                EditVideoActivity.this.exportVideo();
            }
        });
    }

    /**
     * The dialog is dismissed so its window does not outlive the activity, and the player is
     * released to free its native resources.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
        }
    }

    /**
     * The preview stops in the background. During an export only the indicator is hidden, and
     * onResume shows it again.
     */
    protected void onPause() {
        super.onPause();
        this.playbackController.pause();
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.loadingIndicator.hide();
        }
    }

    /**
     * Called for both user drags and setProgress calls. Only during a touch (seeking) is the thumb
     * clamped to the loaded frames, a frame shown and the music moved to match.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.position = progress;
        if (this.seeking) {
            seekBar.setProgress(Math.min(this.position, seekBar.getSecondaryProgress()));
            updatePlayback();
            seekPreview();
        }
    }

    /**
     * Installed on every resume, so export progress and the finished video path reach this
     * activity's dialog and share step.
     */
    protected void onResume() {
        super.onResume();
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.loadingIndicator.show();
        }
        this.myApplication.setProgressListener(new ProgressListener() {
            public void onImageProgressUpdate(float percent) {
            }
            // Stores the finished path, closes the progress dialog and opens the share screen.
            public void onProgressFinish(String path) {
                videoPath = path;
                loadingIndicator.hide();
                progressDialog.dismiss();
                shareVideo();

            }
            public void onVideoProgressUpdate(float percent) {
                // The percent is truncated: 42.7 is shown as "Create Movie 42%".
                progressText.setText("Create Movie " + ((int) percent) + "%");
            }
        });
    }

    /**
     * Set during a touch on the playback bar so that ticks don't move the thumb the user is
     * holding.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
        this.seeking = true;
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        this.seeking = false;
    }

    /**
     * Snapshot of the picture list taken when the add tool opens; hasPhotosChanged compares
     * against it.
     */
    ArrayList<PhotoItem> savedPhotos = new ArrayList<>();
    /**
     * True only between the playback bar's start and stop touch callbacks.
     */
    boolean seeking = false;

    /**
     * Full-screen sticker picker listing the asset "sticker" folder in 5 columns. The size is set
     * to MATCH_PARENT after show().
     */
    public void showStickerDialog() {
        final Dialog dialog = new Dialog(this, R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_sticker);
        ImageView backButton = (ImageView) dialog.findViewById(R.id.dialod_back);
        RecyclerView gridView = (RecyclerView) dialog.findViewById(R.id.sticker_gridview);
        this.stickerAdapter = new StickerAdapter(this, this.stickerFiles);
        gridView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 5));
        gridView.setItemAnimator(new DefaultItemAnimator());
        gridView.setAdapter(this.stickerAdapter);
        dialog.show();
        // Copies the window's current attributes and widens them, so the dialog keeps its other
        // settings.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(layoutParams);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // A tapped cell opens the asset at the same index in stickerFiles and adds it to the layer
        // as a sticker.
        gridView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), gridView, new RecyclerItemClickListener.OnItemClickListener() {
            public void onItemClick(View view, int i) {
                InputStream inputStream = null;
                AssetManager assets = EditVideoActivity.this.getAssets();
                try {
                    inputStream = assets.open("sticker/" + EditVideoActivity.this.stickerFiles[i]);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The stream is decoded through a Drawable and cast to BitmapDrawable to get the
                // bitmap.
                EditVideoActivity.this.stickerBitmap = ((BitmapDrawable) Drawable.createFromStream(inputStream, null)).getBitmap();
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                addStickerView(EditVideoActivity.this.stickerBitmap);
                // The new sticker is selected by addStickerView and then cleared here, so it
                // appears without edit controls.
                clearStickerSelection();
                dialog.dismiss();
            }

            public void onLongItemClick(View view, int i) {
            }
        }));
    }

    /**
     * Lets strip pictures be dragged in any direction. Each move swaps adapter items, and the end
     * of a drag rebuilds frames only if a move happened.
     */
    class ItemDragCallback extends ItemTouchHelper.Callback {
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        }

        /**
         * dragStart keeps the lowest index any move touched; dragging from 4 to 2 lowers it to 2.
         * Integer.MAX_VALUE means no move yet.
         */
        public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
            EditVideoActivity.this.reorderAdapter.swapItems(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            MyApplication.dragStart = Math.min(MyApplication.dragStart, Math.min(fromPos, toPos));
        }

        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        /**
         * The end of a drag that moved a picture: the frames are made again, as after arranging.
         */
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            if (MyApplication.dragStart != Integer.MAX_VALUE) {
                EditVideoActivity.this.onActivityResult(103, RESULT_OK, null);
            }
        }

        /**
         * Accepts every target; the actual swap happens in onMoved.
         */
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder2) {
            return true;
        }

        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Drag in every direction; no swipe.
            return ItemTouchHelper.Callback.makeFlag(ItemTouchHelper.ACTION_STATE_DRAG,
                    ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END);
        }
    }

    /**
     * Read from MyApplication, so callers get the shared value.
     */
    public int getDurationValue() {
        return this.myApplication.getDurationValue();
    }

    /**
     * A new theme drops all prepared frames and both Glide caches. Playback restarts with the
     * loader shown until the first frame of the new list is reached.
     */
    public void onThemeChanged() {
        MyApplication.photosChanged = false;
        this.myApplication.photos.clear();
        this.handler.removeCallbacks(this.playbackController);
        this.playbackController.reset();
        // Glide requires memory clearing on the main thread and disk cache clearing off it, so the
        // disk cache is cleared in ClearCacheThread.
        Glide.get(this).clearMemory();
        new ClearCacheThread().start();
        FileUtils.clearCache();
        this.requestManager = Glide.with(this);
        this.loadingView.setVisibility(View.VISIBLE);
        startPlayback();
    }

    /**
     * Runs Glide's disk cache clearing on its own thread.
     */
    class ClearCacheThread extends Thread {
        ClearCacheThread() {
        }
        public void run() {
            Glide.get(EditVideoActivity.this).clearDiskCache();
        }
    }

    /**
     * Confirms leaving: drops the frames, sets photosChanged, cancels notification 1001 and
     * finishes.
     */
    class ExitClickListener implements DialogInterface.OnClickListener {
        ExitClickListener() {
        }
        public void onClick(DialogInterface dialogInterface, int which) {
            EditVideoActivity.this.myApplication.photos.clear();
            MyApplication.photosChanged = true;
            ((NotificationManager) EditVideoActivity.this.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1001);
            EditVideoActivity.this.finish();
        }
    }

    /**
     * With music set, playback starts at once. Otherwise the default song is copied in the
     * background, and CopyMusicThread starts playback when it is done.
     */
    public void startPlayback() {
        if (this.myApplication.hasMusic) {
            this.playbackController.play();
        } else {
            new CopyMusicThread().start();
        }
    }

    /**
     * Created when the activity is constructed, so it already exists when setupRecyclers attaches
     * it in onCreate.
     */
    ItemDragCallback dragCallback = new ItemDragCallback();

    /**
     * Drives the preview. The paused flag decides whether each tick reposts itself, and pause and
     * play fade the play icon in and out and also stop and start the music.
     */
    class PlaybackController implements Runnable {
        /**
         * Only pause and play change it; run checks it to decide whether to keep ticking.
         */
        boolean paused = false;

        PlaybackController() {
        }

        public boolean isPaused() {
            return this.paused;
        }

        /**
         * Sets the flag before stopping the music, so a tick already queued runs once more and
         * then doesn't repost.
         */
        public void pause() {
            this.paused = true;
            EditVideoActivity.this.pauseMusic();
            AlphaAnimation playPauseAlpha = new AlphaAnimation(0.0f, 1.0f);
            playPauseAlpha.setDuration(500);
            playPauseAlpha.setFillAfter(true);
            EditVideoActivity.this.playPauseView.startAnimation(playPauseAlpha);
            playPauseAlpha.setAnimationListener(new ShowAnimationListener());
        }

        /**
         * Besides starting the ticks, the first play while the edit buttons are hidden shows them,
         * ends editing mode and, if ImageService.isRunning is set, starts ImageService again with
         * the current theme.
         */
        public void play() {
            this.paused = false;
            EditVideoActivity.this.resumeMusic();
            // Tick interval is secondsPerImage * 50 ms, so 2 s per image gives a 100 ms tick. A
            // pending tick is dropped first, so only one tick chain runs however often play() is
            // called.
            EditVideoActivity.this.handler.removeCallbacks(EditVideoActivity.this.playbackController);
            EditVideoActivity.this.handler.postDelayed(EditVideoActivity.this.playbackController, Math.round(EditVideoActivity.this.secondsPerImage * 50.0f));
            AlphaAnimation playPauseAlpha = new AlphaAnimation(1.0f, 0.0f);
            playPauseAlpha.setDuration(500);
            playPauseAlpha.setFillAfter(true);
            playPauseAlpha.setAnimationListener(new HideAnimationListener());
            EditVideoActivity.this.playPauseView.startAnimation(playPauseAlpha);
            if (EditVideoActivity.this.editButtons.getVisibility() != View.VISIBLE) {
                EditVideoActivity.this.editButtons.setVisibility(View.VISIBLE);
                EditVideoActivity.this.myApplication.isEditing = false;
                Intent imageService;
                if (ImageService.isRunning) {
                    imageService = new Intent(EditVideoActivity.this.getApplicationContext(), ImageService.class);
                    imageService.putExtra("selected_theme", EditVideoActivity.this.myApplication.getCurrentTheme());
                    EditVideoActivity.this.startService(imageService);
                }
            }
        }

        /**
         * Returns to frame 0 with the track stopped and reloaded. loadMusic releases the stopped
         * player and builds a fresh one, because a stopped MediaPlayer can't be started again
         * without preparing it.
         */
        public void reset() {
            pause();
            EditVideoActivity.this.position = 0;
            if (EditVideoActivity.this.mediaPlayer != null) {
                EditVideoActivity.this.mediaPlayer.stop();
            }
            EditVideoActivity.this.loadMusic();
            EditVideoActivity.this.progressSeekBar.setProgress(EditVideoActivity.this.position);
        }

        /**
         * Shows one frame and reposts itself at the current interval unless paused, so a change to
         * secondsPerImage takes effect on the next tick.
         */
        public void run() {
            EditVideoActivity.this.updatePlayback();
            if (!this.paused) {
                EditVideoActivity.this.handler.postDelayed(EditVideoActivity.this.playbackController, Math.round(EditVideoActivity.this.secondsPerImage * 50.0f));
            }
        }

        /**
         * Fade-out listener: the icon is made visible for the fade and then made invisible when it
         * ends, so it can't be seen or tapped while playing.
         */
        class HideAnimationListener implements Animation.AnimationListener {
            public void onAnimationEnd(Animation animation) {
                playPauseView.setVisibility(View.INVISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
                playPauseView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Fade-in listener: the icon is made visible when the fade starts, and setFillAfter keeps
         * it fully opaque afterwards.
         */
        class ShowAnimationListener implements Animation.AnimationListener {
            public void onAnimationEnd(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
                playPauseView.setVisibility(View.VISIBLE);
            }
        }
    }

    // Copies the default song from raw resources to a temp file and loads it as the music track
    class CopyMusicThread extends Thread {
        /**
         * Created by startPlayback when no music is set; it runs off the main thread because it
         * copies a file and prepares a player.
         */
        CopyMusicThread() {
        }
        /**
         * Runs on the worker thread. Both the success path and a failure end by posting
         * ResumeRunnable, so playback starts in either case.
         */
        public void run() {
            SongInfo songInfo = EditVideoActivity.this.myApplication.song;
            try {
                FileUtils.tempDir.mkdirs();
                File temp = new File(FileUtils.tempDir, "temp.mp3");
                if (temp.exists()) {
                    FileUtils.deleteFile(temp);
                }
                // The raw resource comes from MyApplication.song, and the copy replaces any
                // earlier temp.mp3.
                InputStream inputStream = EditVideoActivity.this.getResources().openRawResource(songInfo.getRawResId());
                FileOutputStream outputStream = new FileOutputStream(temp);
                byte[] buffer = new byte[1024];
                // Copies 1 KB at a time; a read that returns 0 or -1 ends the copy.
                while (true) {
                    int count = inputStream.read(buffer);
                    if (count > 0) {
                        outputStream.write(buffer, 0, count);
                    } else {
                        inputStream.close();
                        outputStream.close();
                        // This player only measures the track. The player used for playback is
                        // built later by loadMusic from the same path.
                        MediaPlayer mediaPlayer = new MediaPlayer();
                        mediaPlayer.setDataSource(temp.getAbsolutePath());
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        MusicItem music = new MusicItem();
                        music.path = temp.getAbsolutePath();
                        mediaPlayer.setOnPreparedListener(new DurationPreparedListener(music));
                        mediaPlayer.prepare();
                        // The new track is stored on MyApplication before the UI thread calls
                        // loadMusic, which reads it from there.
                        EditVideoActivity.this.myApplication.setMusic(music);
                        runOnUiThread(new ResumeRunnable());
                        return;
                    }
                }
            } catch (Exception e) {
            }
            // Reached only after an exception, which is swallowed; the preview starts without a
            // newly copied track.
            EditVideoActivity.this.runOnUiThread(new ResumeRunnable());
        }
        /**
         * Records the track length once prepared, then stops and releases the player.
         */
        class DurationPreparedListener implements MediaPlayer.OnPreparedListener {
            /**
             * The item already stored on MyApplication, so setting its duration here updates the
             * shared music item.
             */
            private final MusicItem music;

            DurationPreparedListener(MusicItem musicItem) {
                this.music = musicItem;
            }

            /**
             * Stops and releases the measuring player after reading its length, so it holds no
             * native resources afterwards.
             */
            public void onPrepared(MediaPlayer mediaPlayer) {
                this.music.duration = mediaPlayer.getDuration();
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        }
        /**
         * Posted to the UI thread because loadMusic and play touch the handler, views and player
         * there.
         */
        class ResumeRunnable implements Runnable {
            ResumeRunnable() {
            }

            public void run() {
                EditVideoActivity.this.loadMusic();
                EditVideoActivity.this.playbackController.play();
            }
        }
    }


}
