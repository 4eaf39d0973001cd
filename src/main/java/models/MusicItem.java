package models;

/**
 * The song that plays under the video: its file and its length in milliseconds.
 */
public class MusicItem {
    public String path;
    public long duration;
}
