/*
 * Renders the preview's frames on a worker thread from a snapshot of the selected images' paths,
 * with the theme from the start intent or else the app's. The worker field marks the current run:
 * a new start or onDestroy replaces it, and the old thread's loops and posted callbacks then stop
 * or do nothing. Each frame's path and progress are posted to the main thread, and a final post
 * ends the service if the run is still current.
 */
package vector.media.photovideomakerwithmusic.app.services;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import model.PhotoItem;
import model.VideoTheme;
import vector.media.photovideomakerwithmusic.app.appmanager.MyApplication;
import vector.media.photovideomakerwithmusic.app.util.FileUtils;
import vector.media.photovideomakerwithmusic.app.util.ProgressListener;

/**
 * Makes the preview's frames: for each pair of consecutive selected images, FRAMES_PER_IMAGE
 * frames that hold the first image, then carry it into the next by the theme's transition. Each
 * frame is written as a JPEG into the theme's folder and its path appended to
 * MyApplication.photos as soon as it is written.
 */
public class ImageService extends Service {
    public static final int FRAMES_PER_IMAGE = 30;
    /**
     * Set on each start and cleared when the current run finishes or the service is destroyed.
     */
    public static volatile boolean isRunning = false;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile Thread worker;
    /**
     * Counts the runs from the clock, so that no run writes the file names of an earlier one, of
     * this start or another, which the image loader would serve from its cache.
     */
    private static long runs = System.currentTimeMillis();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final MyApplication app = MyApplication.getInstance();
        String themeName = intent == null ? null : intent.getStringExtra("selected_theme");
        final VideoTheme theme = themeName == null ? app.selectedTheme : VideoTheme.valueOf(themeName);
        // The paths are copied now, so changes to the selection while the worker runs do not reach
        // this run.
        final ArrayList<String> images = new ArrayList<>();
        for (PhotoItem item : app.getSelectedImages()) {
            images.add(item.imagePath);
        }
        app.photos.clear();
        isRunning = true;
        // If runs held 41, this run gets the prefix run42_, so its third frame is
        // run42_frame_00002.jpg.
        final String run = "run" + (++runs) + "_";
        worker = new Thread() {
            @Override
            public void run() {
                makeFrames(this, theme, images, run);
            }
        };
        worker.start();
        return START_NOT_STICKY;
    }

    private void makeFrames(final Thread thread, VideoTheme theme, ArrayList<String> images, String run) {
        File dir = FileUtils.getThemeDir(theme.toString());
        File[] old = dir.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        // Frames come only from pairs of images, so four images give 3 × 30 = 90 frames, and a
        // single image gives none.
        int total = (images.size() - 1) * FRAMES_PER_IMAGE;
        // One frame bitmap and canvas are reused for every frame, each cleared to black before the
        // theme draws on it.
        Bitmap frame = Bitmap.createBitmap(MyApplication.VIDEO_WIDTH, MyApplication.VIDEO_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        Bitmap from = images.isEmpty() ? null : fitted(images.get(0));
        // Both loops also stop as soon as worker no longer names this thread, leaving the frames
        // written so far.
        for (int i = 1; i < images.size() && worker == thread; i++) {
            Bitmap to = fitted(images.get(i));
            for (int j = 0; j < FRAMES_PER_IMAGE && worker == thread; j++) {
                // the first half holds the image, the second carries it into the next one
                float progress = Math.max(0f, (j - (FRAMES_PER_IMAGE / 2 - 1)) / (float) (FRAMES_PER_IMAGE / 2));
                canvas.drawColor(Color.BLACK);
                theme.draw(canvas, from, to, progress);
                int index = (i - 1) * FRAMES_PER_IMAGE + j;
                final File file = new File(dir, String.format(Locale.US, "%sframe_%05d.jpg", run, index));
                try (FileOutputStream out = new FileOutputStream(file)) {
                    frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Of 90 frames, index 44 is the 45th and reports 50 percent.
                final float percent = (index + 1) * 100f / total;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (worker != thread) {
                            return;
                        }
                        MyApplication.getInstance().photos.add(file.getAbsolutePath());
                        ProgressListener listener = MyApplication.getInstance().getProgressListener();
                        if (listener != null) {
                            listener.onImageProgressUpdate(percent);
                        }
                    }
                });
            }
            from = to;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only the current run clears isRunning and stops the service, so a replaced run
                // cannot end a newer one.
                if (worker == thread) {
                    isRunning = false;
                    stopSelf();
                }
            }
        });
    }

    /**
     * The image scaled to fit the video's size and centred on black.
     */
    static Bitmap fitted(String path) {
        int width = MyApplication.VIDEO_WIDTH, height = MyApplication.VIDEO_HEIGHT;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // inSampleSize keeps doubling while one more halving would still cover the video in both
        // directions. For a 640 × 480 video and a 4000 × 3000 photo, 4 passes and 8 would give 500
        // wide, so the photo decodes at 1000 × 750.
        while (bounds.outWidth / (options.inSampleSize * 2) >= width && bounds.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        Bitmap image = BitmapFactory.decodeFile(path, options);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.BLACK);
        if (image != null) {
            // The smaller of the two ratios fits the whole image inside the frame, centred; 1000 ×
            // 750 scales by 0.64 to exactly 640 × 480. A file that cannot be decoded leaves a
            // plain black frame.
            float scale = Math.min(width / (float) image.getWidth(), height / (float) image.getHeight());
            float w = image.getWidth() * scale, h = image.getHeight() * scale;
            canvas.drawBitmap(image, null, new RectF((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2), null);
        }
        return result;
    }

    @Override
    public void onDestroy() {
        worker = null;
        isRunning = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
