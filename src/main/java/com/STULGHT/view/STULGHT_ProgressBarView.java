/*
 * Fills the played part of the selected range. It learns the range from the range bar's callbacks
 * and the position from the video's progress callback, and redraws on each change.
 */
package com.STULGHT.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.STULGHT.interfaces.STULGHT_OnProgressVideoListener;
import com.STULGHT.interfaces.STULGHT_OnRangeSeekBarListener;

/**
 * Draws the part of the range that has been played: from the range's left end to the video's
 * position, never past the range's right end. All three are percentages of the video.
 */
public class STULGHT_ProgressBarView extends View implements STULGHT_OnRangeSeekBarListener, STULGHT_OnProgressVideoListener {

    private final Paint mPaint = new Paint();
    /**
     * Left and right ends, indexed like the bar's thumbs, and starting at the full video.
     */
    private final float[] mRange = {0, 100};
    private float mProgress;

    public STULGHT_ProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFF2196F3);
    }

    @Override
    public void onCreate(STULGHT_RangeSeekBarView rangeSeekBarView, int index, float value) {
        onSeek(rangeSeekBarView, index, value);
    }

    @Override
    public void onSeek(STULGHT_RangeSeekBarView rangeSeekBarView, int index, float value) {
        mRange[index] = value;
        // Any seek puts the progress back at the range's left end, so the fill empties until the
        // next updateProgress.
        mProgress = mRange[0];
        invalidate();
    }

    @Override
    public void onSeekStart(STULGHT_RangeSeekBarView rangeSeekBarView, int index, float value) {
        onSeek(rangeSeekBarView, index, value);
    }

    @Override
    public void onSeekStop(STULGHT_RangeSeekBarView rangeSeekBarView, int index, float value) {
        onSeek(rangeSeekBarView, index, value);
    }

    @Override
    public void updateProgress(int time, int max, float scale) {
        // scale is already a percentage, the unit the range uses.
        mProgress = scale;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: range 20..80 and progress 50 on a 400 px view fill x 80..200. Progress 95 fills
        // up to 320, and progress at or below 20 draws nothing.
        float end = Math.min(mProgress, mRange[1]);
        if (end > mRange[0]) {
            canvas.drawRect(getWidth() * mRange[0] / 100, 0, getWidth() * end / 100, getHeight(), mPaint);
        }
    }
}
