/*
 * Moves a photo view by touch: one finger shifts its translation by the finger's movement on
 * screen, and two fingers scale it by the change in their distance and rotate it by the change in
 * their angle. Each event stores its position, span, angle and finger count as the baseline for
 * the next one.
 */
package com.STULGHT.MultiTouch;

import android.view.MotionEvent;
import android.view.View;

import com.rallador.videopephotosetphotoonvideo.STULGHT_video_editor;

/**
 * Moves a photo over the video: one finger drags it, two fingers pinch-scale and rotate it. The
 * touch that starts a gesture selects the photo in the editor.
 */
public class STULGHT_MultiTouchListener implements View.OnTouchListener {

    private float mLastX, mLastY, mLastSpan, mLastAngle;
    /** Fingers down at the last event; 0 after one lifts, so the next move only takes a new start. */
    private int mPointers;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            STULGHT_video_editor.currentView(view);
        }
        // Span and angle between the first two fingers, as on screen: the event's coordinates are
        // the view's own, which its scale and rotation change.
        float span = 0, angle = 0;
        if (event.getPointerCount() > 1) {
            float dx = event.getX(1) - event.getX(0), dy = event.getY(1) - event.getY(0);
            span = (float) Math.hypot(dx, dy) * view.getScaleX();
            angle = (float) Math.toDegrees(Math.atan2(dy, dx)) + view.getRotation();
        }
        // A move is applied only against a baseline taken with the same number of fingers. The
        // first move after a finger is added or lifted only records a new baseline, so the photo
        // doesn't jump.
        if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == mPointers) {
            if (mPointers > 1) {
                // Example: fingers at (40,30) and (140,30) give span 100 and angle 0. Moved to
                // (40,30) and (40,230), they give span 200 and angle 90, so the scale goes from 1
                // to 2 and the rotation from 0 to 90.
                float scale = view.getScaleX() * span / mLastSpan;
                view.setScaleX(scale);
                view.setScaleY(scale);
                view.setRotation(view.getRotation() + angle - mLastAngle);
            } else {
                // Raw coordinates are used because the view's own coordinates shift as its
                // translation changes.
                view.setTranslationX(view.getTranslationX() + event.getRawX() - mLastX);
                view.setTranslationY(view.getTranslationY() + event.getRawY() - mLastY);
            }
        }
        mPointers = action == MotionEvent.ACTION_POINTER_UP ? 0 : event.getPointerCount();
        mLastX = event.getRawX();
        mLastY = event.getRawY();
        mLastSpan = span;
        mLastAngle = angle;
        // Consuming every event, including the first down, keeps the rest of the gesture coming to
        // this listener.
        return true;
    }
}
