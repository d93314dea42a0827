/*
 * Callbacks for a trim: its start, the resulting file's Uri, a cancel, or an error message.
 */
package com.STULGHT.interfaces;

import android.net.Uri;

public interface STULGHT_OnTrimVideoListener {

    void onTrimStarted();

    void getResult(final Uri uri);

    void cancelAction();

    void onError(final String message);
}
