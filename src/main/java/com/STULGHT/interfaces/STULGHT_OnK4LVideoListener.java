/*
 * Callback for when the video is ready to play.
 */
package com.STULGHT.interfaces;

public interface STULGHT_OnK4LVideoListener {

    void onVideoPrepared();
}
