package songs;

/**
 * A song bundled in res/raw.
 */
public class SongInfo {
    private final int rawResId;

    public SongInfo(int rawResId) {
        this.rawResId = rawResId;
    }

    public int getRawResId() {
        return rawResId;
    }
}
