/*
 * Loads a Facebook Audience Network NativeAd for the placement id stored in SaveSharedPref. The
 * loaded ad is rendered with NativeAdView.render into the given LinearLayout, with a height chosen
 * by NATIVE_AD_SIZE. A load error is passed to the optional CustomAdListener without details. Each
 * show call creates a new NativeAd in the nativeAd field.
 */
package com.MelbeZa.PosterPhotoMaker.adclass;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;

public class FbNativeAdClass {
    String   TAG= "_fb_native_ad_class_";
    Context context;
    LinearLayout linearLayout;
    CustomAdListener adListener;

    /**
     * Holds the current request and is replaced on every show call.
     */
    NativeAd nativeAd;


    public FbNativeAdClass(Context context, LinearLayout linearLayout, CustomAdListener adListener) {
        this.context = context;
        this.linearLayout = linearLayout;
        this.adListener = adListener;
    }

    /**
     * Load and render run asynchronously; this returns as soon as loadAd is issued.
     */
    public void show(final NATIVE_AD_SIZE ad_size) {
        nativeAd = new NativeAd(context, SaveSharedPref.GetFbNative(context));



        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // A null listener is allowed, and errors are then ignored.
                if (adListener!=null){
                    adListener.OnAdError();
                }
            }
            @Override
            public void onAdLoaded(Ad ad) {
                Log.d(TAG, "onAdLoaded: ");
                android.view.View adView = NativeAdView.render(context, (NativeAd) ad);

                // The layout is cleared only after a successful load, so on failure it keeps its
                // previous content.
                linearLayout.removeAllViews();
                // Heights are in pixels: 400 small, 500 big, 600 for NATIVE_600, and full parent
                // size for any other value.
                if(ad_size == NATIVE_AD_SIZE.NATIVE_SMALL) {
                    linearLayout.addView(adView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
                }else if(ad_size == NATIVE_AD_SIZE.NATIVE_BIG){
                    linearLayout.addView(adView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 500));
                }else if(ad_size == NATIVE_AD_SIZE.NATIVE_600){
                    linearLayout.addView(adView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
                }else {
                    linearLayout.addView(adView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }

            }
            @Override
            public void onAdClicked(Ad ad) {
                Log.d(TAG, "onAdClicked: ");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d(TAG, "onLoggingImpression: ");
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }
        };

        nativeAd.loadAd(nativeAd.buildLoadAdConfig()
                .withAdListener(nativeAdListener)
                .build());
    }


    public void hide() {

    }


    /**
     * NATIVE_MATCH_PARENT reaches the final else branch in onAdLoaded.
     */
    public enum NATIVE_AD_SIZE {
        NATIVE_SMALL,
        NATIVE_BIG,
        NATIVE_600,
        NATIVE_MATCH_PARENT
    }

    /**
     * OnAdError carries no argument, so the SDK's AdError message does not reach callers.
     */
    public interface CustomAdListener {
        void OnAdError();

    }

}
