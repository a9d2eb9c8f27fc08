/*
 * Loads a native library when the class is first used, then on startup builds the ad helpers and a
 * Utils object and tries to fill a cached IP address string. GetIp returns the cached value when
 * one is set. Otherwise, if Utils reports an internet connection, it runs IpServiceCallTask and
 * blocks until that task returns, falling back to the Wi-Fi interface address if anything throws.
 * A connectivity broadcast receiver calls GetIp again each time a network reaches CONNECTED.
 * Initialisation must run before GetIp, because GetIp dereferences utill.
 */
package com.MelbeZa.PosterPhotoMaker.Application;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.MelbeZa.PosterPhotoMaker.Service_call.IpServiceCallTask;
import com.MelbeZa.PosterPhotoMaker.Utilize.Utils;
import com.MelbeZa.PosterPhotoMaker.adclass.AdConfig;
import com.MelbeZa.PosterPhotoMaker.adclass.AppOpenManager;

public class MyApplication extends Application {

    private final String TAG = "MyApplication";

    static {
        // This runs once, in the static initializer, before onCreate or any other member of the
        // class can run.
        System.loadLibrary("native-lib");
    }

    /**
     * Set in onCreate, so Get returns null until the application object has been created.
     */
    static MyApplication application = null;
    AdConfig adConfig;
    static AppOpenManager appOpenManager;

   Utils utill;

    BroadcastReceiver networkReceiver;
    Boolean isConnected = false;

    /**
     * Keeps GetIp from starting a second lookup while one is running; it is reset on both the
     * success and the exception path.
     */
    private boolean isServiceCalled = false;
    /**
     * "0" is the sentinel for no address yet; null and the empty string are treated the same way
     * in GetIp.
     */
    String ip="0";

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;

        adConfig = new AdConfig(this);
        appOpenManager = new AppOpenManager(this);

       Initialisation();

        GetIp();


    }


    public String GetIp()
    {
        // Any other value counts as cached and is returned without touching the network.
        if(ip != null && !ip.equals("0")&&!ip.equals("")){
            com.MelbeZa.PosterPhotoMaker.Utilize.Log.Debug(TAG,"IP present: "+ip);
            return ip;
         }else if(utill.isInternetConnection())
        {
            if(!isServiceCalled){
                isServiceCalled = true;
                try
                {
                    com.MelbeZa.PosterPhotoMaker.Utilize.Log.Debug(TAG,"else "+ip);
                    // get() blocks the calling thread until the task finishes. That thread is the
                    // main thread when called from onCreate or onReceive. A null result fails the
                    // check above, so the next call tries again.
                    ip = new IpServiceCallTask().execute().get();
                    isServiceCalled = false;
                }catch (Exception e)
                {
                    e.printStackTrace();
                    // Fall back to the local Wi-Fi address when the lookup fails
                    WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
                    isServiceCalled =false;

                }

                com.MelbeZa.PosterPhotoMaker.Utilize.Log.Debug(TAG,"IP get: "+ip);
            }
        }
        return ip;
    }


    private void Initialisation()
    {
        utill = new Utils(getApplicationContext());

        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Assumes the broadcast carries extras; on a CONNECTIVITY_ACTION intent the
                // network info is read from EXTRA_NETWORK_INFO.
                NetworkInfo networkInfo = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {

                    GetIp();

                    com.MelbeZa.PosterPhotoMaker.Utilize.Log.Debug(TAG, "Network " + networkInfo.getTypeName() + " connected");
                } else if(intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
                    com.MelbeZa.PosterPhotoMaker.Utilize.Log.Debug(TAG, "There's no network connectivity");
                }


            }
        };

        final IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        // Registered on the application context, so it lives as long as the process; it is only
        // unregistered in onTerminate.
        registerReceiver(networkReceiver, intentFilter);






    }



    public static MyApplication Get() {
        return application != null ? application : null;
    }


    public AdConfig GetAdConfig() {
        // When adConfig is null, a fresh AdConfig is returned on each call and is not stored in
        // the field.
        return adConfig != null ? adConfig : new AdConfig(this);
    }


    @Override
    public void onTerminate() {
        super.onTerminate();


        unregisterReceiver(networkReceiver);

    }
}
