/*
 * Sends a plain-text email over SMTP with JavaMail as soon as an EmailRequest is constructed;
 * there is no separate send call. The short constructor takes sender, password and recipient from
 * Constent_ServiceCall_Module, while the long one takes them as arguments. Both constructors
 * choose a host from the sender address and use port 587 with authentication and STARTTLS. Sending
 * blocks on network I/O, so construction belongs off the main thread, as in SendEmailTask.
 */
package com.MelbeZa.PosterPhotoMaker.Service_call;

import android.util.Log;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class EmailRequest {

    private String host;
    private String port;

    public EmailRequest(String pSubject, String pMessage) throws Exception {

        String pSender = Constent_ServiceCall_Module.SENDER_EMAIL;
        String pPassword = Constent_ServiceCall_Module.PASSWORD;
        String pRecipient = Constent_ServiceCall_Module.RECIPEANT_EMAIL;

        port = "587";

        // The host is chosen by a case-sensitive substring test. An address containing "@gmail"
        // uses smtp.gmail.com, one containing "@yahoo" uses smtp.mail.yahoo.com, and any other
        // address falls through to the last host.
        if (pSender.contains("@gmail")) {
            host = "smtp.gmail.com";
        } else if (pSender.contains("@yahoo")) {
            host = "smtp.mail.yahoo.com";
        } else {
            host = "mail.mailhost.example";
        }

        sendEmail(host, port, pSender, pPassword, pRecipient, pSubject, pMessage, null);
    }

    public EmailRequest(String pSender, String pPassword, String pRecipient, String pSubject, String pMessage, String[] pAttachList) throws Exception {

        port = "587";

        if (pSender.contains("@gmail")) {
            host = "smtp.gmail.com";
        } else if (pSender.contains("@yahoo")) {
            host = "smtp.mail.yahoo.com";
        } else {
            host = "mail.mailhost.example";
        }

        sendEmail(host, port, pSender, pPassword, pRecipient, pSubject, pMessage, pAttachList);
    }

    private void sendEmail(String pHostName, String pPort, final String pUsername, final String pPassword, String pRecipient, String pSubject, String pMessage, String[] fileName) throws Exception {

        Properties props = new Properties();

        props.put("mail.smtp.host", pHostName);
        props.put("mail.smtp.port", pPort);
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.starttls.enable", "true");
        props.put("mail.user", pUsername);
        props.put("mail.password", pPassword);

        // Because mail.smtp.auth is true, the session asks this Authenticator for the sender's
        // credentials when the transport connects.
        Session mailSession = Session.getInstance(props, new Authenticator() {
            @Override
            public PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(pUsername, pPassword);
            }
        });

        Message message = new MimeMessage(mailSession);
        message.setFrom(new InternetAddress(pUsername));

        // With strict parsing, a comma-separated string can name several recipients, and a
        // malformed address throws AddressException out to the constructor's caller.
        InternetAddress[] toAddresses = InternetAddress.parse(pRecipient, true);
        message.setRecipients(Message.RecipientType.TO, toAddresses);

        message.setSubject(pSubject);

        message.setSentDate(new Date());


        message.setText(pMessage);

        // Connects, authenticates, sends and closes in one call. Any MessagingException propagates
        // out of the constructor, so the log line below runs only after a successful send.
        Transport.send(message);
        Log.i("EmailRequest",pMessage);

    }

}
