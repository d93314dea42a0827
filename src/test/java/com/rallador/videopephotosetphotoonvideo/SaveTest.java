/*
 * Drives the editor's save end to end: each case opens a generated clip with Device.openEditor,
 * adds a photo, trims with the timeline thumbs and taps save through save(), which pumps the main
 * looper until ffmpeg's dialog closes. Success shows as the process exit the app makes after
 * starting the result screen. The written file is then checked by its probed duration and by a
 * frame read with frame(). The other cases check the toast and that nothing was written, or build
 * the result screen straight from an intent.
 */
package com.rallador.videopephotosetphotoonvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.widget.VideoView;

import com.STULGHT.view.STULGHT_RangeSeekBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;
import java.time.Duration;

import device.Device;
import device.MediaDecoder;

/** Saving the edited video with ffmpeg, and the screen that shows it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveTest {

    /**
     * Reads the frame nearest timeUs, which is in microseconds, so 500000 is half a second in.
     */
    static Bitmap frame(String path, long timeUs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        return retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST);
    }

    /**
     * Taps save and runs the app until ffmpeg's dialog is gone; true when the app then ended its
     * process, as it does once the result screen is started: the host traps that.
     */
    static boolean save(STULGHT_video_editor editor) throws Exception {
        editor.btnsave.performClick();
        // Turns System.exit into a SecurityException, which the catch around idleFor takes as the
        // app's exit, so the JVM running the tests stays alive.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            // Allows every other check, including the reset to null in finally.
            @Override
            public void checkPermission(Permission permission) {
            }
        });
        boolean exited = false;
        try {
            // Gives up after 600 rounds, which is 60 s of looper clock. A null dialog means save
            // has not shown it yet, so waiting goes on.
            for (int i = 0; i < 600 && !exited && (editor.dialog == null || editor.dialog.isShowing()); i++) {
                try {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                } catch (SecurityException e) {
                    exited = true;
                }
                // Real sleep lets work off the main looper, such as the ffmpeg process, make
                // progress.
                Thread.sleep(50);
            }
        } finally {
            System.setSecurityManager(null);
        }
        return exited;
    }

    @Test
    public void saveWritesTheTrimmedVideoWithThePhotoAndOpensIt() throws Exception {
        File clip = EditorTest.clip("color=c=blue:size=320x240", 4);
        STULGHT_video_editor editor = Device.openEditor(clip);
        PhotoTest.addPhoto(editor, PhotoTest.image("color=c=red:size=200x200"), frame -> { });
        STULGHT_RangeSeekBarView bar = editor.findViewById(R.id.timeLineBar);
        // At 25 and 75 on the bar's 0 to 100 scale, the 4 s clip keeps 1 s to 3 s, which the 2000
        // ms check below expects within 100 ms.
        EditorTest.drag(bar, EditorTest.thumbAt(bar, 0, 0), EditorTest.thumbAt(bar, 0, 25));
        EditorTest.drag(bar, EditorTest.thumbAt(bar, 1, 100), EditorTest.thumbAt(bar, 1, 75));

        assertTrue(save(editor));

        Intent shown = shadowOf(editor).getNextStartedActivity();
        assertEquals(STULGHT_DisplayVideo.class.getName(), shown.getComponent().getClassName());
        String saved = shown.getStringExtra("video_path");
        assertTrue(new File(saved).exists());
        assertEquals(2000, Integer.parseInt(MediaDecoder.probe(saved, MediaMetadataRetriever.METADATA_KEY_DURATION)), 100);
        // The photo fills frame1, the video's place, centred: its middle is the video's.
        int middle = Color.red(frame(saved, 500000).getPixel(160, 120));
        // Half a second into the saved video is 1.5 s of the source. The blue source's red is near
        // 0 there, so a rise of over 100 shows the red photo is drawn.
        assertTrue(middle > Color.red(frame(clip.getPath(), 1500000).getPixel(160, 120)) + 100);
    }

    @Test
    public void saveStartsPastTheFirstMinute() throws Exception {
        STULGHT_video_editor editor = Device.openEditor(EditorTest.clip("color=c=blue:size=320x240", 70));
        PhotoTest.addPhoto(editor, PhotoTest.image("color=c=red:size=200x200"), frame -> { });
        STULGHT_RangeSeekBarView bar = editor.findViewById(R.id.timeLineBar);
        // The start moves to 90 of 100, which is 63 s of the 70 s clip and past the first minute;
        // the end stays at 70 s, so 7000 ms remain.
        EditorTest.drag(bar, EditorTest.thumbAt(bar, 0, 0), EditorTest.thumbAt(bar, 0, 90));

        assertTrue(save(editor));
        String saved = shadowOf(editor).getNextStartedActivity().getStringExtra("video_path");
        assertTrue(new File(saved).exists());
        assertEquals(7000, Integer.parseInt(MediaDecoder.probe(saved, MediaMetadataRetriever.METADATA_KEY_DURATION)), 100);
    }

    @Test
    public void failedSaveStaysInTheEditorAndTellsTheUser() throws Exception {
        STULGHT_video_editor editor = Device.openEditor(EditorTest.clip("testsrc=size=320x240", 1));
        PhotoTest.addPhoto(editor, PhotoTest.image("color=c=red:size=200x200"), frame -> { });
        // A file where the output folder goes: ffmpeg can't write the video.
        new File(Environment.getExternalStorageDirectory(), editor.getString(R.string.app_name)).createNewFile();

        // With the write failing, no exit is trapped: the wait ends when the dialog is dismissed,
        // which the next line confirms.
        assertFalse(save(editor));
        assertFalse(editor.dialog.isShowing());
        assertEquals("Save Failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWithoutPhotoOnlyTellsTheUser() throws Exception {
        STULGHT_video_editor editor = Device.openEditor(EditorTest.clip("testsrc=size=320x240", 1));
        editor.btnsave.performClick();
        // Six seconds of looper time run the tasks posted with delays in that span, so the checks
        // below do not come too early.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertEquals("Add Photo In Video...", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "overlay_img").exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), editor.getString(R.string.app_name)).exists());
    }

    @Test
    public void resultScreenPlaysTheGivenFile() throws Exception {
        String path = EditorTest.clip("testsrc=size=320x240", 1).getPath();
        // Needed here because the screen is built straight from an intent, without openEditor,
        // which installs the device itself.
        Device.install();
        STULGHT_DisplayVideo screen = Robolectric.buildActivity(STULGHT_DisplayVideo.class,
                new Intent().putExtra("video_path", path)).setup().get();
        VideoView video = screen.findViewById(R.id.display_video);
        assertEquals(path, shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
    }
}
