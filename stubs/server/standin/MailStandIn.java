/*
 * Stand-in for the SMTP server that EmailRequest sends the error mail to. EmailRequest picks the
 * host from the sender's domain (any sender that is not gmail or yahoo goes to
 * mail.mailhost.example) on port 587; the JVM setting -Djdk.net.hosts.file=stubs/server/hosts maps
 * that host to 127.0.0.1. GreenMail (com.icegreen:greenmail) receives the mail there and checks the
 * login against the POSTER_MAIL_SENDER and POSTER_MAIL_PASSWORD settings.
 */
package standin;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

public class MailStandIn {

    public static final int SMTP_PORT = 587;

    /** Starts GreenMail's SMTP server on 127.0.0.1:587 with the sender account of the settings. */
    public static GreenMail startFromSettings() {
        GreenMail mail = new GreenMail(new ServerSetup(SMTP_PORT, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        String sender = System.getenv("POSTER_MAIL_SENDER");
        mail.setUser(sender, sender, System.getenv("POSTER_MAIL_PASSWORD"));
        mail.start();
        return mail;
    }
}
