package com.ei.vvm.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
 * lacks: an in-memory address book that answers the look-ups the app makes, a number's contact
 * (PhoneLookup) and a contact's phone numbers (Phone, by contact id). Other queries get no rows.
 */
public class Contacts extends ContentProvider {

    private final List<Object[]> phones = new ArrayList<>(); // contact id, name, number, type

    /** Installs an empty address book on the phone. */
    public static Contacts install() {
        return Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    /** Adds a contact with one number of the given Phone.TYPE_* type. */
    public void add(String name, String number, int type) {
        phones.add(new Object[] {(long) phones.size() + 1, name, number, type});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.get(0).equals("phone_lookup")) {
            MatrixCursor cursor = new MatrixCursor(new String[] {PhoneLookup.DISPLAY_NAME, PhoneLookup._ID});
            for (Object[] phone : phones) {
                // The number must match exactly, character for character. The device's PhoneLookup
                // matches numbers after normalising them.
                if (phone[2].equals(path.get(1))) {
                    cursor.addRow(new Object[] {phone[1], phone[0]});
                }
            }
            return cursor;
        }
        if (uri.equals(Phone.CONTENT_URI)) {
            MatrixCursor cursor = new MatrixCursor(new String[] {Phone.CONTACT_ID, Phone.NUMBER, Phone.TYPE});
            for (Object[] phone : phones) {
                if (selection.replaceAll("\\D", "").equals(phone[0].toString())) {
                    cursor.addRow(new Object[] {phone[0], phone[2], phone[3]});
                }
            }
            return cursor;
        }
        return new MatrixCursor(projection == null ? new String[0] : projection);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
