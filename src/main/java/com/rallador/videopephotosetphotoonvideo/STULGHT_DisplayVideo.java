/*
 * Opens a screen that plays a video file from its path as soon as it is created.
 */
package com.rallador.videopephotosetphotoonvideo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Plays the saved video named by the "video_path" extra.
 */
public class STULGHT_DisplayVideo extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stulght_display_video);
        VideoView video = (VideoView) findViewById(R.id.display_video);
        video.setVideoPath(getIntent().getStringExtra("video_path"));
        // VideoView keeps the start request and plays once the file is prepared.
        video.start();
    }
}
