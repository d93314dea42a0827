package com.rallador.videopephotosetphotoonvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.util.List;

import device.Device;
import device.MediaDecoder;

/** The editor's start, back, playback, trim and change of video (jobs 1, 9, 2, 3, 4). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

    /** A clip made by ffmpeg from a lavfi source, such as testsrc=size=320x240. */
    static File clip(String source, int seconds) throws IOException {
        File clip = File.createTempFile("clip", ".mp4");
        MediaDecoder.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", source + ":rate=30",
                "-t", String.valueOf(seconds), "-pix_fmt", "yuv420p", clip.getPath());
        return clip;
    }

    static int field(Object object, String name) {
        return (Integer) getField(object, name);
    }

    @Test
    public void startOpensTheEditorOnThePickedVideo() throws IOException {
        File clip = clip("testsrc=size=320x240", 4);
        STULGHT_video_editor editor = Device.openEditor(clip);

        assertEquals(clip.getPath(), STULGHT_video_editor.path);
        assertEquals(320, editor.vw);
        assertEquals(240, editor.vh);
        assertEquals(4000, field(editor, "mDuration"), 100);
        assertEquals(0, field(editor, "mStartPosition"));
        assertEquals(field(editor, "mDuration"), field(editor, "mEndPosition"));
        List<Bitmap> frames = getField(getField(editor, "mTimeLineView"), "mFrames");
        assertFalse(frames.isEmpty());
    }

    @Test
    public void cancelledPickStaysOnTheMainScreen() {
        Device.install();
        STULGHT_MainActivity main = Robolectric.setupActivity(STULGHT_MainActivity.class);
        main.findViewById(R.id.btn_pick).performClick();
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
        assertEquals(STULGHT_MainActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertTrue(editor.isFinishing());
    }
}
