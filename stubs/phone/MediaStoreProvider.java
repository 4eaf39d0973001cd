/*
 * Stand-in for the phone's media store (the "media" content provider), for running the app under
 * Robolectric: it lists the pictures and songs of a folder on this machine, each subfolder being a
 * bucket, with the columns that the app reads, and answers the selection, its arguments and the
 * sort order through an in-memory SQLite table. The tests and the README's start command register
 * it with the folder they name.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Packet;
import org.jcodec.containers.mp3.MPEGAudioDemuxer;

import java.io.File;
import java.io.IOException;

public class MediaStoreProvider extends ContentProvider {
    /**
     * The folder served as the phone's storage.
     */
    public static File folder;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        boolean audio = uri.getPath().contains("/audio/");
        SQLiteDatabase db = SQLiteDatabase.create(null);
        if (audio) {
            db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, duration INTEGER)");
        } else {
            db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id TEXT, bucket_display_name TEXT, datetaken INTEGER)");
        }
        add(db, folder, audio);
        return db.query("media", projection, selection, selectionArgs, null, null, sortOrder);
    }

    private void add(SQLiteDatabase db, File dir, boolean audio) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            ContentValues row = new ContentValues();
            row.put("_data", file.getAbsolutePath());
            if (file.isDirectory()) {
                add(db, file, audio);
                continue;
            } else if (audio && name.endsWith(".mp3")) {
                row.put("title", file.getName().substring(0, name.lastIndexOf('.')));
                row.put("duration", durationOf(file));
            } else if (!audio && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                row.put("bucket_id", String.valueOf(dir.getAbsolutePath().hashCode()));
                row.put("bucket_display_name", dir.getName());
                row.put("datetaken", file.lastModified());
            } else {
                continue;
            }
            db.insert("media", null, row);
        }
    }

    /**
     * The length of an MP3 file in milliseconds, the sum of its frames.
     */
    public static long durationOf(File mp3) {
        try (MPEGAudioDemuxer demuxer = new MPEGAudioDemuxer(NIOUtils.readableChannel(mp3))) {
            double seconds = 0;
            for (Packet packet = demuxer.nextFrame(); packet != null; packet = demuxer.nextFrame()) {
                seconds += packet.getDurationD();
            }
            return Math.round(seconds * 1000);
        } catch (IOException e) {
            return 0;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
