package vector.media.photovideomakerwithmusic.app.util;

import android.content.Context;

import java.io.File;

/**
 * The app's folders, under its own external files folder.
 */
public class FileUtils {
    public static File appDir;
    /**
     * The chosen frame overlay, at the video's size.
     */
    public static File FRAME_FILE;
    public static File stickerDir;
    public static File tempDir;
    /**
     * The preview's frames, one folder for each theme.
     */
    public static File framesDir;
    /**
     * The finished videos.
     */
    public static File videoDir;

    public static void init(Context context) {
        File root = context.getExternalFilesDir(null);
        appDir = root != null ? root : context.getFilesDir();
        FRAME_FILE = new File(appDir, "frame.png");
        stickerDir = new File(appDir, "sticker");
        tempDir = new File(appDir, "temp");
        framesDir = new File(appDir, "frames");
        videoDir = new File(appDir, "videos");
    }

    public static File getThemeDir(String theme) {
        File dir = new File(framesDir, theme);
        dir.mkdirs();
        return dir;
    }

    /**
     * Deletes the file, or the folder with all it holds.
     */
    public static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /**
     * Deletes every prepared frame.
     */
    public static void clearCache() {
        deleteFile(framesDir);
    }

    /**
     * Deletes the frames prepared for the theme.
     */
    public static void processTheme(String theme) {
        deleteFile(new File(framesDir, theme));
    }
}
