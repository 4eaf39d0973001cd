package vector.media.photovideomakerwithmusic.app.activity;

/**
 * Set when the user leaves the share screen, so the screen below knows where it was reached from.
 */
public class ShareState {
    public static boolean returnedFromShare = false;
}
