package com.ei.vvm.client;

import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.ei.vvm.client.interfaces.VVMClientTaskCompletedListener;
import com.ei.vvm.client.interfaces.VVMClientTaskResponse;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.FolderNotFoundException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.UIDFolder;
import javax.mail.internet.MimeBodyPart;

/**
 * One-shot IMAP task: fetches INBOX voicemails, applies delete and seen flags, then reports to the
 * listener on the UI thread.
 */
public class VVMClient extends AsyncTask<Void, Void, VVMClientTaskResponse> {

    private VVMConfig config;
    private boolean useTls;
    private ArrayList<String> uidsToDelete;
    private ArrayList<String> uidsToSkip;
    private ArrayList<String> uidsToMarkAsRead;
    private VVMClientTaskCompletedListener listener;
    private Object listenerObject;
    private boolean authHasFailed = false;
    private boolean connectionHasFailed = false;

    /**
     * Null UID arrays become empty lists so later contains() checks need no null handling.
     */
    private VVMClient(VVMConfig config, boolean useTls, @Nullable String[] uidsToSkip, @Nullable String[] uidsToMarkAsRead, @Nullable String[] uidsToDelete, VVMClientTaskCompletedListener listener, @Nullable Object listenerObject) {
        this.config = config;
        this.useTls = useTls;

        if (uidsToDelete != null) {
            this.uidsToDelete = new ArrayList<>(Arrays.asList(uidsToDelete));
        } else {
            this.uidsToDelete = new ArrayList<>(0);
        }

        if (uidsToSkip != null) {
            this.uidsToSkip = new ArrayList<>(Arrays.asList(uidsToSkip));
        } else {
            this.uidsToSkip = new ArrayList<>(0);
        }

        if (uidsToMarkAsRead != null) {
            this.uidsToMarkAsRead = new ArrayList<>(Arrays.asList(uidsToMarkAsRead));
        } else {
            this.uidsToMarkAsRead = new ArrayList<>(0);
        }

        this.listener = listener;
        this.listenerObject = listenerObject;
    }

    /**
     * Asynchronously executes a VVM Client task.
     *
     * @param config              The VVM client configuration object
     * @param useTls              Whether STARTTLS is required on the IMAP connection
     * @param uidsToSkip          An optional array of message UIDs to skip
     * @param uidsToMarkAsRead    An optional array of message UIDs to mark as read
     * @param uidsToDelete        An optional array of message UIDs to delete
     * @param listener            An object listener to receive event calls
     * @param listenerObject      An object to be returned in the listener
     */
    public static void executeAsync(VVMConfig config, boolean useTls, @Nullable String[] uidsToSkip, @Nullable String[] uidsToMarkAsRead, @Nullable String[] uidsToDelete,
                                    VVMClientTaskCompletedListener listener, @Nullable Object listenerObject) {
        VVMClient client = new VVMClient(config, useTls, uidsToSkip, uidsToMarkAsRead, uidsToDelete, listener, listenerObject);
        // An AsyncTask may run only once, so every call builds a new client.
        client.execute();
    }

    /**
     * Creates an IMAP connection to the VVM server and returns the Store object.
     * Callers MUST close the returned Store object manually when finished.
     */
    private Store connect() throws AuthenticationFailedException, NoSuchProviderException, MessagingException {
        if (config == null) {
            throw new NullPointerException();
        }

        // Create an IMAP connection and retrieve all messages
        // Ignore base64 decoding errors
        Properties newProperties = new Properties();
        // This is a JVM-wide system property, not a session property, so it affects every mail
        // session in the process.
        System.setProperty("mail.mime.base64.ignoreerrors", "true");

        // Connect to the server with TLS or not
        if (useTls) {
            // Without useTls no auth or STARTTLS properties are set and the login goes over plain
            // IMAP.
            newProperties.put("mail.imap.starttls.enable", "true");
            newProperties.put("mail.imap.starttls.required", "true");
            newProperties.put("mail.imap.auth", "true");
        }

        // Setup extra properties
        newProperties.setProperty("mail.imap.partialfetch", "false");
        newProperties.setProperty("mail.imaps.partialfetch", "false");

        // Create the session and connect
        Session session = Session.getInstance(newProperties, null);
        Store store = session.getStore("imap");
        // Fails with AuthenticationFailedException on bad credentials, which doInBackground turns
        // into authHasFailed.
        store.connect(config.getServerHost(), config.getServerPort(), config.getLogin(), config.getPassword());

        return store;
    }

    /**
     * By default this method connects to the VVM Server and gets all the mail messages (through IMAP)
     * <ul>
     * <li>If you provide an uidsToSkip argument, then the messages matching those UIDs will be fetched but the content will be ignored</li>
     * <li>If you provide uidsToMarkAsRead and/or uidsToDelete arguments, then those messages will be marked as read and/or deleted</li>
     * </ul>
     * Once the task is complete, the defined event listener callback will be called.
     */
    @Override
    protected VVMClientTaskResponse doInBackground(Void... param) {
        VVMClientTaskResponse response = new VVMClientTaskResponse();
        // Echoed back even if the connection fails, so the listener always knows what was
        // requested for deletion.
        response.setUidsToDelete(uidsToDelete.toArray(new String[uidsToDelete.size()]));
        ArrayList<VVMMessage> vvmMessageArrayList = new ArrayList<>();
        ArrayList<String> vvmMessagesToMarkAsRead = new ArrayList<>();

        Store store = null;

        try {
            // Connect to the server(s) and retrieve all messages
            store = connect();

            // Open the INBOX folder
            IMAPFolder folder = (IMAPFolder) store.getFolder("INBOX");
            if (folder == null) {
                throw new FolderNotFoundException();
            }

            // Get all messages
            folder.open(Folder.READ_WRITE);
            int messageCount = folder.getMessageCount();
            if (messageCount > 0) {
                Message[] messages = folder.getMessages();

                // Prepare a fetch profile and download the messages from the server
                FetchProfile fetchProfile = new FetchProfile();
                fetchProfile.add(UIDFolder.FetchProfileItem.FLAGS);
                fetchProfile.add(UIDFolder.FetchProfileItem.CONTENT_INFO);
                fetchProfile.add(UIDFolder.FetchProfileItem.ENVELOPE);
                // These custom headers are read by name below; a message lacking one makes the [0]
                // index fail.
                fetchProfile.add("message-id");
                fetchProfile.add("sender");
                fetchProfile.add("content-duration");
                folder.fetch(messages, fetchProfile);

                // Iterate through the fetched messages
                for (int i = 0; i < messageCount; i++) {
                    // Get message data
                    IMAPMessage message = (IMAPMessage)messages[i];
                    // getFrom, the [0] indexes and parseInt throw unchecked exceptions on missing
                    // or malformed headers, which are reported as a connection failure.
                    String destination = message.getFrom()[0].toString();
                    Integer length = message.getSize();
                    Date sendDate = message.getSentDate();
                    Flags flags = message.getFlags();
                    boolean seen = flags.contains(Flags.Flag.SEEN);
                    // Message-ID serves as the UID that callers pass in the skip, read and delete
                    // lists.
                    String uid = message.getHeader("message-id")[0];
                    String sender = message.getHeader("sender")[0];
                    Integer duration = Integer.parseInt(message.getHeader("content-duration")[0]);

                    // Deletion wins over skip; flagged messages are expunged when the folder is
                    // closed below.
                    if (uidsToDelete.contains(uid)) { // Mark message for deletion
                        message.setFlag(Flags.Flag.DELETED, true);
                    } else if (uidsToSkip.contains(uid)) { // Check if messages are flagged as SEEN or NOT SEEN
                        // Reports skipped messages already read on the server but not yet known as
                        // read by the caller.
                        if (flags.contains(Flags.Flag.SEEN) && !uidsToMarkAsRead.contains(uid)) {
                            vvmMessagesToMarkAsRead.add(uid);
                        }
                        // Pushes the caller's read state to the server for skipped messages still
                        // unseen.
                        if (!flags.contains(Flags.Flag.SEEN) && uidsToMarkAsRead.contains(uid)) {
                            message.setFlag(Flags.Flag.SEEN, true);
                        }
                    } else {
                        // Prevent marking message as READ
                        message.setPeek(true);

                        // Create a vvm message structure object
                        Object contents =  message.getContent();
                        // Null if no audio/amr part is found.
                        byte[] file = saveAllPartsToByte(contents, uid);
                        VVMMessage vvmMessage = new VVMMessage(file, destination, length, sendDate, seen, sender, uid, duration);
                        vvmMessageArrayList.add(vvmMessage);
                    }
                }

                response.setVvmMessages(vvmMessageArrayList.toArray(new VVMMessage[vvmMessageArrayList.size()]));
            } else {
                response.setVvmMessages(new VVMMessage[0]);
            }
            folder.close(true);

            // Both branches yield a non-null array, so callers can skip null checks on success.
            if (vvmMessagesToMarkAsRead.size() > 0) {
                response.setUidsToMarkAsRead(vvmMessagesToMarkAsRead.toArray(new String[vvmMessagesToMarkAsRead.size()]));
            } else {
                response.setUidsToMarkAsRead(new String[0]);
            }
        } catch (AuthenticationFailedException e) {
            authHasFailed = true;
        } catch (FolderNotFoundException e) {
            connectionHasFailed = true;
        } catch (NoSuchProviderException e) {
            connectionHasFailed = true;
        } catch (MessagingException e) {
            connectionHasFailed = true;
        } catch (IOException e) {
            connectionHasFailed = true;
        } catch (RuntimeException e) {
            connectionHasFailed = true;
        } finally {
            // Close the store
            if (store != null) {
                try {
                    store.close();
                } catch (MessagingException e) {
                    // Nothing to do
                    // We are closing the store after all...
                }
            }
        }

        return response;
    }

    @Override
    protected void onPostExecute (VVMClientTaskResponse response) {
        // Auth failure takes priority over connection failure in the callback chosen.
        if (authHasFailed) {
            listener.onVvmClientAuthFailedException(response, listenerObject);
        } else if (connectionHasFailed) {
            listener.onVvmClientConnectionFailedException(response, listenerObject);
        } else {
            listener.onVvmClientTaskCompletion(response, listenerObject);
        }
    }

    /**
     * Returns the last audio/amr part found, including parts inside nested multiparts.
     */
    private byte[] saveAllPartsToByte(Object contents, String uid) throws MessagingException, IOException {
        byte[] data = null;
        InputStream is = null;

        try {
            // Throws ClassCastException if the content is not multipart, for example a plain-text
            // message.
            Multipart mp = (Multipart) contents;
            int count = mp.getCount();
            for (int i = 0; i < count; i++) {
                MimeBodyPart part = (MimeBodyPart)mp.getBodyPart(i);
                if (part.getContent() instanceof Multipart){
                    byte[] nested = saveAllPartsToByte(part.getContent(), uid);
                    if (nested != null) {
                        data = nested;
                    }
                } else {
                    if (part.getContentType().toLowerCase().startsWith("audio/amr")) {
                        is = part.getInputStream();
                        ByteArrayOutputStream buff = new ByteArrayOutputStream();
                        // Reads byte by byte; slow for large audio but bounded by the part size.
                        int nextByte = is.read();

                        while (nextByte > -1) {
                            buff.write(nextByte);
                            nextByte = is.read();
                        }

                        buff.flush();
                        data = buff.toByteArray();
                        is.close();
                    }
                }
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return data;
    }
}
