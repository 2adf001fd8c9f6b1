/*
 * Keeps the set of stored voicemails. Each voicemail is a pair of private files named by its
 * hashed uid: "<hash>.vvm" holds the serialized MessageData and "<hash>.amr" holds the audio. The
 * first getInstance call starts this AsyncTask, which loads the local files in the background and
 * then broadcasts that the manager is ready. processLocalMessages is the central step: deletions,
 * new messages and share stamps change the files and then call it. It rebuilds allItems (hash to
 * data) and originalToHashed (server uid to hash) from disk. The manager also keeps UI state, a
 * selection list and one expanded item. When both locks are needed, originalToHashedLock is taken
 * before allItemsLock.
 */
package com.ei.vvm.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;

import com.ei.vvm.client.VVMMessage;
import com.ei.vvm.helpers.FileHelper;
import com.ei.vvm.helpers.IntentsHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class MessageManager extends AsyncTask<Context, Void, Void> {

    /**
     * 24 × 60 × 60 × 1000 ms; a public copy shared longer ago than this is deleted on reload.
     */
    public final static long ONE_DAY = 86400000L;
    public final static String DATA_FILE_EXTENSION = ".vvm";
    public final static String AUDIO_FILE_EXTENSION = ".amr";

    /**
     * Set while processLocalMessages runs so callers can tell a reload is under way.
     */
    private boolean isWorking = false;
    /**
     * Number of .vvm files found at the last integrity check, counted before orphans and
     * unreadable files are removed, so it can exceed the loaded count.
     */
    private int provisionalNumberOfItems = 0;
    private static MessageManager instance;
    /**
     * Keyed by hashed uid; processLocalMessages replaces the whole map instead of editing it.
     */
    private HashMap<String, MessageData> allItems = new HashMap<>();
    private HashMap<String, String> originalToHashed = new HashMap<>();
    /**
     * Hashed uids in the order they were selected; cleared on every reload.
     */
    private ArrayList<String> selectedItems = new ArrayList<>();
    /**
     * Hashed uid of the single expanded item; it survives reloads because processLocalMessages
     * applies it again to the freshly read objects.
     */
    private String expandedItem = null;

    private ReentrantLock allItemsLock = new ReentrantLock();
    private ReentrantLock originalToHashedLock = new ReentrantLock();

    private MessageManager(Context appContext) {}

    //SINGLETON PATTERN
    protected static MessageManager getInstance(Context appContext) {
        // The background load is started only when the instance is created, since an AsyncTask can
        // execute once; later callers may get the instance before loading finishes.
        if (instance == null) {
            instance = new MessageManager(appContext);
            instance.execute(appContext);
        }
        return instance;
    }

    @Override
    protected Void doInBackground(Context... params) {
        // params[0] is the context passed to getInstance.
        instance.processLocalMessages(params[0]);
        // Sent only after the load, so receivers find allItems filled.
        IntentsHelper.sendMessageManagerReady(params[0]);
        return null;
    }

    //METHODS------------------------------------------------------------------------------------------------------
    //Internal Methods------------------------------------------------------------------------------------------------------
    protected void checkFileIntegrity(Context context) {
        // List all files to check
        ArrayList<String> datas = FileHelper.getFileListOfTypeInPrivate(context, DATA_FILE_EXTENSION);
        provisionalNumberOfItems = datas.size();
        ArrayList<String> audios = FileHelper.getFileListOfTypeInPrivate(context, AUDIO_FILE_EXTENSION);

        // Delete files without any corresponding files
        for(String s : datas) {
            // The base name is the text before the first dot, e.g. "ab12.vvm" gives "ab12" and the
            // expected partner "ab12.amr".
            String[] spl = s.split("\\.");
            String audio = spl[0] + AUDIO_FILE_EXTENSION;
            if(!audios.contains(audio)) {
                FileHelper.deleteFileInPrivate(context, s);
            }
        }
        // Compares against the lists read before the first loop, so the audio files checked here
        // are the ones found on entry.
        for(String s : audios) {
            String[] spl = s.split("\\.");
            String data = spl[0] + DATA_FILE_EXTENSION;
            if(!datas.contains(data)) {
                FileHelper.deleteFileInPrivate(context, s);
            }
        }
    }
    //External Methods------------------------------------------------------------------------------------------------------

    public void clearSelected() {
        // Clears the flag on each selected item before emptying the list, so item state and list
        // agree.
        for (String hashedUid : selectedItems) {
            allItems.get(hashedUid).setIsSelected(false);
        }
        selectedItems.clear();
    }

    /**
     * Removes both files for each hash, then a single reload drops them from the maps.
     */
    protected void deleteMessages(Context context, String[] hashedUids) {
        for(String hashedUid : hashedUids) {
            FileHelper.deleteFileInPrivate(context, hashedUid+DATA_FILE_EXTENSION);
            FileHelper.deleteFileInPrivate(context, hashedUid+AUDIO_FILE_EXTENSION);
        }
        processLocalMessages(context);
    }

    protected void deleteAllMessagesOfOtherMsisdn(Context context, String currentMsisdn) {
        // Held while iterating so a reload cannot swap the map mid-loop; the reload runs after
        // unlock so this thread never waits for originalToHashedLock while holding allItemsLock.
        allItemsLock.lock();
        try {
            for (Map.Entry<String, MessageData> entry : allItems.entrySet()) {
                // A message is kept only if its called number loosely matches the current number.
                if(!entry.getValue().matchCalledNumber(currentMsisdn)) {
                    FileHelper.deleteFileInPrivate(context, entry.getKey()+DATA_FILE_EXTENSION);
                    FileHelper.deleteFileInPrivate(context, entry.getKey()+AUDIO_FILE_EXTENSION);
                }
            }
        }finally {allItemsLock.unlock();}
        processLocalMessages(context);
    }

    //GETTER------------------------------------------------------------------------------------------------------
    public MessageData getMessage(String hashedUid) {return allItems.get(hashedUid);}
    /**
     * A hash not in allItems adds a null entry, so the result always has the same length as the
     * input.
     */
    public MessageData[] getMessages(String[] hashedUids){
        ArrayList<MessageData> list = new ArrayList<>();
        for(String hashedUid: hashedUids){
            list.add(getMessage(hashedUid));
        }
        return list.toArray(new MessageData[list.size()]);
    }
    public String[] getSelectedItems() {return selectedItems.toArray(new String[selectedItems.size()]);}
    public ArrayList<MessageData> getAllMessages() {
        allItemsLock.lock();
        // The copy is made under the lock and sorted afterwards, so sorting never blocks other
        // users of the map.
        ArrayList<MessageData> d = new ArrayList<>(0);
        try{
            d = new ArrayList<>(allItems.values());
        }finally {allItemsLock.unlock();}

        Collections.sort(d, new Comparator<MessageData>() {
            @Override
            public int compare(MessageData m1, MessageData m2) {
                // Newest first: with m1 at 1000 and m2 at 2000 the difference is 1000, so compare
                // returns 1 and m1 sorts after m2. Equal times fall back to the hashed uids' hash
                // codes.
                long timeComparison = (m2.getCallDate().getTime() - m1.getCallDate().getTime());
                return timeComparison > 0 ? 1 : (timeComparison < 0 ? -1 : (m2.getHashedUid().hashCode() - m1.getHashedUid().hashCode()));
            }
        });
        return d;
    }

    public String[] getMessagesSenders(Context context, String[] hashedUids) {
        ArrayList<String> senders = new ArrayList<>();
        allItemsLock.lock();
        try {
            for (String h : hashedUids) {
                senders.add(allItems.get(h).getCallerName());
            }
        }finally {allItemsLock.unlock();}
        return senders.toArray(new String[senders.size()]);
    }

    protected String[] getHashedUidsFromOriginal(String[] originalUids) {
        ArrayList<String> hashedUids = new ArrayList<>();
        for(String o : originalUids) {
            // An unknown server uid gives a null element.
            hashedUids.add(originalToHashed.get(o));
        }
        return hashedUids.toArray(new String[hashedUids.size()]);
    }

    protected String[] getAllOriginalUids() {
        ArrayList<String> originalUids = new ArrayList<>(0);
        allItemsLock.lock();
        try{
            // The list is sized under the lock; the loop below then collects each stored server
            // uid.
            originalUids = new ArrayList<>(allItems.size());
        }
        finally {allItemsLock.unlock();}

        for (Map.Entry<String, MessageData> entry : allItems.entrySet()) {
            originalUids.add(entry.getValue().getOriginalUid());
        }

        return originalUids.toArray(new String[originalUids.size()]);
    }

    protected String[] getAllReadOriginalUids() {
        ArrayList<String> originalUids = new ArrayList<>(0);
        // Taken in processLocalMessages' order, or a sync started while it loads deadlocks with it.
        originalToHashedLock.lock();
        allItemsLock.lock();
        try{
            originalUids = new ArrayList<>(allItems.size());
            for (Map.Entry<String, MessageData> entry : allItems.entrySet()) {
                // Only messages marked read are reported.
                if(entry.getValue().getHasBeenRead()) {
                    originalUids.add(entry.getValue().getOriginalUid());
                }
            }
        }
        finally {
            allItemsLock.unlock();
            originalToHashedLock.unlock();
        }
        return originalUids.toArray(new String[originalUids.size()]);
    }

    //Processors------------------------------------------------------------------------------------------------------
    protected void processNewMessages(Context context, VVMMessage[] newMessages) {
        // Pruning orphans first means an .amr file left without its .vvm is removed before new
        // files are written.
        checkFileIntegrity(context);
        for(VVMMessage m : newMessages) {
            // Create message and get its hashed uid
            MessageData md = new MessageData(context, m.getCleanSender(), m.getSendDate(), m.getUid());
            String key = md.getHashedUid();
            String dataName = key + DATA_FILE_EXTENSION;
            String audioName = key + AUDIO_FILE_EXTENSION;

            // Check message existence
            if(!FileHelper.checkIfFileExistsInPrivate(context, dataName)) {

                // Write Audio file
                FileHelper.writeBytesToPrivate(context, audioName, m.getData());

                //Set hasBeenRead
                if(m.isSeen()) {md.setHasBeenRead(true);}

                // Stored so deleteAllMessagesOfOtherMsisdn can later compare it with the current
                // number.
                md.setCalledNumber(m.getDestination());

                //Get file duration
                MediaPlayer mediaPlayer = new MediaPlayer();
                // The audio is already written, so MediaPlayer can read it to measure its length
                // in milliseconds.
                FileInputStream fs = FileHelper.getStreamToFile(context, audioName);
                try {
                    mediaPlayer.setDataSource(fs.getFD());
                    mediaPlayer.prepare();
                    // Any failure in setup or prepare skips both setters, leaving duration 0, and
                    // the metadata is still written.
                    md.setSoundFileLocation(FileHelper.getFilePathInPrivate(context, audioName));
                    md.setSoundFileDuration(mediaPlayer.getDuration());
                    mediaPlayer.release();
                } catch (Exception e) {/*Nothing*/}
                finally {
                    if(fs != null) {
                        try {fs.close();} catch (IOException ignored) {}
                    }
                }

                // Write metadata file
                FileHelper.writeObjectToPrivate(context, dataName, md);
            }
        }
        // Reloads so the new files appear in allItems and originalToHashed.
        processLocalMessages(context);
    }

    protected void processLocalMessages(Context context) {
        // isWorking is set outside the lock, so it is already true while this call waits for
        // originalToHashedLock.
        isWorking = true;
        originalToHashedLock.lock();
        try {
            // Selection is dropped on every reload; expansion is restored below from expandedItem.
            selectedItems.clear();
            originalToHashed.clear();
            checkFileIntegrity(context);
            // Get all data files
            ArrayList<String> list = FileHelper.getFileListOfTypeInPrivate(context, DATA_FILE_EXTENSION);

            // Create temporary hashmap and fill it
            HashMap<String, MessageData> allItemsTemp = new HashMap<>();
            for(String s : list) {
                // Any file that does not read back as a MessageData is deleted; its .amr then
                // becomes an orphan for the next integrity check.
                Object o = FileHelper.readObjectFromPrivate(context, s);
                MessageData mdd = null;
                if(o instanceof MessageData) {
                    mdd = (MessageData) o;
                }
                if(mdd == null) {
                    FileHelper.deleteFileInPrivate(context, s);
                } else {
                    if(expandedItem != null && expandedItem.equals(mdd.getHashedUid())) {
                        mdd.setIsExpanded(true);
                    } else {
                        mdd.setIsExpanded(false);
                    }
                    // The location is transient, so it is rebuilt from the hash on every load.
                    mdd.setSoundFileLocation(FileHelper.getFilePathInPrivate(context, mdd.getHashedUid()+AUDIO_FILE_EXTENSION));
                    // Rebuilds the transient contact data and sound file name that deserialization
                    // left at their defaults.
                    mdd.init(context);
                    allItemsTemp.put(mdd.getHashedUid(), mdd);
                    originalToHashed.put(mdd.getOriginalUid(), mdd.getHashedUid());
                }
            }

            // Check and delete shared file if necessary
            long zeroDate = new Date(0).getTime();
            long nowDate = new Date().getTime();
            for(MessageData messageData : allItemsTemp.values()) {
                long lastSharedTime = messageData.getLastShared().getTime();
                if(lastSharedTime != zeroDate && (nowDate - lastSharedTime) > ONE_DAY) {
                    // Then delete file
                    try {
                        FileHelper.deleteFileInPublicStorage(context, getPublicFileName(messageData.getHashedUid()));
                        // setLastShared looks the message up in allItems, which still holds the
                        // previous map here, and starts a nested reload; the reentrant locks let
                        // this thread take them again. Any exception is swallowed.
                        setLastShared(context, messageData.getHashedUid(), new Date(0));
                    } catch (Exception e) {/*Nothing*/}
                }
            }

            // Change allItems
            try {
                // The whole map is swapped under the lock, so readers see either the old map or
                // the new one.
                allItemsLock.lock();
                allItems = allItemsTemp;
            }finally {allItemsLock.unlock();}
        }finally {originalToHashedLock.unlock();}
        isWorking = false;
    }

    //Selection & Expansion methods-----------------------------------------------------------------------------------
    public void setExpanded(String hashedUid, boolean expanded) {
        // Only one item is expanded at a time: expanding B collapses the previous item A, if it is
        // still loaded, and records B.
        allItemsLock.lock();
        try {
            if (expanded) {
                if(expandedItem != null && allItems.containsKey(expandedItem)) {
                    allItems.get(expandedItem).setIsExpanded(false);
                }
                allItems.get(hashedUid).setIsExpanded(true);
                expandedItem = hashedUid;
            } else {
                // Collapsing clears expandedItem even when hashedUid is not the item that was
                // recorded.
                if(expandedItem != null) {
                    allItems.get(hashedUid).setIsExpanded(false);
                    expandedItem = null;
                }
            }
        }finally {allItemsLock.unlock();}
    }

    /**
     * The hash must be in allItems; the list never holds duplicates.
     */
    public void setSelected(String hashedUid, boolean selected) {
        allItems.get(hashedUid).setIsSelected(selected);
        if(selected) {
            if(!selectedItems.contains(hashedUid)) {
                selectedItems.add(hashedUid);
            }
        } else {
            if(selectedItems.contains(hashedUid)) {
                // remove is given a String, so it removes by value, not by index.
                selectedItems.remove(hashedUid);
            }
        }
    }

    /**
     * Returns true only when the flag really changes; the metadata file is then rewritten with the
     * new value.
     */
    public boolean setHasBeenRead(Context context, String hashedUid, boolean hasBeenRead) {
        MessageData md = allItems.get(hashedUid);
        boolean changed = false;
        if(md != null && md.getHasBeenRead() != hasBeenRead) {
            String dataName = md.getHashedUid()+DATA_FILE_EXTENSION;
            md.setHasBeenRead(hasBeenRead);
            FileHelper.deleteFileInPrivate(context, dataName);
            FileHelper.writeObjectToPrivate(context, dataName, md);
            changed = true;
        }
        return changed;
    }

    //Sharing methods---------------------------------------------------------------------------------------------------
    public String getHashedUid(String originalUid) {return originalToHashed.get(originalUid);}
    /**
     * Persists the new stamp and then reloads, which replaces every MessageData object; references
     * held from before the call no longer reflect later changes.
     */
    public void setLastShared(Context context, String hashedUid, Date lastShared) {
        MessageData md = allItems.get(hashedUid);
        String dataName = md.getHashedUid()+DATA_FILE_EXTENSION;

        md.setLastShared(lastShared);
        FileHelper.deleteFileInPrivate(context, dataName);
        FileHelper.writeObjectToPrivate(context, dataName, md);
        processLocalMessages(context);
    }

    private String getPublicFileName(String hashedUid) {
        MessageData messageData = allItems.get(hashedUid);
        // The name is "Partage_" plus the call date as yyyy-MM-dd_HH-mm-ss plus ".amr", using the
        // default time zone; two calls in the same second get the same name.
        final DateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        String newFilename = "Partage_" + df.format(messageData.getCallDate()) + AUDIO_FILE_EXTENSION;
        return newFilename;
    }

    public File getFileForSharing(Context context, String hashedUid) {
        MessageData messageData = allItems.get(hashedUid);
        // Copies the private audio to public storage under the share name, then stamps lastShared
        // with the current time so a reload deletes the copy once ONE_DAY has passed.
        File fileToShare = FileHelper.sendFileToPublicStorage(context, messageData.getSoundFileName(), getPublicFileName(hashedUid));
        setLastShared(context, hashedUid, new Date());
        return fileToShare;
    }

    //Status methods---------------------------------------------------------------------------------------------------
    public boolean isWorking() {return isWorking;}
    /**
     * Reports the .vvm count from the last integrity check, available before loading finishes.
     */
    public int getProvisionalNumberOfItems() {return provisionalNumberOfItems;}

}
