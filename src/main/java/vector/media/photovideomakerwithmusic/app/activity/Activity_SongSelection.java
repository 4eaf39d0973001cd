/*
 * Queries the media store for every audio file, sorted by title, and lists the titles. A tap
 * stores the matching MusicItem as the app's music, sets RESULT_OK and closes the screen. songs
 * and titles are filled in the same loop, so a list position indexes both.
 */
package vector.media.photovideomakerwithmusic.app.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import models.MusicItem;
import vector.media.photovideomakerwithmusic.app.R;
import vector.media.photovideomakerwithmusic.app.appmanager.MyApplication;

/**
 * Lists the phone's songs; a tap makes that song the video's music.
 */
public class Activity_SongSelection extends AppCompatActivity {

    private final ArrayList<MusicItem> songs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_selection);
        ArrayList<String> titles = new ArrayList<>();
        // The projection's column order fixes the indexes read below: 0 is the path, 1 the title,
        // 2 the duration in milliseconds.
        String[] projection = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION};
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Audio.Media.TITLE + " ASC");
        // A null cursor leaves both lists empty, and the screen then shows no songs.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MusicItem song = new MusicItem();
                song.path = cursor.getString(0);
                song.duration = cursor.getLong(2);
                songs.add(song);
                titles.add(cursor.getString(1));
            }
            cursor.close();
        }
        ListView list = findViewById(R.id.song_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The song is handed over through the shared application state rather than the
                // result intent, which carries only RESULT_OK.
                MyApplication.getInstance().setMusic(songs.get(position));
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
