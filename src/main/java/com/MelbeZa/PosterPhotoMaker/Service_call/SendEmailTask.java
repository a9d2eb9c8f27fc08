/*
 * Sends one email in the background. The constructor stores the subject and message and starts the
 * task itself, and any failure in EmailRequest is only printed.
 */
package com.MelbeZa.PosterPhotoMaker.Service_call;

import android.os.AsyncTask;

public class SendEmailTask extends AsyncTask<Void, Void, Void> {
    String subject;
    String message;

    public SendEmailTask(String subject, String message) {
        this.subject = subject;
        this.message = message;
        execute();
    }

    @Override
    protected Void doInBackground(Void... params) {

        try {
            new EmailRequest(subject, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
