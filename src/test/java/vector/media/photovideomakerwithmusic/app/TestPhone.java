package vector.media.photovideomakerwithmusic.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import phone.MediaStoreProvider;

/**
 * The phone the tests run the app on: pictures and songs in a folder served by the media-store
 * stand-in, the songs known to the media player, and the services that the app starts run.
 */
public final class TestPhone {
    /**
     * The colours of the pictures, in the order they are made.
     */
    public static final int[] COLOURS = {0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0xFF00FF, 0x00FFFF};

    private TestPhone() {
    }

    /**
     * Serves folder Camera with `camera` pictures, Holiday with `holiday` pictures (the colours in
     * order, newest first) and songs Alpha and Beta.
     */
    public static File serve(int camera, int holiday) throws IOException {
        File root = Files.createTempDirectory("phone").toFile();
        int colour = 0;
        for (String[] folder : new String[][]{{"Camera", String.valueOf(camera)}, {"Holiday", String.valueOf(holiday)}}) {
            File dir = new File(root, folder[0]);
            dir.mkdirs();
            for (int i = 0; i < Integer.parseInt(folder[1]); i++) {
                BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < 320; x++) {
                    for (int y = 0; y < 240; y++) {
                        image.setRGB(x, y, COLOURS[colour]);
                    }
                }
                File file = new File(dir, "picture" + colour++ + ".png");
                ImageIO.write(image, "png", file);
                file.setLastModified(1_000_000_000_000L - colour * 1000L);
            }
        }
        File music = new File(root, "Music");
        music.mkdirs();
        for (String title : new String[]{"Alpha", "Beta"}) {
            try (InputStream song = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.default_song)) {
                Files.copy(song, new File(music, title + ".mp3").toPath());
            }
        }
        MediaStoreProvider.folder = root;
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(TestPhone::playerInfo);
        return root;
    }

    /**
     * The phone's player stand-in: a song's length read from its file.
     */
    private static ShadowMediaPlayer.MediaInfo playerInfo(DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            String path = (String) field.get(source);
            return new ShadowMediaPlayer.MediaInfo((int) MediaStoreProvider.durationOf(new File(path)), 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the services that the app started, as the phone would, until their work is done.
     */
    @SuppressWarnings("unchecked")
    public static void runServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
        }
        idle();
        waitFor(() -> !vector.media.photovideomakerwithmusic.app.services.ImageService.isRunning);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper until the condition holds, for at most a minute.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            idle();
        }
    }
}
