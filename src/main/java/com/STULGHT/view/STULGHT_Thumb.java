/*
 * One thumb of the range bar: a value, which the bar view writes directly, and the bitmap drawn
 * for it.
 */
package com.STULGHT.view;

import android.graphics.Bitmap;

/**
 * One end of the range bar: its place as a percentage 0..100 of the bar, and its bitmap.
 */
public class STULGHT_Thumb {

    private final Bitmap mBitmap;
    float mValue;

    STULGHT_Thumb(Bitmap bitmap, float value) {
        mBitmap = bitmap;
        mValue = value;
    }

    Bitmap getBitmap() {
        return mBitmap;
    }

    public int getWidthBitmap() {
        return mBitmap.getWidth();
    }
}
