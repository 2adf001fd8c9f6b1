/*
 * Holds one voicemail's metadata; MessageManager serializes it to private storage as
 * "<hashedUid>.vvm". Non-transient fields persist: the server uid, caller and called numbers, MD5
 * key, duration, read flag, call date and last share time. Transient fields hold contact name,
 * phone type, photo, sound file name and location, and UI flags; after deserialization they are
 * back at their defaults until init rebuilds them. The constructor hashes the uid first, because
 * init names the sound file from that hash. init then looks up the contact in three steps, where
 * the phone type and photo steps use the isKnown and contactId set by the name lookup.
 */
package com.ei.vvm.core;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.ei.vvm.R;

import java.io.InputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

/**
 * Instances are written with Java serialization, so changing non-transient fields affects reading
 * files that are already stored.
 */
public class MessageData implements Serializable {

    /**
     * Kept fixed so already stored .vvm files still deserialize after the class changes.
     */
    private static final long serialVersionUID = -7067134396638208068L;
    private String originalUid, callerNumber, calledNumber, hashedUid;
    private transient String callerName, contactPhoneType, soundFileLocation, soundFileName;
    private int soundFileDuration;
    private boolean hasBeenRead = false;
    /**
     * Epoch 0 means never shared; MessageManager compares against time 0 to decide whether a
     * public copy exists.
     */
    private Date callDate, lastShared = new Date(0);
    private transient Bitmap callerPhoto;
    private transient long contactId;
    /**
     * Transient, so after deserialization these are false and contactId is 0, whatever the
     * initializers say, until init sets them again.
     */
    private transient boolean isKnown = false, isMasked = false, isExpanded = false, isSelected = false, autoPlay = false;

    //Constructors------------------------------------------------------------------------------------------------------
    protected MessageData(Context context, String callerNumber, Date callDate, String originalUid) {
        this.callerNumber = callerNumber;
        this.callDate = callDate;
        this.originalUid = originalUid;
        // Must run before init, because init builds the sound file name from hashedUid.
        setHashedUid();
        init(context);
    }

    //INIT------------------------------------------------------------------------------------------------------
    protected void init(Context context) {
        // Default phone type, kept when no stored number of the contact matches; setNameAndID
        // blanks it for masked callers.
        contactPhoneType = context.getResources().getString(R.string.home_item_contact_not_recorded);
        setContact(context);
        // soundFileName is transient, so it is rebuilt here on every init; it matches
        // MessageManager's "<hash>.amr" audio file.
        setSoundFileName(hashedUid + MessageManager.AUDIO_FILE_EXTENSION);
    }

    //Internal Methods------------------------------------------------------------------------------------------------------
    private void setHashedUid() {
        hashedUid = md5(originalUid);
    }
    private void setContact(Context context) {
        ContentResolver cr = context.getContentResolver();
        setNameAndID(context, cr);
        setPhoneType(context, cr);
        setCallerPhoto(cr);
    }

    private void setNameAndID(Context context, ContentResolver cr){
        // Any caller number containing "unknown" is treated as masked: no contact lookup runs and
        // callerName is left as it was.
        if(callerNumber.contains("unknown")){
            isKnown = false;
            isMasked = true;
            contactPhoneType = "";
        } else {
            //Get the caller name from his number
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(callerNumber));
            // Looks up the number through the contacts provider's phone lookup; only the first
            // matching row is used.
            Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID}, null, null, null);
            if (cursor.moveToFirst()) {
                callerName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                isKnown = true;
            }else {
                // With no matching contact, the raw number is shown as the name.
                callerName = callerNumber;
                isKnown = false;
            }
            cursor.close();
        }
    }

    private void setPhoneType(Context context, ContentResolver cr){
        if(isKnown){
            // Loads every phone row of the matched contact; each row whose number matches loosely
            // overwrites the type, so the last match wins.
            Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + Long.toString(contactId), null, null);

            while (phones.moveToNext()) {
                String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                int type = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

                if(pseudoPhoneNumberComparison(number, callerNumber)) {
                    switch(type){
                        case ContactsContract.CommonDataKinds.Phone.TYPE_HOME :
                            contactPhoneType = context.getResources().getString(R.string.home_item_contact_home);
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE :
                            contactPhoneType = context.getResources().getString(R.string.home_item_contact_mobile);
                            break;

                        case ContactsContract.CommonDataKinds.Phone.TYPE_WORK :
                            contactPhoneType = context.getResources().getString(R.string.home_item_contact_office);
                            break;

                        default :
                            contactPhoneType = context.getResources().getString(R.string.home_item_contact_other);
                    }
                }
            }
            phones.close();
        }
    }

    private void setCallerPhoto(ContentResolver cr) {
        // Runs even for unknown callers, using contactId 0; callerPhoto is only assigned when a
        // photo stream is returned.
        Uri photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, photoUri);
        if(input != null) {
            callerPhoto = BitmapFactory.decodeStream(input);
            try {
                input.close();
            }catch(Exception e){
                //ignore
            }
        }
    }

    //SETTER------------------------------------------------------------------------------------------------------
    protected void setCalledNumber(String number) {calledNumber = number;}
    protected void setIsExpanded(boolean isExpanded) {this.isExpanded = isExpanded;}
    protected void setIsSelected(boolean isSelected) {this.isSelected = isSelected;}
    protected void setSoundFileLocation(String soundFileLocation) {this.soundFileLocation = soundFileLocation;}
    protected void setSoundFileName(String soundFileName) {this.soundFileName = soundFileName;}
    protected void setSoundFileDuration(int soundFileDuration) {this.soundFileDuration = soundFileDuration;}
    protected void setHasBeenRead(boolean hasBeenRead) {this.hasBeenRead = hasBeenRead;}
    public void setAutoPlay(boolean autoPlay) {this.autoPlay = autoPlay;}
    public void setLastShared(Date lastShared) {this.lastShared = lastShared;}

    //GETTER------------------------------------------------------------------------------------------------------
    public String getOriginalUid() {return originalUid;}
    public String getCallerNumber() {return callerNumber;}
    public String getCallerName() {return callerName;}
    public Date getCallDate() {return callDate;}
    public boolean isKnown(){return isKnown;}
    public boolean isMasked(){return isMasked;}
    public Bitmap getCallerPhoto() {return callerPhoto;}
    public String getContactPhoneType() {return contactPhoneType;}
    public String getSoundFileLocation() {return soundFileLocation;}
    public String getSoundFileName() {return soundFileName;}
    public int getSoundFileDuration() {return soundFileDuration;}
    public boolean getIsExpanded() {return isExpanded;}
    public boolean getIsSelected() {return isSelected;}
    public boolean getHasBeenRead() {return hasBeenRead;}
    public String getCalledNumber() {return calledNumber;}
    public String getHashedUid() {return hashedUid;}
    public boolean getAutoPlay() {return autoPlay;}
    public Date getLastShared() {return lastShared;}

    //Utils------------------------------------------------------------------------------------------------------

    private boolean pseudoPhoneNumberComparison(String number1, String number2){
        String clean1 = pseudoPhoneNumberCleaning(number1);
        String clean2 = pseudoPhoneNumberCleaning(number2);

        int size1 = clean1.length();
        int size2 = clean2.length();

        if(size1 > size2) {
            return clean1.endsWith(clean2);
        } else if(size2 > size1) {
            return clean2.endsWith(clean1);
        }

        return clean1.equals(clean2);
    }

    private String pseudoPhoneNumberCleaning(String number){
        // Drops one leading "0" or "+"; for example "06 12" becomes "6 12" before the spaces are
        // removed.
        if(number.startsWith("0") || number.startsWith("+")){
            number = number.substring(1);
        } else if(number.startsWith("00") && number.length() > 10){
            number = number.substring(2);
        }
        // Only spaces are removed; other separators such as "-" stay and take part in the suffix
        // match.
        number = number.replace(" ", "");
        return number;
    }

    /**
     * A function that converts a string to its MD5 representation
     *
     * @param input The string in plain text
     * @return String MD5 representation
     */
    public static String md5(String input) {
        String md5 = "";
        try {
            MessageDigest md;
            // If MD5 is not available, the exception is swallowed and "" is returned.
            md = MessageDigest.getInstance("MD5");
            // update digest with input byte array
            md.update(input.getBytes());
            // complete the hash computation
            byte[] digest = md.digest();
            // change it to hex format
            StringBuilder sb = new StringBuilder();
            for (byte aDigest : digest) {
                // Masking with 0xFF makes the byte unsigned, so -1 becomes "ff" rather than a
                // negative value.
                String h = Integer.toHexString(aDigest & 0xFF);
                // Left-pads single digits, e.g. 0x0A gives "a" then "0a", so the result is always
                // 32 lowercase hex characters.
                while (h.length() < 2)
                    h = "0" + h;
                sb.append(h);
            }
            md5 = sb.toString();
        }
        catch (NoSuchAlgorithmException e) { }
        return md5;
    }

    /**
     * Uses the same loose suffix match as the contact lookup, against the called number stored
     * when the message was first written.
     */
    public boolean matchCalledNumber(String number) {
        return pseudoPhoneNumberComparison(number, calledNumber);
    }
}
