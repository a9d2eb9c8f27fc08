/*
 * Requests the URL in Constent_ServiceCall_Module.GET_IP with a GET on a background thread, parses
 * the reply as JSON, and returns the text of its "query" value. The result is also stored in the
 * static field response, and onPostExecute only calls the superclass, so the value is reached
 * through get() or that field. Because response and inputStream are static, all instances share
 * them, and a run that fails before assigning response returns whatever an earlier run left there,
 * or "" if there was none.
 */
package com.MelbeZa.PosterPhotoMaker.Service_call;

import android.os.AsyncTask;

import com.MelbeZa.PosterPhotoMaker.ModelClass.RequestParameter;
import com.MelbeZa.PosterPhotoMaker.Utilize.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class IpServiceCallTask extends AsyncTask<Void, String, String> {
    /**
     * Records the request URL and the HTTP status code for this task.
     */
    private RequestParameter requestParameter = new RequestParameter();
    static String response = "";
    static InputStream inputStream;

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
    }

    @Override
    protected String doInBackground(Void... params) {
        MakeServiceRequest(Constent_ServiceCall_Module.GET_IP, Constent_ServiceCall_Module.GET_METHOD);
        return response;
    }

    private String MakeServiceRequest(String url, String method) {
        try {
            if (method.equals("POST")) {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                inputStream = httpEntity.getContent();
            } else if (method.equals("GET")) {
                try {
                    HttpParams httpParams = new BasicHttpParams();
                    // Both the connect timeout and the read timeout are 60000 ms, which is 60
                    // seconds.
                    HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
                    HttpConnectionParams.setSoTimeout(httpParams, 60000);
                    DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
                    requestParameter.setReqUrl(url);
                    HttpResponse httpResponse = httpClient.execute(new HttpGet(url));
                    requestParameter.setResponseCode(httpResponse.getStatusLine().getStatusCode());

                    HttpEntity httpEntity = httpResponse.getEntity();
                    inputStream = httpEntity.getContent();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reading runs even when the request failed. A null or already-closed stream then throws
        // inside this try, the exception is caught, and response keeps its previous value.
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings, so each line gets "\n" added back; the JSON parser
                // ignores the extra whitespace.
                sb.append(line + "\n");
            }
            inputStream.close();
            String json = sb.toString();
            Log.Debug("MyApplication", json);
            JSONObject jObj = new JSONObject(json);
            // get throws JSONException when the "query" key is absent. That exception is caught
            // below, so response is left as it was.
            response = jObj.get("query").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

}
