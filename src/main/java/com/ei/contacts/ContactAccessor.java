/*
 * Starts the system contact picker and, from the contact URI it returns, gathers the email
 * addresses of the picked contacts through the contacts provider.
 */
package com.ei.contacts;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

public class ContactAccessor {

    /**
     * Request code for the pick; the result reaches onActivityResult of the fragment when one was
     * given, otherwise of the activity.
     */
    public final static int PICK_CONTACT = 1001;
    protected Fragment fragment;
    protected Activity activity;

    public ContactAccessor(Activity activity) {
        this(null, activity);
    }

    public ContactAccessor(Fragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }


    public void pickUpContact() {
        Intent intentContact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        if (fragment != null)
            fragment.startActivityForResult(intentContact, PICK_CONTACT);
        else
            activity.startActivityForResult(intentContact, PICK_CONTACT);
    }


    /**
     * Expects a contacts URI such as the one in the picker's result; activity must be non-null
     * even when a fragment is set, because its content resolver runs both queries.
     */
    public ArrayList<String> retreiveEmails(Uri data) {
        final Cursor cursor = activity.getContentResolver().query(data, null, null, null, null);
        ArrayList<String> emails = new ArrayList<>();
        while (cursor.moveToNext()) {
            final String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            // Runs one query per contact row, filtered by that row's _ID, so every address of
            // every matched contact is added in order, duplicates included.
            Cursor c = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[] { contactId }, null);
            while (c.moveToNext()) {
                emails.add(c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1)));
            }
            c.close();
        }
        cursor.close();
        return emails;
    }
}
