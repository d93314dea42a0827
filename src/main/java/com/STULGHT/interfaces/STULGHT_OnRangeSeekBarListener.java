/*
 * Callbacks from the range bar for each thumb.
 */
package com.STULGHT.interfaces;

import com.STULGHT.view.STULGHT_RangeSeekBarView;

/**
 * index is the thumb (0 left, 1 right) and value its place as a percentage 0..100 of the bar.
 */
public interface STULGHT_OnRangeSeekBarListener {

    /**
     * Called once per thumb, with its starting value, the first time the bar gets a size.
     */
    void onCreate(STULGHT_RangeSeekBarView rangeSeekBarView, int index, float value);

    void onSeek(STULGHT_RangeSeekBarView rangeSeekBarView, int index, float value);

    /**
     * onSeekStart comes when a finger lands on a thumb, onSeek on each move and onSeekStop on lift
     * or cancel.
     */
    void onSeekStart(STULGHT_RangeSeekBarView rangeSeekBarView, int index, float value);

    void onSeekStop(STULGHT_RangeSeekBarView rangeSeekBarView, int index, float value);
}
