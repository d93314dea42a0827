/*
 * Lets the user choose part of an image. The image is decoded at full size, and a frame view over
 * it is moved or resized by touch, with box tracking the frame in view pixels. Done maps box into
 * bitmap pixels, stores the crop for the editor and closes.
 */
package com.rallador.videopephotosetphotoonvideo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the picked image under a crop frame. Dragging the frame moves it, dragging its
 * bottom-right corner resizes it. Done puts that part of the image, at the image's own resolution,
 * in STULGHT_Util.bmpsticker and returns RESULT_OK.
 */
public class STULGHT_crop_image extends Activity {

    /** Set by the editor before it starts this screen. */
    public static Uri selectedImageUri;

    /**
     * Smallest crop frame, in view pixels, along each side.
     */
    private static final int MIN_SIZE = 24;

    /**
     * Holds the full decoded image, so crops use its resolution and not the view's.
     */
    ImageView image;
    Bitmap bitmap;
    /** The crop frame in the image view's pixels, null while it covers the whole image. */
    Rect box;
    /**
     * Raw screen position at the last touch event, the base for the next move's delta.
     */
    float lastX, lastY;
    boolean resizing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stulght_crop_image);
        image = (ImageView) findViewById(R.id.crop_image);
        // An image that can't be opened closes the screen with no result set.
        try (InputStream in = getContentResolver().openInputStream(selectedImageUri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            finish();
            return;
        }
        image.setImageBitmap(bitmap);

        findViewById(R.id.crop_frame).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View frame, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (box == null) {
                        // The first touch copies the frame's laid-out bounds, so box starts at the
                        // frame's size.
                        box = new Rect(frame.getLeft(), frame.getTop(), frame.getRight(), frame.getBottom());
                    }
                    // A down in the frame's bottom-right quarter on both axes resizes it. Example:
                    // a 320x160 frame resizes for x > 240 and y > 120.
                    resizing = event.getX() > frame.getWidth() * 3 / 4f && event.getY() > frame.getHeight() * 3 / 4f;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    int dx = Math.round(event.getRawX() - lastX), dy = Math.round(event.getRawY() - lastY);
                    if (resizing) {
                        // The right and bottom edges stay inside the image view and at least
                        // MIN_SIZE past the opposite edge.
                        box.right = Math.max(box.left + MIN_SIZE, Math.min(image.getWidth(), box.right + dx));
                        box.bottom = Math.max(box.top + MIN_SIZE, Math.min(image.getHeight(), box.bottom + dy));
                    } else {
                        // A move keeps the frame's size and holds it wholly inside the image view.
                        box.offsetTo(Math.max(0, Math.min(image.getWidth() - box.width(), box.left + dx)),
                                Math.max(0, Math.min(image.getHeight() - box.height(), box.top + dy)));
                    }
                    // The frame is placed by margins, which needs RelativeLayout params.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(box.width(), box.height());
                    params.leftMargin = box.left;
                    params.topMargin = box.top;
                    frame.setLayoutParams(params);
                }
                // Updated on every event, including the down, so the first move's delta is
                // measured from where the finger landed.
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            }
        });

        findViewById(R.id.crop_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A frame never touched crops the whole image.
                Rect r = box == null ? new Rect(0, 0, image.getWidth(), image.getHeight()) : box;
                // The view-to-bitmap factor comes from the width alone. Example: a 640x320 bitmap
                // in a 320-wide view gives 2, so a box of 160..320 by 0..160 becomes 320..640 by
                // 0..320.
                float scale = bitmap.getWidth() / (float) image.getWidth();
                int left = Math.round(r.left * scale), top = Math.round(r.top * scale);
                // The min keeps rounding from reaching past the bitmap's edge.
                STULGHT_Util.bmpsticker = Bitmap.createBitmap(bitmap, left, top,
                        Math.min(bitmap.getWidth(), Math.round(r.right * scale)) - left,
                        Math.min(bitmap.getHeight(), Math.round(r.bottom * scale)) - top);
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
