/*
 * Encodes a snapshot of the frame paths ImageService produced into a new MP4 on a worker thread.
 * Each frame is composed on one reused canvas with the optional overlay and sticker, turned into
 * RGB bytes, then YUV, encoded with H.264 and added with timestamps set by the seconds per image.
 * The song's MP3 frames follow in a second track. Then, on the main thread, the file is scanned,
 * the listener gets its path and the service stops.
 */
package vector.media.photovideomakerwithmusic.app.services;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp3.MPEGAudioDemuxer;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.jcodec.scale.ColorUtil;
import org.jcodec.scale.Transform;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import models.MusicItem;
import vector.media.photovideomakerwithmusic.app.appmanager.MyApplication;
import vector.media.photovideomakerwithmusic.app.util.FileUtils;
import vector.media.photovideomakerwithmusic.app.util.ProgressListener;

/**
 * Encodes the prepared frames, with the frame overlay and the sticker layer drawn on each, into an
 * H.264 MP4 whose audio is the chosen song cut to the video's length.
 */
public class VideoService extends Service {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final MyApplication app = MyApplication.getInstance();
        // Copied so that frames added to app.photos during encoding do not change this video.
        final ArrayList<String> frames = new ArrayList<>(app.photos);
        FileUtils.videoDir.mkdirs();
        final File video = new File(FileUtils.videoDir, "video_" + System.currentTimeMillis() + ".mp4");
        new Thread() {
            @Override
            public void run() {
                try {
                    encode(app, frames, video);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The finish is reported with the path whether or not encode threw.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MediaScannerConnection.scanFile(VideoService.this, new String[]{video.getAbsolutePath()}, new String[]{"video/mp4"}, null);
                        ProgressListener listener = app.getProgressListener();
                        if (listener != null) {
                            listener.onProgressFinish(video.getAbsolutePath());
                        }
                        stopSelf();
                    }
                });
            }
        }.start();
        return START_NOT_STICKY;
    }

    private void encode(MyApplication app, ArrayList<String> frames, File video) throws IOException {
        int width = MyApplication.VIDEO_WIDTH, height = MyApplication.VIDEO_HEIGHT;
        Rect bounds = new Rect(0, 0, width, height);
        // The overlay is used only when getFrame() is not -1, and the sticker only when a sticker
        // path is set. Either stays null if its file cannot be decoded.
        Bitmap frameOverlay = app.getFrame() == -1 ? null : BitmapFactory.decodeFile(FileUtils.FRAME_FILE.getAbsolutePath());
        Bitmap sticker = app.getSticker() == null ? null : BitmapFactory.decodeFile(app.getSticker());
        // each frame lasts secondsPerImage / 30 s, so an image's 30 frames last secondsPerImage
        int timescale = ImageService.FRAMES_PER_IMAGE * 1000;
        // With 2 seconds per image, frameDuration is 2000 of the 30000 units in a second, which is
        // 1/15 s a frame, and 90 frames make a length of 90 × 2000 / 30000 = 6 s.
        int frameDuration = Math.round(app.getSecondsPerImage() * 1000);
        double length = frames.size() * (double) frameDuration / timescale;

        FileChannelWrapper out = NIOUtils.writableChannel(video);
        try {
            MP4Muxer muxer = MP4Muxer.createMP4MuxerToChannel(out);
            MuxerTrack videoTrack = muxer.addVideoTrack(Codec.H264,
                    VideoCodecMeta.createSimpleVideoCodecMeta(new Size(width, height), ColorSpace.YUV420J));
            H264Encoder encoder = H264Encoder.createH264Encoder();
            Transform toYuv = ColorUtil.getTransform(ColorSpace.RGB, ColorSpace.YUV420J);
            Picture rgb = Picture.create(width, height, ColorSpace.RGB);
            Picture yuv = Picture.create(width, height, ColorSpace.YUV420J);
            Bitmap canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The canvas is not cleared between frames, so a frame file that fails to decode
            // leaves the previous picture under the overlay and sticker.
            Canvas canvas = new Canvas(canvasBitmap);
            int[] pixels = new int[width * height];
            for (int i = 0; i < frames.size(); i++) {
                Bitmap frame = BitmapFactory.decodeFile(frames.get(i));
                if (frame != null) {
                    // Layers go frame, then overlay, then sticker on top, each stretched to the
                    // full video bounds.
                    canvas.drawBitmap(frame, null, bounds, null);
                }
                if (frameOverlay != null) {
                    canvas.drawBitmap(frameOverlay, null, bounds, null);
                }
                if (sticker != null) {
                    canvas.drawBitmap(sticker, null, bounds, null);
                }
                // Android packs each pixel as ARGB in an int. The loop drops alpha and writes red,
                // green and blue bytes in turn, each minus 128, so pure red 0xFFFF0000 becomes
                // 127, -128, -128.
                canvasBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                byte[] data = rgb.getPlaneData(0);
                for (int p = 0, d = 0; p < pixels.length; p++) {
                    data[d++] = (byte) (((pixels[p] >> 16) & 0xff) - 128);
                    data[d++] = (byte) (((pixels[p] >> 8) & 0xff) - 128);
                    data[d++] = (byte) ((pixels[p] & 0xff) - 128);
                }
                toYuv.transform(rgb, yuv);
                VideoEncoder.EncodedFrame encoded = encoder.encodeFrame(yuv, ByteBuffer.allocate(encoder.estimateBufferSize(yuv)));
                // Frame i starts at i × frameDuration: with 2000 units, frame 3 starts at
                // 6000/30000 = 0.2 s. Its key or inter type is taken from what the encoder
                // produced.
                videoTrack.addFrame(Packet.createPacket(encoded.getData(), (long) i * frameDuration, timescale, frameDuration, i,
                        encoded.isKeyFrame() ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
                final float percent = (i + 1) * 100f / frames.size();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ProgressListener listener = MyApplication.getInstance().getProgressListener();
                        if (listener != null) {
                            listener.onVideoProgressUpdate(percent);
                        }
                    }
                });
            }
            MusicItem music = app.getMusic();
            // The audio track is added only when a song is chosen and its path is an existing
            // file.
            if (music != null && new File(music.path).isFile()) {
                addMusic(muxer, new File(music.path), length);
            }
            // finish writes the container's header after both tracks are complete; the finally
            // closes the channel even when encoding fails.
            muxer.finish();
        } finally {
            out.close();
        }
    }

    /**
     * Copies the MP3's frames, as they are, while they start before the video's end.
     */
    private void addMusic(MP4Muxer muxer, File song, double length) throws IOException {
        try (MPEGAudioDemuxer demuxer = new MPEGAudioDemuxer(NIOUtils.readableChannel(song))) {
            MuxerTrack audioTrack = muxer.addCompressedAudioTrack(Codec.MP3, demuxer.getMeta().getAudioCodecMeta().getFormat());
            // Each packet's start time in seconds is compared with the video's length. One
            // starting at 5.99 s in a 6 s video is kept whole and may run past the end, and the
            // first one starting at 6 s or later ends the copy.
            for (Packet packet = demuxer.nextFrame(); packet != null && packet.getPtsD() < length; packet = demuxer.nextFrame()) {
                audioTrack.addFrame(packet);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
