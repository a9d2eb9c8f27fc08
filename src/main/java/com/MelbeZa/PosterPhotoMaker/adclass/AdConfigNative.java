/*
 * Puts a native ad into a LinearLayout holder, using either AdViewCustom or a Facebook Audience
 * Network NativeAd, as chosen by the sequence string in SaveSharedPref. Nothing loads unless a
 * network is connected and the stored show flag equals "true", ignoring case. Every Init method
 * first increments a shared load counter, and sequences "5" and "6" read its parity to alternate
 * order. The combined variants chain the two paths: InitAd_g_f falls back to InitAd_f on error,
 * and InitAd_f_g falls back to InitAd_g.
 */
package com.MelbeZa.PosterPhotoMaker.adclass;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;

public class AdConfigNative {
    /**
     * Tag used by every log call in this class.
     */
    static String TAG = "_Ad_config_native_";

    /**
     * Returns without doing anything when offline, when the flag is not "true", or when the
     * sequence is not one of "1" to "6".
     */
    public void ShowNativeAd(  Activity activity, LinearLayout nativeHolder, AD_SIZE  type){
        if (IsInternetActive(activity)) {

            if (SaveSharedPref.GetIsAdShow(activity).equalsIgnoreCase("true")){
                String seq =SaveSharedPref.GetAdShowSequence(activity);
                switch (seq){
                    // "1" uses only AdViewCustom and "2" uses only Facebook, with no fallback on
                    // error.
                    case "1":{
                        InitAd_g(activity,nativeHolder,type);

                       break;
                    }
                    case "2":{
                        InitAd_f(activity,nativeHolder,type);
                       break;
                    }

                    // "3" tries AdViewCustom first and then Facebook on error; "4" runs the same
                    // chain in the opposite order.
                    case "3":{
                        InitAd_g_f(activity,nativeHolder,type);
                       break;
                    }
                    case "4":{
                        InitAd_f_g(activity,nativeHolder,type);
                       break;
                    }


                    case "5":{
                        Log.d(TAG, "ShowBanner:5 "+SaveSharedPref.GetAdLoadCountAllBanner(activity));
                        // Parity picks the order, for example count 4 runs g_f and count 5 runs
                        // f_g. A fallback increments again, so 4 becomes 5 in g_f, then 6 if
                        // Facebook is tried, and the next call is even again.
                        if ((SaveSharedPref.GetAdLoadCountAllBanner(activity) % 2) == 0){
                            InitAd_g_f(activity,nativeHolder,type);
                        }else {
                            InitAd_f_g(activity,nativeHolder,type);
                        }

                        break;
                    }

                    case "6":{
                        Log.d(TAG, "ShowBanner:6 "+SaveSharedPref.GetAdLoadCountAllBanner(activity));
                        // Same parity rule as "5", but each branch uses a single network with no
                        // fallback.
                        if ((SaveSharedPref.GetAdLoadCountAllBanner(activity) % 2) == 0){
                            InitAd_g(activity,nativeHolder,type);
                        }else {
                            InitAd_f(activity,nativeHolder,type);
                        }

                        break;
                    }

                }

            }

        }
    }

    /**
     * Loads through AdViewCustom. An error is only logged, so the holder's content is whatever
     * AdViewCustom leaves there.
     */
    private static void InitAd_g(final Activity activity, final LinearLayout nativeHolder, AD_SIZE type){
        Log.d(TAG, "InitAd_g: ");
        SaveSharedPref.IncreaseAdLoadCountAllBanner(activity);

        AdViewCustom     adViewCustomClass = new AdViewCustom(activity, nativeHolder, new AdViewCustom.CustomAdListener() {

            @Override
            public void OnAdError(String message) {
                Log.d(TAG, "OnAdError:admob native "+message);
            }
        });
        adViewCustomClass.show(type);
    }

    /**
     * Clears the holder before the request, so a failed load leaves it empty.
     */
    private static void InitAd_f(final Activity activity, final LinearLayout nativeHolder, AD_SIZE type){
        Log.d(TAG, "InitAd_f: ");
        SaveSharedPref.IncreaseAdLoadCountAllBanner(activity);


        // The placement id comes from SaveSharedPref.GetFbNative.
        NativeAd     nativeAd = new NativeAd(activity, SaveSharedPref.GetFbNative(activity));


        nativeHolder.removeAllViews();

        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d(TAG, "onError_fb: "+adError.getErrorMessage());
            }
            @Override
            public void onAdLoaded(Ad ad) {
                // NativeAdView.render builds the SDK's default template view. It is added with a
                // fixed pixel height of 300 for NATIVE_SMALL or 600 for NATIVE_BIG.
                android.view.View adView = NativeAdView.render(activity, nativeAd);
                switch (type){
                    case NATIVE_SMALL:{
                        nativeHolder.addView(adView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
                        break;
                    }
                    case NATIVE_BIG:{
                        nativeHolder.addView(adView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
                        break;
                    }
                }

            }
            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }
        };

        nativeAd.loadAd(nativeAd.buildLoadAdConfig()
                .withAdListener(nativeAdListener)
                .build());
    }

    /**
     * The error callback calls InitAd_f, which increments the load counter a second time for this
     * request.
     */
    private static void InitAd_g_f(final Activity activity, final LinearLayout nativeHolder, AD_SIZE type){
        Log.d(TAG, "InitAd_g_f: ");
        SaveSharedPref.IncreaseAdLoadCountAllBanner(activity);

       AdViewCustom adViewCustomClass = new AdViewCustom(activity, nativeHolder, new AdViewCustom.CustomAdListener() {

            @Override
            public void OnAdError(String message) {
                Log.d(TAG, "OnAdError:admob native "+message);
                InitAd_f( activity,nativeHolder,type);
            }
        });
        adViewCustomClass.show(type);
    }

    /**
     * On a Facebook error this calls InitAd_g, after the holder has already been cleared.
     */
    private static void InitAd_f_g(final Activity context, final LinearLayout nativeHolder, AD_SIZE type){
        Log.d(TAG, "InitAd_f_g: ");
        SaveSharedPref.IncreaseAdLoadCountAllBanner(context);

        NativeAd     nativeAd = new NativeAd(context, SaveSharedPref.GetFbNative(context));
        nativeHolder.removeAllViews();

        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d(TAG, "onError_fb: "+adError.getErrorMessage());
                InitAd_g(context,nativeHolder,type);
            }
            @Override
            public void onAdLoaded(Ad ad) {
                android.view.View adView = NativeAdView.render(context, nativeAd);
                switch (type){
                    case NATIVE_SMALL:{
                        nativeHolder.addView(adView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
                        break;
                    }
                    case NATIVE_BIG:{
                        nativeHolder.addView(adView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
                        break;
                    }
                }

            }
            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }
        };

        nativeAd.loadAd(nativeAd.buildLoadAdConfig()
                .withAdListener(nativeAdListener)
                .build());
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, and the null check turns
     * that case into false.
     */
    private static boolean IsInternetActive(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isConnected();
    }

    /**
     * Chooses the holder height in onAdLoaded: 300 px for small and 600 px for big.
     */
    public enum AD_SIZE {
        NATIVE_SMALL,
        NATIVE_BIG,
    }
}
