/*
 * Holds the playback start position set through setStart.
 */
package com.rallador.videopephotosetphotoonvideo;

/**
 * Where playback of the video being edited starts, in ms.
 */
public class STULGHT_markVideoPlayerState {

    private int start;

    public void setStart(int start) {
        this.start = start;
    }
}
