package com.MelbeZa.PosterPhotoMaker.ModelClass;

/**
 * The URL of a service request and the HTTP status it got, reported in the error mail.
 */
public class RequestParameter {

    String reqUrl = "";
    int responseCode;

    public String getReqUrl() {
        return reqUrl;
    }

    public void setReqUrl(String reqUrl) {
        this.reqUrl = reqUrl;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }
}
