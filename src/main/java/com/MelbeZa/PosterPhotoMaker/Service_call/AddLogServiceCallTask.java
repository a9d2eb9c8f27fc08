package com.MelbeZa.PosterPhotoMaker.Service_call;

import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends one log entry (an error report after a crash) to ADD_LOG_RECORD_DETAIL as a form POST,
 * since the report is a whole stack trace. Like SendEmailTask, the constructor starts the task,
 * so it must be created on the main thread. The reply is not used.
 */
public class AddLogServiceCallTask extends AsyncTask<Void, Void, Void> {

    List<NameValuePair> params = new ArrayList<>();

    /**
     * @param ip      the caller's address
     * @param type    the kind of entry, "E" for an error
     * @param app     the app's version and package
     * @param screen  the class that sends it
     * @param detail  the report itself
     * @param extra1  free fields, sent as given
     */
    public AddLogServiceCallTask(String ip, String type, String app, String screen, String detail,
                                 String extra1, String extra2, String extra3, String extra4) {
        params.add(new BasicNameValuePair("Ia", ip));
        params.add(new BasicNameValuePair("Ty", type));
        params.add(new BasicNameValuePair("Ap", app));
        params.add(new BasicNameValuePair("Sc", screen));
        params.add(new BasicNameValuePair("Ds", detail));
        params.add(new BasicNameValuePair("E1", extra1));
        params.add(new BasicNameValuePair("E2", extra2));
        params.add(new BasicNameValuePair("E3", extra3));
        params.add(new BasicNameValuePair("E4", extra4));
        execute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
            HttpConnectionParams.setSoTimeout(httpParams, 60000);
            HttpPost httpPost = new HttpPost(Constent_ServiceCall_Module.ADD_LOG_RECORD_DETAIL);
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse httpResponse = new DefaultHttpClient(httpParams).execute(httpPost);
            EntityUtils.consume(httpResponse.getEntity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
