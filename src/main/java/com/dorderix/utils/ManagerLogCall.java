/*
 * Bridges the app and the system call log through the content resolver. getLog reads name and
 * number pairs for display, and insertToLogPhone adds a blocked call as a log entry. Neither
 * method keeps any state, so each call goes to the provider afresh.
 */
package com.dorderix.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.dorderix.callblocker.entity.CallLogPhoneDetail;
import com.dorderix.callblocker.entity.Call_Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the phone's call log.
 */
public class ManagerLogCall {

    /**
     * The phone's call log, newest first. A call with no cached name is named by its number.
     */
    public static List<CallLogPhoneDetail> getLog(Context context) {
        List<CallLogPhoneDetail> list = new ArrayList<CallLogPhoneDetail>();
        // Only the cached name and number columns are asked for, so index 0 is the name and index
        // 1 is the number; the sort puts the latest DATE first.
        Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER}, null, null, CallLog.Calls.DATE + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String number = cursor.getString(1);
                String name = cursor.getString(0);
                // A row with a null cached name, say for number 0901234, becomes a detail whose
                // name and number are both 0901234.
                list.add(new CallLogPhoneDetail(name != null ? name : number, number));
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Writes the blocked call into the phone's call log.
     */
    public static void insertToLogPhone(Context context, Call_Log call_log) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, call_log.get_number());
        values.put(CallLog.Calls.CACHED_NAME, call_log.get_name());
        values.put(CallLog.Calls.DATE, call_log.get_time());
        // A blocked call never connected, so its duration is zero; NEW set to 1 marks the entry as
        // not yet acknowledged.
        values.put(CallLog.Calls.DURATION, 0);
        values.put(CallLog.Calls.TYPE, CallLog.Calls.BLOCKED_TYPE);
        values.put(CallLog.Calls.NEW, 1);
        context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }
}
