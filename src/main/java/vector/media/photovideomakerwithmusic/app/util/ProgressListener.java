package vector.media.photovideomakerwithmusic.app.util;

/**
 * What ImageService and VideoService report, on the main thread.
 */
public interface ProgressListener {
    void onImageProgressUpdate(float percent);

    void onVideoProgressUpdate(float percent);

    void onProgressFinish(String path);
}
