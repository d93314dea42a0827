/*
 * Static state kept for the life of the process, so it outlasts any single editor or crop screen.
 * Positions must stay below MAX_PHOTOS, the length of every array.
 */
package com.rallador.videopephotosetphotoonvideo;

import android.graphics.Bitmap;

/**
 * State shared by the editor and the crop screen. The arrays are indexed by a photo's position,
 * the order in which it was added to the video.
 */
public class STULGHT_Util {

    static final int MAX_PHOTOS = 100;

    /** The last crop, set by STULGHT_crop_image. */
    public static Bitmap bmpsticker;
    /** Where the transparency and edge sliders stand when their panel opens. */
    public static int alph, bordr;
    /** Each photo's transparency and edge slider values, null until set. */
    public static Integer[] seek_alpha = new Integer[MAX_PHOTOS], seek_border = new Integer[MAX_PHOTOS];
    /** Each photo's bitmap as cropped, before any edge is applied. */
    public static Bitmap[] bm = new Bitmap[MAX_PHOTOS], maskbit = new Bitmap[MAX_PHOTOS];
}
