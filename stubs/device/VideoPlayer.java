package device;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVideoView;

/**
 * Stand-in for the device's video player behind VideoView: after setVideoPath it reads the file's
 * duration with ffprobe and then reports the video prepared, as a device does; while it plays, its
 * position moves on with the clock, up to the duration.
 */
@Implements(VideoView.class)
public class VideoPlayer extends ShadowVideoView {

    private int position;
    /** The clock's time when playback last started or sought, or -1 while not playing. */
    private long playedSince = -1;

    @Implementation
    @Override
    protected void setVideoPath(String path) {
        super.setVideoPath(path);
        setDuration(Integer.parseInt(MediaDecoder.probe(path, MediaMetadataRetriever.METADATA_KEY_DURATION)));
        // The listener gets a new MediaPlayer with no video set, unlike VideoView, which passes
        // the player it prepared for the path.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (getOnPreparedListener() != null) {
                    getOnPreparedListener().onPrepared(new MediaPlayer());
                }
            }
        });
    }

    @Implementation
    @Override
    protected void start() {
        super.start();
        if (playedSince < 0) {
            playedSince = SystemClock.uptimeMillis();
        }
    }

    @Implementation
    @Override
    protected void pause() {
        position = getCurrentPosition();
        playedSince = -1;
        super.pause();
    }

    @Implementation
    @Override
    protected void seekTo(int msec) {
        super.seekTo(msec);
        position = msec;
        if (playedSince >= 0) {
            playedSince = SystemClock.uptimeMillis();
        }
    }

    @Implementation
    @Override
    protected int getCurrentPosition() {
        return playedSince < 0 ? position : (int) Math.min(getDuration(), position + SystemClock.uptimeMillis() - playedSince);
    }
}
