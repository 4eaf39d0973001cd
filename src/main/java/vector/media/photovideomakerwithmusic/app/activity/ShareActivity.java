/*
 * Screen that plays a finished video, given as a file path in EXTRA_TEXT, and offers ways to share
 * it. initViews wires the views and starts playback at once through playVideo. progressUpdater
 * then polls the player every 100 ms to move the seek bar and update the time labels. A drag on
 * the seek bar stops the polling, seeks when released and starts polling again. The full-screen
 * button passes the file URI to an outside viewer, while onClick builds one ACTION_SEND intent and
 * aims it at a given app package or a chooser. Leaving by back or home sets
 * ShareState.returnedFromShare and RESULT_OK.
 */
package vector.media.photovideomakerwithmusic.app.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import java.io.File;
import java.lang.reflect.Method;

import utils.TimeUtils;
import vector.media.photovideomakerwithmusic.app.R;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView fullScreenButton;
    private SeekBar progressSeekBar;

    private TextView videoNameView, videoSizeView, currentTimeView, endTimeView;
    private ImageView playPauseButton, shareButton, homeButton, moreButton, facebookButton, instaButton, whatsappButton;
    private Uri videoUri;
    private String videoPath;
    /**
     * Only ever 0 here, so the one seek done by togglePlayPause goes to the start.
     */
    private int seekPosition = 0;
    /**
     * Makes togglePlayPause's seek happen on the first resume only.
     */
    private boolean firstPlay = true;
    /**
     * Read once from the file and kept; 0 means not read yet.
     */
    private long videoFileSize;
    public VideoView videoView;
    private final Handler progressHandler = new Handler();

    /**
     * Reposts itself every 100 ms, so it runs until removed from progressHandler, at the latest in
     * onDestroy. The max is reset on each tick because VideoView reports a real duration only once
     * the video is prepared.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            progressSeekBar.setProgress(videoView.getCurrentPosition());
            progressSeekBar.setMax(videoView.getDuration());
            // TimeUtils takes the milliseconds as a string.
            currentTimeView.setText(TimeUtils.formatMillis(progressSeekBar.getProgress() + ""));
            endTimeView.setText(TimeUtils.formatMillis(videoView.getDuration() + ""));
            ShareActivity.this.progressHandler.postDelayed(this, 100);
        }
    };

    private void initViews() {

        videoView = findViewById(R.id.simpleVideoView);
        videoNameView = findViewById(R.id.text_video_name);
        videoSizeView = findViewById(R.id.text_video_size);
        currentTimeView = findViewById(R.id.current_time);
        endTimeView = findViewById(R.id.end_time);
        playPauseButton = findViewById(R.id.play_pause);
        progressSeekBar = findViewById(R.id.preview_seekbar);
        // A bare file path; Uri.parse keeps it as the URI's path, which playVideo and the later
        // File calls use.
        videoPath = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        shareButton = findViewById(R.id.iv_Share);

        fullScreenButton = findViewById(R.id.full_screen);

        playVideo(Uri.parse(videoPath));

        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops polling during a drag so the updater does not move the thumb under the
                // user's finger.
                progressHandler.removeCallbacks(progressUpdater);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Removing again before rescheduling keeps at most one pending update from this
                // listener.
                progressHandler.removeCallbacks(progressUpdater);
                videoView.seekTo(progressSeekBar.getProgress());
                scheduleProgressUpdate();
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
            }
        });

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayPause();

            }
        });

        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // allow handing a file:// URI to the external player
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        // The method is looked up by reflection; if the lookup or the call fails,
                        // the trace is printed and the viewer is still started.
                        Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                        m.invoke(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.fromFile(new File(videoPath));
                intent.setDataAndType(uri, "video/*");
                startActivity(intent);

            }
        });

        // The name is the text after the last slash; "..." is always added to it.
        String videoName = videoPath.substring(videoPath.lastIndexOf("/") + 1);
        videoNameView.setText(videoName + "...");

        // Integer division is used at both steps: 5,500,000 bytes gives 5371 KB, which is over
        // 1024, so 5 MB is shown; exactly 1024 KB still shows "1024KB".
        int fileSize = (int) (new File(videoPath).length() / 1024);
        if (fileSize > 1024) {
            videoSizeView.setText(fileSize / 1024 + "MB");
        } else {
            videoSizeView.setText(fileSize + "KB");
        }

        homeButton = findViewById(R.id.txtHome);
        homeButton.setOnClickListener(this);
        // Glide takes a frame of the local video file as the share button's image.
        Glide.with(ShareActivity.this).load(videoPath).into(shareButton);
        moreButton = findViewById(R.id.ivMore);
        moreButton.setOnClickListener(this);
        facebookButton = findViewById(R.id.ivFacebook);
        facebookButton.setOnClickListener(this);
        instaButton = findViewById(R.id.ivInsta);
        instaButton.setOnClickListener(this);
        whatsappButton = findViewById(R.id.ivWhatsapp);
        whatsappButton.setOnClickListener(this);
    }

    /**
     * Because playVideo has already started playback, the first tap pauses; the next tap seeks
     * once to seekPosition (0) and resumes from there.
     */
    private void togglePlayPause() {
        if (videoView.isPlaying()) {
            videoView.pause();
            playPauseButton.setImageResource(R.drawable.play);
        } else {
            if (firstPlay) {
                firstPlay = false;
                videoView.seekTo(seekPosition);
            }
            playPauseButton.setImageResource(R.drawable.pause);
            startPlayback();
        }
    }

    private void startPlayback() {
        videoView.start();
        scheduleProgressUpdate();
        playPauseButton.setImageResource(R.drawable.pause);
    }

    /**
     * Posts the updater once after 100 ms; after that it posts itself again on every run.
     */
    private void scheduleProgressUpdate() {
        progressHandler.postDelayed(progressUpdater, 100);
    }

    public void playVideo(Uri uri) {
        videoUri = uri;
        // A missing file has length 0, so the size is read again on the next call.
        if (videoFileSize == 0) {
            videoFileSize = new File(videoUri.getPath()).length();
        }

        videoView.setVideoURI(videoUri);
        videoView.requestFocus();
        startPlayback();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_activity_share);

        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        initViews();
    }

    @Override
    protected void onDestroy() {
        // Removes the polling chain so that it does not touch views after the screen is gone.
        progressHandler.removeCallbacks(progressUpdater);
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        // Records in the shared ShareState that the user came back from this screen, and reports
        // RESULT_OK to the calling screen.
        ShareState.returnedFromShare = true;
        setResult(RESULT_OK);
        finish();
    }

    public void onClick(View view) {
        // One intent, carrying the file URI and a line of text with the app's name and store
        // listing, is built for every button; the home button ignores it.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + " Create By : https://play.google.com/store/apps/details?id=" + getPackageName());
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(this.videoPath)));
        switch (view.getId()) {
            case R.id.ivFacebook:
                try {
                    // Aiming at one package makes startActivity throw when that app is missing;
                    // the catch shows a toast instead of letting the screen crash.
                    intent.setPackage("com.facebook.katana");
                    startActivity(intent);
                    return;
                } catch (Exception e) {
                    Toast.makeText(ShareActivity.this, "Facebook doesn't installed", Toast.LENGTH_LONG).show();
                    return;
                }
            case R.id.ivInsta:
                try {
                    intent.setPackage("com.instagram.android");
                    startActivity(intent);
                    return;
                } catch (Exception e) {
                    Toast.makeText(ShareActivity.this, "Instagram doesn't installed", Toast.LENGTH_LONG).show();
                    return;
                }
            case R.id.ivMore:
                // The chooser lists every installed app that accepts a video send.
                startActivity(Intent.createChooser(intent, "Share Image using"));
                return;
            case R.id.ivWhatsapp:
                try {
                    intent.setPackage("com.whatsapp");
                    startActivity(intent);
                    return;
                } catch (Exception e) {
                    Toast.makeText(ShareActivity.this, "WhatsApp doesn't installed", Toast.LENGTH_LONG).show();
                    return;
                }
            case R.id.txtHome:
                onBackPressed();
                return;
            default:
                return;
        }
    }
}
