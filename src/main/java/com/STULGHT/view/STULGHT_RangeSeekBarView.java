/*
 * Draws a two-thumb range bar and drags its thumbs. A touch-down picks the thumb whose bitmap is
 * under the finger, moves convert the finger's x back to a clamped value, and each step is
 * reported to every listener. pixel() and its inverse in onTouchEvent must stay in step, because
 * drawing and hit-testing both rely on them.
 */
package com.STULGHT.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.STULGHT.interfaces.STULGHT_OnRangeSeekBarListener;
import com.rallador.videopephotosetphotoonvideo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar with two thumbs, 0 on the left and 1 on the right, that mark a range as percentages
 * 0..100. Between the thumbs' bitmaps lies the bar proper: value 0 is the left thumb's right edge
 * at its leftmost, 100 the right thumb's left edge at its rightmost. The thumbs can't cross.
 */
public class STULGHT_RangeSeekBarView extends View {

    private final List<STULGHT_Thumb> mThumbs = new ArrayList<>();
    private final List<STULGHT_OnRangeSeekBarListener> mListeners = new ArrayList<>();
    private final Paint mShadow = new Paint();
    /**
     * Widest the range may be, in percent. At 100 it puts no limit until initMaxWidth narrows it.
     */
    private float mMaxWidth = 100;
    /**
     * Index of the dragged thumb, or -1 when no drag is under way.
     */
    private int mCurrentThumb = -1;
    /**
     * Offset from the thumb's value pixel to where the finger landed, so the thumb doesn't jump to
     * the finger.
     */
    private float mGrab;
    /**
     * Makes sure the onCreate callbacks go out once only. Listeners added after the first size
     * change never get them.
     */
    private boolean mCreated;

    public STULGHT_RangeSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThumbs.add(new STULGHT_Thumb(BitmapFactory.decodeResource(getResources(), R.drawable.stulght_thumb), 0));
        // Both thumbs share one bitmap, which is why thumbWidth reads only thumb 0.
        mThumbs.add(new STULGHT_Thumb(mThumbs.get(0).getBitmap(), 100));
        mShadow.setColor(0xB0000000);
    }

    public void addOnRangeSeekBarListener(STULGHT_OnRangeSeekBarListener listener) {
        mListeners.add(listener);
    }

    public List<STULGHT_Thumb> getThumbs() {
        return mThumbs;
    }

    public void setThumbValue(int index, float value) {
        // No clamping and no callbacks here: the caller keeps 0 <= left <= right <= 100.
        mThumbs.get(index).mValue = value;
        invalidate();
    }

    /** The range may shrink from here on but not grow wider than it is now. */
    public void initMaxWidth() {
        // Call after both thumbs have their values. Dragging then stops a thumb once the range
        // reaches this width.
        mMaxWidth = mThumbs.get(1).mValue - mThumbs.get(0).mValue;
    }

    private int thumbWidth() {
        return mThumbs.get(0).getWidthBitmap();
    }

    /** The x of a value: the right edge of thumb 0, or the left edge of thumb 1, placed there. */
    private float pixel(float value) {
        // Example: width 400 and thumb 20 put value 50 at 20 + 50 * 360 / 100 = 200.
        return thumbWidth() + value * (getWidth() - 2 * thumbWidth()) / 100f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always as tall as the thumb bitmap, whatever height the layout asks for.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                mThumbs.get(0).getBitmap().getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!mCreated) {
            mCreated = true;
            for (int i = 0; i < mThumbs.size(); i++) {
                for (STULGHT_OnRangeSeekBarListener listener : mListeners) {
                    listener.onCreate(this, i, mThumbs.get(i).mValue);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float left = pixel(mThumbs.get(0).mValue), right = pixel(mThumbs.get(1).mValue);
                // Thumb 0's bitmap lies left of its value pixel and thumb 1's lies right of it. A
                // down anywhere else isn't taken, so later moves are not handled.
                mCurrentThumb = x >= left - thumbWidth() && x <= left ? 0 : x >= right && x <= right + thumbWidth() ? 1 : -1;
                if (mCurrentThumb < 0) {
                    return false;
                }
                mGrab = x - pixel(mThumbs.get(mCurrentThumb).mValue);
                notifyListeners(event.getAction());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mCurrentThumb < 0) {
                    return false;
                }
                // Inverse of pixel(), applied to the finger's position minus the grab offset.
                float value = (x - mGrab - thumbWidth()) * 100f / (getWidth() - 2 * thumbWidth());
                float other = mThumbs.get(1 - mCurrentThumb).mValue;
                // The left thumb stays between max(0, right - mMaxWidth) and the right thumb.
                // Example: right at 75 and mMaxWidth 60 hold the left thumb in 15..75. The right
                // thumb is held the same way from the other side.
                value = mCurrentThumb == 0
                        ? Math.max(Math.max(0, other - mMaxWidth), Math.min(other, value))
                        : Math.min(Math.min(100, other + mMaxWidth), Math.max(other, value));
                setThumbValue(mCurrentThumb, value);
                notifyListeners(event.getAction());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mCurrentThumb >= 0) {
                    // A cancel is reported as a stop, so listeners always see the drag end.
                    notifyListeners(MotionEvent.ACTION_UP);
                    mCurrentThumb = -1;
                }
                return true;
        }
        return false;
    }

    private void notifyListeners(int action) {
        float value = mThumbs.get(mCurrentThumb).mValue;
        for (STULGHT_OnRangeSeekBarListener listener : mListeners) {
            if (action == MotionEvent.ACTION_DOWN) {
                listener.onSeekStart(this, mCurrentThumb, value);
            } else if (action == MotionEvent.ACTION_MOVE) {
                listener.onSeek(this, mCurrentThumb, value);
            } else {
                listener.onSeekStop(this, mCurrentThumb, value);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = pixel(mThumbs.get(0).mValue), right = pixel(mThumbs.get(1).mValue);
        // Shade the bar outside the range, between each thumb and the bar's end.
        canvas.drawRect(thumbWidth(), 0, left, getHeight(), mShadow);
        canvas.drawRect(right, 0, getWidth() - thumbWidth(), getHeight(), mShadow);
        canvas.drawBitmap(mThumbs.get(0).getBitmap(), left - thumbWidth(), 0, null);
        canvas.drawBitmap(mThumbs.get(1).getBitmap(), right, 0, null);
    }
}
