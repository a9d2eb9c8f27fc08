/*
 * Performs one GET request on a background thread, cuts a single text fragment out of the reply,
 * and passes it to a ServiceResponse delegate together with the service type the task was built
 * with. The constructor fixes four query parameters from the ip, package name, limit and offset,
 * and doInBackground always calls MakeServiceRequest with "GET". Failures during the request or
 * the read are printed and appended to errorString. Each instance keeps its own response and
 * stream, so tasks running at the same time do not share results.
 */
package com.MelbeZa.PosterPhotoMaker.Service_call;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ServiceCall_Asynktask extends AsyncTask<Void, Void, String> {

    List<NameValuePair> params;
    String url;
    String service_type;
    int LIMIT;
    int OFFSET;
    public ServiceResponse delegate;
    StringBuilder errorString;
    /**
     * Per task, so a failed call leaves the body empty and delivers no reply.
     */
    String response = "";
    InputStream inputStream;

    /**
     * LIMIT and OFFSET are kept only as fields; the values actually sent are the Lt and Ot
     * parameters built below.
     */
    public ServiceCall_Asynktask(String ip, String url, String package_name, ServiceResponse delegate, String service_type, int limit, int offset) {
        this.url = url;
        errorString = new StringBuilder();
        params = new ArrayList<>();
        params.add(new BasicNameValuePair("Ia", ip));
        params.add(new BasicNameValuePair("Ap", package_name));
        params.add(new BasicNameValuePair("Lt", String.valueOf(limit)));
        params.add(new BasicNameValuePair("Ot", String.valueOf(offset)));

        this.delegate = delegate;
        this.service_type = service_type;
        this.LIMIT = limit;
        this.OFFSET = offset;
    }

    @Override
    protected String doInBackground(Void... params) {

        return MakeServiceRequest(url, "GET", this.params);
    }

    private String MakeServiceRequest(String url, String method, List<NameValuePair> params) {
        try {
            if (method.equals("POST")) {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);
                httpPost.setEntity(new UrlEncodedFormEntity(params));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                inputStream = httpEntity.getContent();
            } else if (method.equals("GET")) {
                try {
                    HttpParams httpParams = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
                    HttpConnectionParams.setSoTimeout(httpParams, 60000);
                    DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
                    String paramString = URLEncodedUtils.format(params, "utf-8");
                    // The encoded parameters are appended with no separator, so url has to end in
                    // "?" already. For example, a url of base? becomes
                    // base?Ia=...&Ap=...&Lt=...&Ot=....
                    url += paramString;

                    HttpResponse httpResponse = httpClient.execute(new HttpGet(url));
                    HttpEntity httpEntity = httpResponse.getEntity();
                    inputStream = httpEntity.getContent();

                } catch (Exception e) {
                    // A failed connection leaves inputStream null. The read below then throws, the
                    // exception is caught, and response stays "".
                    e.printStackTrace();
                    try {
                        errorString.append("Connection error:").append(e.toString());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            errorString.append(e.toString());
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            errorString.append(e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            errorString.append(e.toString());
        }

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            inputStream.close();
            response = sb.toString();

            // Keep only the text between the first "/\">" and the first "</"
            int Start_Cut = response.indexOf("/\">") + 3;
            int End_Cut = response.indexOf("</");
            // Example: the body <a href="x/">Hi</a> gives Start_Cut 10+3=13 and End_Cut 15, so the
            // result is "Hi". If "/\">" is absent, Start_Cut becomes -1+3=2. If the cut range is
            // invalid, substring throws, and response keeps the full untrimmed body assigned just
            // above.
            response = response.substring(Start_Cut, End_Cut);

        } catch (Exception e) {
            e.printStackTrace();
            errorString.append(e.toString());
        }

        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            // result is this task's own body. An empty body skips the callback.
            if (result.length() > 0) {
                delegate.OnTaskComplete(result, service_type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * OnTaskComplete runs on the main thread, because onPostExecute calls it, and it receives the
     * trimmed body and the service_type passed to the constructor.
     */
    public interface ServiceResponse {

        void OnTaskComplete(String responseString, String service_type);
    }

}
