/*
 * Stand-in for Facebook Audience Network's NativeAdView (see Ad.java). No ad ever loads here, so
 * render is only reached through code paths that never run; it gives an empty view.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAdView {

    public static View render(Context context, NativeAd nativeAd) {
        return new View(context);
    }
}
