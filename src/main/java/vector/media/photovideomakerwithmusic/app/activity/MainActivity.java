/*
 * Lists the video files of the app's video folder, newest first, and lets each be opened in
 * ShareActivity, shared through a chooser, or deleted. onResume rebuilds the list, so videos made
 * or removed on other screens show up on return. The adapter holds this same ArrayList, so
 * clearing it, refilling it and notifying is enough to update the screen. onCreate also requests
 * media read permissions and wires the new video button.
 */
package vector.media.photovideomakerwithmusic.app.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import adapters.CreationAdapter;
import vector.media.photovideomakerwithmusic.app.R;
import vector.media.photovideomakerwithmusic.app.appmanager.MyApplication;
import vector.media.photovideomakerwithmusic.app.util.FileUtils;

/**
 * The start screen: the saved videos, newest first, and the button that starts a new one.
 */
public class MainActivity extends AppCompatActivity implements CreationAdapter.ItemActionListener {

    private final ArrayList<String> videos = new ArrayList<>();
    private CreationAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // the videos are handed to other apps as file:// URIs, as ShareActivity does
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        RecyclerView list = findViewById(R.id.creation_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CreationAdapter(this, this, videos);
        list.setAdapter(adapter);
        findViewById(R.id.new_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // a new video starts with nothing selected
                MyApplication.getInstance().getSelectedImages().clear();
                startActivity(new Intent(MainActivity.this, Gallery_Activity.class));
            }
        });
        // From API level 33, reading is granted per media type, here images and audio; older
        // levels use the single storage permission.
        String[] permissions = Build.VERSION.SDK_INT >= 33
                ? new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO}
                : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        ActivityCompat.requestPermissions(this, permissions, 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the way back from the share screen ends here
        ShareState.returnedFromShare = false;
        videos.clear();
        // listFiles gives null when the folder is missing or cannot be read, which leaves the list
        // empty.
        File[] files = FileUtils.videoDir.listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // Comparing b before a sorts by modification time, descending. A file changed
                    // at 2000 ms comes before one changed at 1000 ms.
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File file : files) {
                videos.add(file.getAbsolutePath());
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onImageClick(int pos) {
        // The chosen video's path travels in EXTRA_TEXT.
        startActivity(new Intent(this, ShareActivity.class).putExtra(Intent.EXTRA_TEXT, videos.get(pos)));
    }

    @Override
    public void onShareClick(int pos) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("video/mp4");
        send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videos.get(pos))));
        startActivity(Intent.createChooser(send, getString(R.string.share)));
    }

    @Override
    public void onDeleteClick(int pos) {
        // Removes the path from the list and deletes the file it names. Later positions shift down
        // by one, and the full notify redraws them.
        FileUtils.deleteFile(new File(videos.remove(pos)));
        adapter.notifyDataSetChanged();
    }
}
