/*
 * Runs VVMClient's sync against a GreenMail IMAP server on the local host. Each test deposits
 * voicemail messages, starts executeAsync with lists of UIDs to skip, mark read and delete, and
 * pumps the main looper until the listener records an outcome. Afterwards the server is inspected
 * through a separate JavaMail store to see what the client changed. The tests cover audio
 * download, a nested multipart, expunging and SEEN flagging, and a wrong password.
 */
package com.ei.vvm.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ei.vvm.client.interfaces.VVMClientTaskCompletedListener;
import com.ei.vvm.client.interfaces.VVMClientTaskResponse;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** VVMClient against a real IMAP server (GreenMail) on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class VVMClientTest {

    private static final String LOGIN = "0612345678";
    private static final String PASSWORD = "secret";

    private GreenMail greenMail;
    private GreenMailUser user;

    @Before
    public void startServer() throws Exception {
        // The port is read back from getImap() wherever a client connects, rather than taken from
        // this setup.
        greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAP));
        greenMail.start();
        // The user's email and login are both LOGIN, which matches the login that sync puts in its
        // config.
        user = greenMail.setUser(LOGIN, LOGIN, PASSWORD);
    }

    @After
    public void stopServer() {
        greenMail.stop();
    }

    private void deposit(String uid, String caller, byte[] audio) throws Exception {
        deposit(uid, caller, audio, false);
    }

    /** With {@code nested}, the text and audio parts sit in a multipart inside the message's multipart. */
    private void deposit(final String uid, String caller, byte[] audio, boolean nested) throws Exception {
        // saveChanges calls updateMessageID. Overriding it keeps the given uid as the Message-ID
        // instead of a generated one. That uid is what the tests expect from getUid and what
        // serverMessage matches on.
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties())) {
            @Override
            protected void updateMessageID() throws javax.mail.MessagingException {
                setHeader("Message-ID", uid);
            }
        };
        message.setFrom(new InternetAddress(LOGIN));
        message.setHeader("Sender", "<" + caller + "@vvm.test>");
        // This value of 3 is what the first test expects from getDuration.
        message.setHeader("Content-Duration", "3");
        message.setSentDate(new Date());
        MimeBodyPart text = new MimeBodyPart();
        text.setText("voicemail");
        MimeBodyPart voice = new MimeBodyPart();
        voice.setDataHandler(new DataHandler(new ByteArrayDataSource(audio, "audio/amr")));
        voice.setFileName("voicemail.amr");
        MimeMultipart multipart = new MimeMultipart();
        multipart.addBodyPart(text);
        multipart.addBodyPart(voice);
        // Wraps the finished two-part multipart in one body part inside a new outer multipart, so
        // the text and audio sit one level deeper.
        if (nested) {
            MimeBodyPart inner = new MimeBodyPart();
            inner.setContent(multipart);
            multipart = new MimeMultipart(inner);
        }
        message.setContent(multipart);
        message.saveChanges();
        // Puts the message straight into the user's inbox on the server.
        user.deliver(message);
    }

    /**
     * The config always carries the Ready status. The wait polls every 20 ms for up to 20 s and
     * idles the main looper each round, so callbacks posted to it run. On timeout the outcome
     * stays null and the caller's first assertion fails.
     */
    private Result sync(String password, String[] skip, String[] read, String[] delete) throws Exception {
        Result result = new Result();
        VVMConfig config = new VVMConfig(LOGIN, password, "127.0.0.1", greenMail.getImap().getPort(), VVMStatus.Ready);
        VVMClient.executeAsync(config, false, skip, read, delete, result, null);
        long end = System.currentTimeMillis() + 20000;
        while (result.outcome == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result;
    }

    /** The message as the server holds it, its inbox opened in {@code mode} (Folder.READ_ONLY or READ_WRITE). */
    private Message serverMessage(String uid, int mode) throws Exception {
        // A fresh store, separate from the client's connection, so flags are read as the server
        // now holds them.
        Store store = Session.getInstance(new Properties()).getStore("imap");
        store.connect("127.0.0.1", greenMail.getImap().getPort(), LOGIN, PASSWORD);
        Folder inbox = store.getFolder("INBOX");
        inbox.open(mode);
        for (Message m : inbox.getMessages()) {
            // Matches on the first Message-ID value, which deposit set to the uid.
            if (uid.equals(m.getHeader("Message-ID")[0])) {
                return m;
            }
        }
        throw new AssertionError("no message " + uid);
    }

    @Test
    public void downloadsEachVoicemailWithItsAudio() throws Exception {
        // The payloads differ so that each message's bytes can be told apart. The assertions below
        // expect the messages in deposit order.
        byte[] first = "#!AMR\n first".getBytes("UTF-8");
        byte[] second = "#!AMR\n second".getBytes("UTF-8");
        deposit("<m1@vvm.test>", "+33699887766", first);
        deposit("<m2@vvm.test>", "0611223344", second);

        Result result = sync(PASSWORD, null, null, null);

        assertEquals("completed", result.outcome);
        VVMMessage[] messages = result.response.getVvmMessages();
        assertEquals(2, messages.length);
        assertEquals("<m1@vvm.test>", messages[0].getUid());
        assertArrayEquals(first, messages[0].getData());
        assertEquals(3, messages[0].getDuration());
        assertEquals("<m2@vvm.test>", messages[1].getUid());
        assertArrayEquals(second, messages[1].getData());
    }

    @Test
    public void findsTheAudioInANestedMultipart() throws Exception {
        byte[] audio = "#!AMR\n nested".getBytes("UTF-8");
        deposit("<m1@vvm.test>", "0611223344", audio, true);

        Result result = sync(PASSWORD, null, null, null);

        assertEquals("completed", result.outcome);
        assertArrayEquals(audio, result.response.getVvmMessages()[0].getData());
    }

    @Test
    public void expungesDeletedAndFlagsReadVoicemailsOnTheServer() throws Exception {
        // Three cases: one to delete, one to be flagged read through the read list, and one
        // already marked SEEN on the server before the sync.
        deposit("<gone@vvm.test>", "0611223344", new byte[] {1});
        deposit("<heard@vvm.test>", "0611223344", new byte[] {2});
        deposit("<readthere@vvm.test>", "0611223344", new byte[] {3});
        serverMessage("<readthere@vvm.test>", Folder.READ_WRITE).setFlag(Flags.Flag.SEEN, true);

        // Both kept messages are skipped, so none is downloaded and getVvmMessages comes back
        // empty.
        String[] skip = {"<heard@vvm.test>", "<readthere@vvm.test>"};
        Result result = sync(PASSWORD, skip, new String[] {"<heard@vvm.test>"}, new String[] {"<gone@vvm.test>"});

        assertEquals("completed", result.outcome);
        assertEquals(0, result.response.getVvmMessages().length);
        // Two messages remain on the server: the deleted one was expunged and the other two were
        // kept.
        assertEquals(2, greenMail.getReceivedMessages().length);
        assertTrue(serverMessage("<heard@vvm.test>", Folder.READ_ONLY).isSet(Flags.Flag.SEEN));
        // Only the message that was already SEEN on the server is reported back to be marked read.
        // The one just flagged through the read list is not.
        assertEquals(Arrays.asList("<readthere@vvm.test>"), Arrays.asList(result.response.getUidsToMarkAsRead()));
    }

    @Test
    public void wrongPasswordIsAnAuthenticationFailure() throws Exception {
        // A message is waiting, yet the auth failure yields a null message array rather than an
        // empty one.
        deposit("<m1@vvm.test>", "0611223344", new byte[] {1});

        Result result = sync("wrong", null, null, null);

        assertEquals("auth", result.outcome);
        assertNull(result.response.getVvmMessages());
    }

    /**
     * Listener that records which callback fired. Each callback writes response before the
     * volatile outcome, so once the loop in sync sees an outcome, the response stored with it is
     * visible too.
     */
    private static class Result implements VVMClientTaskCompletedListener {
        volatile String outcome;
        VVMClientTaskResponse response;

        @Override
        public void onVvmClientTaskCompletion(VVMClientTaskResponse response, Object status) {
            this.response = response;
            outcome = "completed";
        }

        @Override
        public void onVvmClientAuthFailedException(VVMClientTaskResponse response, Object status) {
            this.response = response;
            outcome = "auth";
        }

        /**
         * Connection failures end here; no test expects this outcome.
         */
        @Override
        public void onVvmClientConnectionFailedException(VVMClientTaskResponse response, Object status) {
            this.response = response;
            outcome = "connection";
        }
    }
}
