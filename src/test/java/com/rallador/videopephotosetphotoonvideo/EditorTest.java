/*
 * Runs the editor under Robolectric on clips made by ffmpeg. The tests check opening, back,
 * playback following the position, trimming with the range bar, and a change of video. Touches are
 * sent as MotionEvents in the view's own coordinates, and private editor fields are read by
 * reflection.
 */
package com.rallador.videopephotosetphotoonvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.STULGHT.view.STULGHT_RangeSeekBarView;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import device.Device;
import device.Gallery;
import device.MediaDecoder;

/** The editor's start, back, playback, trim and change of video. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /** A clip made by ffmpeg from a lavfi source, such as testsrc=size=320x240. */
    static File clip(String source, int seconds) throws IOException {
        File clip = File.createTempFile("clip", ".mp4");
        clip.deleteOnExit();
        // -y overwrites the empty temp file just created. The lavfi source gets rate=30 appended,
        // -t sets the length in seconds, and yuv420p sets the pixel format.
        MediaDecoder.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", source + ":rate=30",
                "-t", String.valueOf(seconds), "-pix_fmt", "yuv420p", clip.getPath());
        return clip;
    }

    /**
     * Reads a private int field of the object by reflection.
     */
    static int field(Object object, String name) {
        return (Integer) getField(object, name);
    }

    /** A finger put down at x0 across the view's middle, moved to x1 and lifted there. */
    static void drag(View view, float x0, float x1) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            float x = action == MotionEvent.ACTION_DOWN ? x0 : x1;
            // Down time, event time and meta state are 0. The y is the view's vertical middle, so
            // the touch lands inside the thumb bitmaps.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, view.getHeight() / 2f, 0));
        }
    }

    /** The middle of a thumb of the range bar standing at value. */
    static float thumbAt(STULGHT_RangeSeekBarView bar, int index, float value) {
        int thumb = bar.getThumbs().get(0).getWidthBitmap();
        // Thumb 0's bitmap lies left of its value pixel and thumb 1's right of it, so the middle
        // is half a thumb off to that side. Example: width 400, thumb 20 and value 25 give 110,
        // and thumb 0's middle is 100.
        return thumb + value * (bar.getWidth() - 2 * thumb) / 100 + (index == 0 ? -thumb : thumb) / 2f;
    }

    @Test
    public void startOpensTheEditorOnThePickedVideo() throws IOException {
        File clip = clip("testsrc=size=320x240", 4);
        STULGHT_video_editor editor = Device.openEditor(clip);

        assertEquals(clip.getPath(), STULGHT_video_editor.path);
        assertEquals(320, editor.vw);
        assertEquals(240, editor.vh);
        // The encoded length may differ from 4 s by a few frames, hence the 100 ms tolerance.
        assertEquals(4000, field(editor, "mDuration"), 100);
        assertEquals(0, field(editor, "mStartPosition"));
        // A new video starts with its whole length selected.
        assertEquals(field(editor, "mDuration"), field(editor, "mEndPosition"));
        List<Bitmap> frames = getField(getField(editor, "mTimeLineView"), "mFrames");
        assertFalse(frames.isEmpty());
    }

    @Test
    public void cancelledPickStaysOnTheMainScreen() {
        Device.install();
        STULGHT_MainActivity main = Robolectric.setupActivity(STULGHT_MainActivity.class);
        main.findViewById(R.id.btn_pick).performClick();
        // The pick is started for a result, and its intent is answered below with a cancel.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
        // The newest activity started is still the pick itself: no editor.
        assertEquals(Intent.ACTION_PICK, shadowOf(main).getNextStartedActivity().getAction());
        assertFalse(main.isFinishing());
    }

    @Test
    public void backReturnsToTheMainScreen() throws IOException {
        STULGHT_video_editor editor = Device.openEditor(clip("testsrc=size=320x240", 1));
        editor.btnback.performClick();
        // Back starts the main screen and closes the editor.
        assertEquals(STULGHT_MainActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void playFollowsThePositionAndPausesAtTheRangeEnd() throws IOException {
        STULGHT_video_editor editor = Device.openEditor(clip("testsrc=size=320x240", 4));
        editor.play_orig.performClick();
        assertTrue(editor.video.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        SeekBar top = editor.findViewById(R.id.handlerTop);
        // 1000 ms into a 4000 ms clip is 250 per mille. The tolerance allows for playback timing.
        assertEquals(250, top.getProgress(), 30);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertFalse(editor.video.isPlaying());
        // By 4.5 s the playback has reached the end of the range, which is the clip's end, and has
        // paused.
        assertTrue(editor.video.getCurrentPosition() >= 4000);

        // A tap on the video plays again, from the range's start; a second tap pauses.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            editor.video.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50, 50, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(editor.video.isPlaying());
        // Started again from 0, it is still under 1000 ms after 0.5 s.
        assertTrue(editor.video.getCurrentPosition() < 1000);
        editor.play_orig.performClick();
        assertFalse(editor.video.isPlaying());
        // Pausing brings the play button back.
        assertEquals(View.VISIBLE, editor.play_orig.getVisibility());
    }

    @Test
    public void rangeBarTrimsAndTheTopBarStaysInTheRange() throws IOException {
        STULGHT_video_editor editor = Device.openEditor(clip("testsrc=size=320x240", 4));
        STULGHT_RangeSeekBarView bar = editor.findViewById(R.id.timeLineBar);
        drag(bar, thumbAt(bar, 0, 0), thumbAt(bar, 0, 25));
        // 25% of 4000 ms is 1000 ms, and the video is also moved to the new start.
        assertEquals(1000, field(editor, "mStartPosition"), 20);
        assertEquals(1000, editor.video.getCurrentPosition(), 20);
        drag(bar, thumbAt(bar, 1, 100), thumbAt(bar, 1, 75));
        // 75% moves only the end. The duration stays the clip's.
        assertEquals(3000, field(editor, "mEndPosition"), 20);
        assertEquals(4000, field(editor, "mDuration"));

        // The top bar is per-mille of the clip; drags below or above the range are held at its ends.
        SeekBar top = editor.findViewById(R.id.handlerTop);
        drag(top, top.getWidth() / 2f, 1);
        // A drag to the bar's far left is held at 250, the range start of 1000 ms.
        assertEquals(250, top.getProgress(), 5);
        assertEquals(1000, editor.video.getCurrentPosition(), 20);
        drag(top, top.getWidth() / 2f, top.getWidth() - 1);
        // Likewise, the far right is held at 750, the range end of 3000 ms.
        assertEquals(750, top.getProgress(), 5);
        assertEquals(3000, editor.video.getCurrentPosition(), 20);

        // The thumbs can't cross: the left one stops at the right one.
        drag(bar, thumbAt(bar, 0, 25), thumbAt(bar, 0, 90));
        // Dragged toward 90, the left thumb stops at the right thumb's 75, which is 3000 ms.
        assertEquals(3000, field(editor, "mStartPosition"), 20);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void changeVideoReloadsTheEditorOnTheNewFile() throws IOException {
        STULGHT_video_editor editor = Device.openEditor(clip("testsrc=size=320x240", 4));
        String first = STULGHT_video_editor.path;
        editor.btnvideo.performClick();
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // The clock is run so that work posted after the result would be done before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // A cancelled pick keeps the current video.
        assertEquals(first, STULGHT_video_editor.path);

        // A solid blue 6 s clip, so both its length and its frames can be told from the first
        // clip's.
        File blue = clip("color=c=blue:size=160x120", 6);
        editor.btnvideo.performClick();
        Gallery.pick(editor, blue);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(blue.getPath(), STULGHT_video_editor.path);
        // The whole new clip is selected.
        assertEquals(6000, field(editor, "mDuration"));
        assertEquals(6000, field(editor, "mEndPosition"));
        List<Bitmap> frames = getField(getField(editor, "mTimeLineView"), "mFrames");
        int pixel = frames.get(0).getPixel(10, 10);
        // Native graphics mode gives the bitmaps real pixels. A blue first frame shows that the
        // strip was taken from the new file.
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50 && Color.green(pixel) < 50);
    }
}
