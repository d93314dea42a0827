/*
 * Callback that receives the playing video's position, such as for drawing progress.
 */
package com.STULGHT.interfaces;

public interface STULGHT_OnProgressVideoListener {

    /**
     * time is the video's position and max its duration, both in ms; scale is time as a
     * percentage of max.
     */
    void updateProgress(int time, int max, float scale);
}
