/*
 * An Application subclass that keeps the state shared by the screens and services, reached through
 * getInstance once onCreate has stored the instance. It holds the picture selection, the gallery
 * grouped by folder name, and the video's settings: theme, seconds per image, frame overlay,
 * sticker image, music and a progress listener. The add, remove and insert methods raise and lower
 * a PhotoItem's selectedCount as it enters and leaves the selection. isServiceRunning checks
 * whether a given service class is among the running services.
 */
package vector.media.photovideomakerwithmusic.app.appmanager;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;

import model.PhotoItem;
import model.VideoTheme;
import models.MusicItem;
import songs.SongInfo;
import vector.media.photovideomakerwithmusic.app.R;
import vector.media.photovideomakerwithmusic.app.util.FileUtils;
import vector.media.photovideomakerwithmusic.app.util.ProgressListener;

/**
 * The app's state shared by its screens and services: the gallery's folders, the selected images,
 * the preview's frames and the video's settings.
 */
public class MyApplication extends Application {
    /**
     * The video's size; it is square.
     */
    public static int VIDEO_WIDTH = 480;
    public static int VIDEO_HEIGHT = 480;
    public static ArrayList<PhotoItem> selectedImageList;
    public static boolean photosChanged = false;
    public static int dragStart = Integer.MAX_VALUE;
    private static MyApplication instance;

    /**
     * The prepared frame files of the preview, in play order.
     */
    public final ArrayList<String> photos = new ArrayList<>();
    /**
     * Starts as the first enum constant.
     */
    public VideoTheme selectedTheme = VideoTheme.values()[0];
    public boolean hasMusic = false;
    public boolean isEditing = false;
    public boolean imagesChanged = false;
    /**
     * A song from res/raw is the default.
     */
    public SongInfo song = new SongInfo(R.raw.default_song);

    /**
     * getSelectedImages and getPhotos both return this list itself, so callers change it directly.
     */
    private final ArrayList<PhotoItem> selectedImages = new ArrayList<>();
    /**
     * Keyed by the folder's display name, so two folders with the same name share one list.
     */
    private final HashMap<String, ArrayList<PhotoItem>> folders = new HashMap<>();
    private String selectedFolder;
    private String currentTheme = selectedTheme.toString();
    private float secondsPerImage = 2;
    private int frame = -1;
    private String stickerPath;
    private MusicItem music;
    private ProgressListener progressListener;

    /**
     * Null until onCreate has run.
     */
    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FileUtils.init(this);
    }

    public ArrayList<PhotoItem> getSelectedImages() {
        return selectedImages;
    }

    /**
     * The chosen photos of the video; the same list as getSelectedImages.
     */
    public ArrayList<PhotoItem> getPhotos() {
        return selectedImages;
    }

    public void addSelectedImage(PhotoItem item) {
        selectedImages.add(item);
        // Counting lets one picture appear more than once; adding it twice gives selectedCount 2.
        item.selectedCount++;
    }

    public void removeSelectedImage(int index) {
        // remove returns the item that left, and its count drops. An index outside the list throws
        // IndexOutOfBoundsException.
        selectedImages.remove(index).selectedCount--;
    }

    /**
     * The edited copy takes the place of the image at index.
     */
    public void insertImage(PhotoItem item, int index) {
        // set returns the replaced item, whose count drops while the new item's count rises. The
        // list length stays the same.
        selectedImages.set(index, item).selectedCount--;
        item.selectedCount++;
    }

    /**
     * Reads every image of the media store anew, newest first, grouped by folder name.
     */
    public void prepareGallery() {
        // Cleared first, so reading again does not duplicate items.
        folders.clear();
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        // A null cursor leaves the map empty.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            PhotoItem item = new PhotoItem();
            item.imagePath = cursor.getString(0);
            item.bucketId = cursor.getString(1);
            item.folderName = cursor.getString(2);
            // The first image of a folder creates its list and later ones append, so each folder
            // keeps the newest-first order.
            ArrayList<PhotoItem> images = folders.get(item.folderName);
            if (images == null) {
                images = new ArrayList<>();
                folders.put(item.folderName, images);
            }
            images.add(item);
        }
        cursor.close();
    }

    public HashMap<String, ArrayList<PhotoItem>> getAllFolders() {
        return folders;
    }

    public ArrayList<PhotoItem> getImagesByFolder(String folderName) {
        ArrayList<PhotoItem> images = folders.get(folderName);
        // An unknown folder gives a new empty list rather than null. Adding to that list leaves
        // the map unchanged.
        return images == null ? new ArrayList<PhotoItem>() : images;
    }

    public void setSelectedFolder(String folderName) {
        this.selectedFolder = folderName;
    }

    public String getSelectedFolder() {
        return selectedFolder;
    }

    public void setCurrentTheme(String theme) {
        this.currentTheme = theme;
    }

    public String getCurrentTheme() {
        return currentTheme;
    }

    public float getSecondsPerImage() {
        return secondsPerImage;
    }

    public void setSecondsPerImage(float secondsPerImage) {
        this.secondsPerImage = secondsPerImage;
    }

    public int getDurationValue() {
        // Rounds half up: 2.5 seconds gives 3 and 2.4 gives 2.
        return Math.round(secondsPerImage);
    }

    /**
     * The frame overlay's drawable, -1 for none.
     */
    public void setFrame(int frame) {
        this.frame = frame;
    }

    public int getFrame() {
        return frame;
    }

    /**
     * The image of the stickers and texts that the video carries on every frame.
     */
    public void addSticker(String path) {
        this.stickerPath = path;
    }

    public String getSticker() {
        return stickerPath;
    }

    public MusicItem getMusic() {
        return music;
    }

    public void setMusic(MusicItem music) {
        this.music = music;
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }

    public static boolean isServiceRunning(Context context, Class<?> service) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service. A match needs the service's full class
        // name.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
