package com.ei.vvm.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Stand-in for the phone's contacts provider (ContactsContract), absent under Robolectric: an
 * in-memory list of contacts with one number each, answering the phone-lookup filter, the phone
 * numbers of one contact ("contact_id = N") and, with no rows, a contact's photo.
 */
public class Contacts extends ContentProvider {

    private final List<String[]> contacts = new ArrayList<>(); // name, number, type

    /** Installs an empty contacts provider on the phone and returns it. */
    public static Contacts install() {
        return Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    /** Adds a contact with one number of the given {@link Phone} type; its id is its position + 1. */
    public void add(String name, String number, int type) {
        contacts.add(new String[] {name, number, Integer.toString(type)});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String path = uri.getPath();
        if (path.startsWith("/phone_lookup/")) {
            MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID});
            String wanted = digits(uri.getLastPathSegment());
            for (int i = 0; i < contacts.size(); i++) {
                if (digits(contacts.get(i)[1]).equals(wanted)) {
                    cursor.addRow(new Object[] {contacts.get(i)[0], i + 1});
                }
            }
            return cursor;
        }
        if (path.startsWith("/data/phones")) {
            MatrixCursor cursor = new MatrixCursor(new String[] {Phone.NUMBER, Phone.TYPE});
            int id = Integer.parseInt(selection.replaceAll("[^0-9]", ""));
            if (id >= 1 && id <= contacts.size()) {
                cursor.addRow(new Object[] {contacts.get(id - 1)[1], Integer.parseInt(contacts.get(id - 1)[2])});
            }
            return cursor;
        }
        return new MatrixCursor(projection == null ? new String[] {"_id"} : projection);
    }

    private static String digits(String number) {
        return number.replaceAll("[^0-9+]", "");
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
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
