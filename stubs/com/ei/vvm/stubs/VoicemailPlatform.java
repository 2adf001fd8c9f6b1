package com.ei.vvm.stubs;

import com.icegreen.greenmail.store.FolderException;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

/**
 * Stand-in for the operator's voicemail platform: one subscriber's IMAP mailbox, served by GreenMail
 * on 127.0.0.1 at a free port. A deposited voicemail is a multipart/voice-message mail with an
 * audio/amr part and the headers the app's VVMClient reads (Message-ID, Date, From = the
 * subscriber's number, Sender = the caller, Content-Duration). GreenMail's IMAP ENVELOPE gives the
 * bare From number a host, so the app reads it as "number@localhost".
 */
public class VoicemailPlatform {

    private static final String HOST = "127.0.0.1";
    private static final String DOMAIN = "vvm.test";

    private final GreenMail greenMail;
    private final GreenMailUser user;
    private final String login;
    private final int port;
    private int deposited;

    /** Starts the IMAP server with the account {@code login} (the subscriber's number) and {@code password}. */
    public VoicemailPlatform(String login, String password) {
        this.login = login;
        greenMail = new GreenMail(new ServerSetup(0, HOST, ServerSetup.PROTOCOL_IMAP));
        greenMail.start();
        user = greenMail.setUser(login + "@" + DOMAIN, login, password);
        port = greenMail.getImap().getPort();
    }

    /** Takes the server down: the port refuses connections from now on. */
    public void stop() {
        greenMail.stop();
    }

    public String getHost() {
        return HOST;
    }

    public int getPort() {
        return port;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return user.getPassword();
    }

    /** Changes the account's password on the platform; a client still using the old one is refused. */
    public void setPassword(String password) {
        user.setPassword(password);
    }

    /**
     * Leaves a voicemail in the inbox, unseen.
     *
     * @param caller the caller's number, or null for a hidden caller
     * @return its Message-ID, which the app uses as the voicemail's UID
     */
    public String deposit(String caller, Date date, int durationSeconds, byte[] amr) throws MessagingException {
        final String messageId = "<" + (++deposited) + "." + date.getTime() + "." + login + "@" + DOMAIN + ">";
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties())) {
            @Override
            protected void updateMessageID() throws MessagingException {
                setHeader("Message-ID", messageId);
            }
        };
        message.setFrom(new InternetAddress(login));
        message.setHeader("Sender", "<" + (caller == null ? "unknown" : caller) + "@" + DOMAIN + ">");
        message.setHeader("Content-Duration", Integer.toString(durationSeconds));
        message.setSentDate(date);
        message.setSubject("voice message");
        MimeBodyPart voice = new MimeBodyPart();
        voice.setDataHandler(new DataHandler(new ByteArrayDataSource(amr, "audio/amr")));
        voice.setFileName("voicemail.amr");
        MimeMultipart body = new MimeMultipart("voice-message");
        body.addBodyPart(voice);
        message.setContent(body);
        message.saveChanges();
        user.deliver(message);
        return messageId;
    }

    /** The messages in the inbox as the server holds them (Message-ID, IMAP UID, flags), oldest first. */
    public List<StoredMessage> inbox() throws FolderException {
        return greenMail.getManagers().getImapHostManager().getInbox(user).getMessages();
    }
}
