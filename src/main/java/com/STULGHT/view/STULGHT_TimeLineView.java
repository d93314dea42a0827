/*
 * Draws a strip of video frames across the view. The frames are taken again whenever the video or
 * the view's size changes, and none are taken until both a video and a non-zero size exist. onDraw
 * only places the frames it holds, left to right.
 */
package com.STULGHT.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Frames of the video side by side across the view's width, taken at even times over its
 * duration, each scaled to the view's height.
 */
public class STULGHT_TimeLineView extends View {

    private Uri mVideoUri;
    private final List<Bitmap> mFrames = new ArrayList<>();

    public STULGHT_TimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideo(Uri data) {
        mVideoUri = data;
        // Frames are only taken here if the view already has a size; otherwise onSizeChanged takes
        // them.
        getFrames();
    }

    /** Forgets the frames of the previous video and clears the strip up to width. */
    public void recall(int width) {
        // Only the area up to width is redrawn.
        mFrames.clear();
        invalidate(0, 0, width, getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        getFrames();
    }

    private void getFrames() {
        mFrames.clear();
        if (mVideoUri == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(getContext(), mVideoUri);
            // The duration metadata is in ms, and getFrameAtTime takes µs.
            long durationUs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
            // Keeps the video's aspect at the view's height. Example: 320x240 in a 60 px strip
            // gives 80 px frames.
            int frameWidth = getHeight() * Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH))
                    / Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            // Rounds up so the strip covers the whole width. Example: 400 px over 80 px frames
            // gives 5, and 410 px gives 6, the last one cut at the edge.
            int count = (getWidth() + frameWidth - 1) / frameWidth;
            for (int i = 0; i < count; i++) {
                // Frame i is taken at i/count of the duration, at the nearest sync frame.
                Bitmap frame = retriever.getFrameAtTime(durationUs * i / count, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                // Frames that can't be taken are skipped, so the strip may end short.
                if (frame != null) {
                    mFrames.add(Bitmap.createScaledBitmap(frame, frameWidth, getHeight(), false));
                }
            }
        } catch (IOException e) {
            // Only the retriever's release failed: the frames are taken.
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int x = 0;
        for (Bitmap frame : mFrames) {
            canvas.drawBitmap(frame, x, 0, null);
            // Each frame starts where the previous one ended.
            x += frame.getWidth();
        }
    }
}
