package com.dorderix.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.dorderix.callblocker.entity.Contact;

import java.util.ArrayList;

/**
 * Reads the phone's contacts and keeps them for name look-ups.
 */
public class ManagerContacts {
    private static ArrayList<Contact> contacts;

    /**
     * Reads every contact's name and number, keeps the list and returns it.
     */
    public static ArrayList<Contact> getAllContacts(Context context) {
        ArrayList<Contact> list = new ArrayList<Contact>();
        Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, Phone.DISPLAY_NAME + " ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                list.add(new Contact(cursor.getInt(0), cursor.getString(1), cursor.getString(2)));
            }
            cursor.close();
        }
        contacts = list;
        return list;
    }

    /**
     * The name of the kept contact with that number, else the number itself.
     */
    public static String getDisplayName(Context context, String number) {
        if (contacts == null) {
            getAllContacts(context);
        }
        String standardized = standardizedPhoneNumber(number);
        for (Contact contact : contacts) {
            if (standardizedPhoneNumber(contact.get_number_contact()).equals(standardized)) {
                return contact.get_name_contact();
            }
        }
        return number;
    }

    /**
     * The number without spaces, dashes, dots and brackets: "+84 (90) 123-45.67" gives
     * "+84901234567".
     */
    public static String standardizedPhoneNumber(String number) {
        if (number == null) {
            return "";
        }
        return number.replaceAll("[\\s\\-.()]", "");
    }
}
