package device;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the device's media decoder behind MediaMetadataRetriever: reads the real file with
 * Debian's ffprobe (width, height, duration) and ffmpeg (a frame at the asked time, as a PNG).
 */
@Implements(MediaMetadataRetriever.class)
public class MediaDecoder {

    private String path;

    @Implementation
    protected void setDataSource(String path) {
        this.path = path;
    }

    /**
     * Takes only the uri's path and ignores the context, whereas the platform resolves content
     * uris through the context's resolver.
     */
    @Implementation
    protected void setDataSource(Context context, Uri uri) {
        path = uri.getPath();
    }

    @Implementation
    protected String extractMetadata(int keyCode) {
        return probe(path, keyCode);
    }

    @Implementation
    protected Bitmap getFrameAtTime() {
        return getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
    }

    /**
     * Ignores option, which on the platform chooses between sync frames and the exact frame.
     */
    @Implementation
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        try {
            File png = File.createTempFile("frame", ".png");
            run("ffmpeg", "-y", "-v", "error", "-ss", String.valueOf(timeUs / 1e6), "-i", path, "-frames:v", "1", png.getPath());
            Bitmap frame = BitmapFactory.decodeFile(png.getPath());
            png.delete();
            return frame;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Empty, unlike the platform, which frees the retriever's native resources here.
     */
    @Implementation
    protected void release() {
    }

    /** A metadata value of the file at path, as a device gives it, or null. */
    public static String probe(String path, int keyCode) {
        String entry = keyCode == MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH ? "stream=width"
                : keyCode == MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT ? "stream=height"
                : keyCode == MediaMetadataRetriever.METADATA_KEY_DURATION ? "format=duration" : null;
        if (entry == null) {
            return null;
        }
        String value = run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", entry, "-of", "csv=p=0", path);
        return keyCode == MediaMetadataRetriever.METADATA_KEY_DURATION
                ? String.valueOf(Math.round(Double.parseDouble(value) * 1000)) : value;
    }

    /** Runs a command and gives what it printed, trimmed. */
    public static String run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            String out = new String(process.getInputStream().readAllBytes()).trim();
            process.waitFor();
            return out;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(String.join(" ", command), e);
        }
    }
}
