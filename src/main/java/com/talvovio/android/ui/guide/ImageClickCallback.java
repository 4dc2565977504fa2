/*
 * Callback for a tap on a guide image.
 */
package com.talvovio.android.ui.guide;

public interface ImageClickCallback {
    void onImageClick();
}
