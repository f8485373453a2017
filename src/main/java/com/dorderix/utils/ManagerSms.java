package com.dorderix.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dorderix.callblocker.entity.MySMS;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the phone's received SMS.
 */
public class ManagerSms {

    /**
     * The received SMS, newest first, each with its sender's name from the contacts.
     */
    public static List<MySMS> getAllSMS(Context context) {
        List<MySMS> list = new ArrayList<MySMS>();
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"),
                new String[]{"address", "body"}, null, null, "date DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String number = cursor.getString(0);
                list.add(new MySMS(ManagerContacts.getDisplayName(context, number), number, cursor.getString(1)));
            }
            cursor.close();
        }
        return list;
    }
}
