/*
 * Stand-in for the ads service's banner view (the ad service is not rebuilt here): an empty frame
 * usable in a layout, in which no ad ever loads.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        // Ignores ad attributes the real AdView reads.
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
