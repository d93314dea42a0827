/*
 * Runs the photo features of the editor under Robolectric with native graphics, so bitmaps hold
 * real pixels. Images made by ffmpeg go through the pick and crop screens, touches on the photos
 * check moving, scaling and selection, and the sliders check transparency and soft edges.
 */
package com.rallador.videopephotosetphotoonvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import device.Device;
import device.Gallery;
import device.MediaDecoder;

/** Photos over the video: add and crop, move, transparency and soft edge. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {

    /** A 640x320 image, red on the left half and green on the right. */
    static File image() throws IOException {
        // A red background with a filled green box over x 320..640.
        return image("color=c=red:size=640x320,drawbox=x=320:w=320:h=320:color=green:t=fill");
    }

    /** An image made by ffmpeg from a lavfi source, such as color=c=red:size=200x200. */
    static File image(String source) throws IOException {
        File image = File.createTempFile("photo", ".png");
        image.deleteOnExit();
        MediaDecoder.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                source, "-frames:v", "1", image.getPath());
        return image;
    }

    /** Picks image with btn_photo, lets crop act on the crop screen, presses done and returns. */
    static void addPhoto(STULGHT_video_editor editor, File image, java.util.function.Consumer<View> crop) {
        editor.btnphoto.performClick();
        Gallery.pick(editor, image);
        Intent cropIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The crop screen is built from the editor's intent, as the system would start it.
        STULGHT_crop_image screen = Robolectric.buildActivity(STULGHT_crop_image.class, cropIntent).setup().get();
        // Idling lets layout run, so the crop frame has its bounds before it is touched.
        shadowOf(Looper.getMainLooper()).idle();
        crop.accept(screen.findViewById(R.id.crop_frame));
        screen.findViewById(R.id.crop_done).performClick();
        assertTrue(screen.isFinishing());
        // The crop screen's own result is handed back to the editor, and the idle afterwards runs
        // any work the editor posts.
        shadowOf(editor).receiveResult(cropIntent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A touch event with one finger at each (x, y) pair. */
    static MotionEvent fingers(int action, float... xy) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow the order of the pairs, so index 1 is the second finger.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // One-by-one precision and zero device, edge flags, source and flags. Coordinates are the
        // view's own.
        return MotionEvent.obtain(0, 0, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Each channel of pixel within 8 of expected's. */
    static void assertColour(int expected, int pixel) {
        for (int shift = 0; shift < 32; shift += 8) {
            // Shifts 0, 8, 16 and 24 take blue, green, red and alpha in turn.
            assertEquals(expected >>> shift & 255, pixel >>> shift & 255, 8);
        }
    }

    static Bitmap shown(ImageView photo) {
        return ((BitmapDrawable) photo.getDrawable()).getBitmap();
    }

    @Before
    public void newProcess() {
        // The static arrays outlast a test, so they are emptied to stand for a fresh app start. bm
        // and maskbit aren't cleared.
        Arrays.fill(STULGHT_Util.seek_border, null);
        Arrays.fill(STULGHT_Util.seek_alpha, null);
    }

    @Test
    public void addPhotoCropsItAndLaysItOverTheVideoWithSoftEdges() throws IOException {
        STULGHT_video_editor editor = Device.openEditor(EditorTest.clip("testsrc=size=320x240", 2));
        // The image shows at half size: shrink the frame to its left half, then move it right.
        addPhoto(editor, image(), frame -> {
            // The resize grab lands in the frame's bottom-right corner and pulls the frame 160 px
            // left, to the image's left half.
            frame.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 315, 155));
            frame.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 155, 155));
            shadowOf(Looper.getMainLooper()).idle();
            // This down is outside the corner, so the next move shifts the frame 160 px right,
            // over the green half.
            frame.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 80, 80));
            frame.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 240, 80));
        });
        Bitmap crop = STULGHT_Util.bmpsticker;
        // A 160 px square in a view at half size crops 320 px of the image.
        assertEquals(320, crop.getWidth());
        assertEquals(320, crop.getHeight());
        assertColour(0xFF008000, crop.getPixel(5, 5));
        assertEquals(1, editor.frame1.getChildCount());
        Bitmap shown = shown((ImageView) editor.frame1.getChildAt(0));
        // Near the left edge the shown photo is almost transparent, while its middle stays fully
        // green.
        assertTrue(Color.alpha(shown.getPixel(2, 160)) < 30);
        assertColour(0xFF008000, shown.getPixel(160, 160));

        // With no frame touched, the whole 640 px image is cropped.
        addPhoto(editor, image(), frame -> { });
        assertEquals(640, STULGHT_Util.bmpsticker.getWidth());
        assertEquals(2, editor.frame1.getChildCount());
        assertEquals(1, STULGHT_video_editor.pos);
        // The second photo gets position 1, and its stored bitmap starts with the image's red
        // half.
        assertColour(0xFFFF0000, STULGHT_Util.bm[1].getPixel(5, 5));
    }

    @Test
    public void photosMoveScaleRotateAndTouchSelectsOne() throws IOException {
        STULGHT_video_editor editor = Device.openEditor(EditorTest.clip("testsrc=size=320x240", 2));
        addPhoto(editor, image(), frame -> { });
        addPhoto(editor, image(), frame -> { });
        // Set while the second photo, the last added, is selected.
        STULGHT_video_editor.sb_alpha.setProgress(30);
        View first = editor.frame1.getChildAt(0), second = editor.frame1.getChildAt(1);

        first.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 10, 10));
        assertEquals(0, STULGHT_video_editor.pos);
        // The first photo, with no transparency of its own, shows 50.
        assertEquals(50, STULGHT_video_editor.sb_alpha.getProgress());
        first.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 40, 30));
        assertEquals(30, first.getTranslationX(), 0.01);
        // A move of 30 by 20 shifts it by the same amount.
        assertEquals(20, first.getTranslationY(), 0.01);
        // Adds a second finger 100 px to the right, giving span 100 and angle 0.
        first.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 40, 30, 140, 30));
        first.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 40, 30, 40, 230));
        assertEquals(2, first.getScaleX(), 0.01);
        // Span 200 at 90 degrees doubles the scale and turns the photo a quarter turn.
        assertEquals(90, first.getRotation(), 0.01);
        first.dispatchTouchEvent(fingers(MotionEvent.ACTION_UP, 40, 230));

        second.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 10, 10));
        assertEquals(1, STULGHT_video_editor.pos);
        // Selecting the second photo brings back the 30 it was given. Its scale shows the first
        // photo's gesture left it alone.
        assertEquals(30, STULGHT_video_editor.sb_alpha.getProgress());
        assertEquals(1, second.getScaleX(), 0.01);
    }

    @Test
    public void transparencyAndEdgeSlidersActOnTheSelectedPhoto() throws IOException {
        STULGHT_video_editor editor = Device.openEditor(EditorTest.clip("testsrc=size=320x240", 2));
        View panel = editor.findViewById(R.id.layout_trans);
        editor.btn_trans.performClick();
        // With no photo, the button only shows a message and the panel stays hidden.
        assertEquals("Add Photo In Video...", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, panel.getVisibility());

        addPhoto(editor, image(), frame -> { });
        editor.btn_trans.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        ImageView photo = (ImageView) editor.frame1.getChildAt(0);
        STULGHT_video_editor.sb_alpha.setProgress(30);
        assertEquals(0.4f, photo.getAlpha(), 0.001);
        assertEquals(30, (int) STULGHT_Util.seek_alpha[0]);
        // Before any edge setting, that pixel near the edge is more than half transparent.
        assertTrue(Color.alpha(shown(photo).getPixel(30, 160)) < 128);
        STULGHT_video_editor.sb_border.setProgress(10);
        // Edge setting 10 leaves the same pixel nearly opaque.
        assertTrue(Color.alpha(shown(photo).getPixel(30, 160)) > 200);
        assertEquals(10, (int) STULGHT_Util.seek_border[0]);

        // Progress 0 and 1 are ignored.
        STULGHT_video_editor.sb_alpha.setProgress(1);
        STULGHT_video_editor.sb_border.setProgress(0);
        assertEquals(0.4f, photo.getAlpha(), 0.001);
        assertEquals(30, (int) STULGHT_Util.seek_alpha[0]);
        assertEquals(10, (int) STULGHT_Util.seek_border[0]);

        editor.btn_trans.performClick();
        assertEquals(View.GONE, panel.getVisibility());
        // A second press hides the panel and shows the other layout again.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layout).getVisibility());
    }
}
