/*
 * Sets the resize mode on a given AspectRatioFrameLayout through one static call.
 */
package com.alnedex.exoplayer;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

/**
 * 公用方法收留地.
 */

public class Common {
    public static void setResizeMode(AspectRatioFrameLayout aspectRatioFrameLayout,int mode){
        aspectRatioFrameLayout.setResizeMode(mode);
    }
}
