/*
 * Stores the app's lists in a local SQLite file and hands them out as Contact, Call_Log and
 * TimeMode objects. The two lists keep numbers as given, but they are compared in standardized
 * form. getList builds a comma-joined string afresh on each call; checkMatchBlack and
 * checkMatchWhite search that string, and blackListToString and whiteListToString copy it into
 * PaddyApplication's static fields. Each method reaches the database through getWritableDatabase
 * or getReadableDatabase, and closeDB closes it again.
 */
package com.dorderix.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorderix.callblocker.entity.Call_Log;
import com.dorderix.callblocker.entity.Contact;
import com.dorderix.callblocker.entity.TimeMode;

import java.util.ArrayList;

/**
 * The app's database: the whitelist, the blacklist, the blocked calls (logcallblock) and the time
 * spans (timemode). Ids have no AUTOINCREMENT, so a new row takes the highest id plus one.
 */
public class MySQLiteManager extends SQLiteOpenHelper {

    public MySQLiteManager(Context context) {
        // onCreate runs only when the file does not yet exist, so changing a CREATE statement
        // alone leaves installed databases on the old schema while the version stays 1.
        super(context, "callblocker.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE whitelist (_id INTEGER PRIMARY KEY, name TEXT, number TEXT)");
        // insertToDBBlackList writes type, but getUsers reads only _id, name and number, so type
        // is not returned to callers.
        db.execSQL("CREATE TABLE blacklist (_id INTEGER PRIMARY KEY, name TEXT, number TEXT, type INTEGER)");
        // Here number comes before name, the reverse of the two lists, and getLogBlockCall reads
        // the columns by position in this order.
        db.execSQL("CREATE TABLE logcallblock (_id INTEGER PRIMARY KEY, number TEXT, name TEXT, time INTEGER)");
        // begin_time and end_time hold minutes after midnight, the units of
        // PaddyApplication.timeList. setTimeListApplication treats only enable equal to 1 as on.
        db.execSQL("CREATE TABLE timemode (_id INTEGER PRIMARY KEY, title TEXT, begin_time INTEGER, end_time INTEGER, enable INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The number is stored as typed, for example "+84 90-123"; only the string that getList builds
     * is standardized.
     */
    public void insertToDBBlackList(String name, String number, int type) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("number", number);
        values.put("type", type);
        getWritableDatabase().insert("blacklist", null, values);
    }

    public void insertToDBWhiteList(String name, String number) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("number", number);
        getWritableDatabase().insert("whitelist", null, values);
    }

    public void updateToDBWhiteList(int id, String name, String number) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("number", number);
        getWritableDatabase().update("whitelist", values, "_id = ?", new String[]{"" + id});
    }

    public boolean checkMatchBlack(String number) {
        // The commas on both sides force a whole-entry match. A stored "+84 90-123" gives
        // ",+8490123,", so "+8490123" matches, but "8490" does not, because ",8490," is not in the
        // string. The table is read anew on every call.
        return getList("blacklist").contains("," + ManagerContacts.standardizedPhoneNumber(number) + ",");
    }

    public boolean checkMatchWhite(String number) {
        return getList("whitelist").contains("," + ManagerContacts.standardizedPhoneNumber(number) + ",");
    }

    public String blackListToString() {
        // The static copy follows the table only when this runs, as the receiver test does after
        // its inserts.
        PaddyApplication.blackList = getList("blacklist");
        return PaddyApplication.blackList;
    }

    public String whiteListToString() {
        PaddyApplication.whiteList = getList("whitelist");
        return PaddyApplication.whiteList;
    }

    /**
     * The table's numbers in standardized form, each between commas: ",0901,0902,".
     */
    private String getList(String table) {
        // Starting with a comma means an empty table gives "," and every entry, the first
        // included, has a comma on each side.
        StringBuilder list = new StringBuilder(",");
        for (Contact contact : getUsers(table)) {
            list.append(ManagerContacts.standardizedPhoneNumber(contact.get_number_contact())).append(",");
        }
        return list.toString();
    }

    public ArrayList<Contact> getUserWhite() {
        return getUsers("whitelist");
    }

    public ArrayList<Contact> getUserBlack() {
        return getUsers("blacklist");
    }

    private ArrayList<Contact> getUsers(String table) {
        ArrayList<Contact> contacts = new ArrayList<Contact>();
        // Sorting by _id gives insertion order, as long as the highest-plus-one rule has only ever
        // raised the ids.
        Cursor cursor = getReadableDatabase().query(table, new String[]{"_id", "name", "number"},
                null, null, null, null, "_id");
        while (cursor.moveToNext()) {
            contacts.add(new Contact(cursor.getInt(0), cursor.getString(1), cursor.getString(2)));
        }
        cursor.close();
        return contacts;
    }

    public void clear(String table) {
        // A null where clause deletes every row of the named table.
        getWritableDatabase().delete(table, null, null);
    }

    public void deleteID(String table, int id) {
        getWritableDatabase().delete(table, "_id = ?", new String[]{"" + id});
    }

    public void insertToDBLogBlockCall(String number, String name, long time) {
        ContentValues values = new ContentValues();
        // The number is kept standardized, and getLogBlockCall standardizes its argument too, so a
        // lookup succeeds whatever spacing either side used.
        values.put("number", ManagerContacts.standardizedPhoneNumber(number));
        values.put("name", name);
        values.put("time", time);
        getWritableDatabase().insert("logcallblock", null, values);
    }

    /**
     * The blocked calls of that number, newest first.
     */
    public ArrayList<Call_Log> getLogBlockCall(String number) {
        ArrayList<Call_Log> logs = new ArrayList<Call_Log>();
        Cursor cursor = getReadableDatabase().query("logcallblock", new String[]{"_id", "number", "name", "time"},
                "number = ?", new String[]{ManagerContacts.standardizedPhoneNumber(number)},
                null, null, "time DESC, _id DESC");
        while (cursor.moveToNext()) {
            logs.add(new Call_Log(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3)));
        }
        cursor.close();
        return logs;
    }

    public void insertToDBTimeList(String title, int begin, int end, int enable) {
        getWritableDatabase().insert("timemode", null, timeValues(title, begin, end, enable));
    }

    public void updateDBTimeList(int id, String title, int begin, int end, int enable) {
        getWritableDatabase().update("timemode", timeValues(title, begin, end, enable), "_id = ?", new String[]{"" + id});
    }

    private ContentValues timeValues(String title, int begin, int end, int enable) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("begin_time", begin);
        values.put("end_time", end);
        values.put("enable", enable);
        return values;
    }

    public ArrayList<TimeMode> getTimeList() {
        ArrayList<TimeMode> list = new ArrayList<TimeMode>();
        Cursor cursor = getReadableDatabase().query("timemode", new String[]{"_id", "title", "begin_time", "end_time", "enable"},
                null, null, null, null, "_id");
        while (cursor.moveToNext()) {
            list.add(new TimeMode(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4)));
        }
        cursor.close();
        return list;
    }

    /**
     * Rebuilds PaddyApplication.timeList from the enabled spans.
     */
    public void setTimeListApplication() {
        ArrayList<int[]> spans = new ArrayList<int[]>();
        for (TimeMode timeMode : getTimeList()) {
            // Disabled spans are dropped. A span that crosses midnight, such as 22:00 to 6:00,
            // stays as {1320, 360}, with begin above end.
            if (timeMode.enable == 1) {
                spans.add(new int[]{timeMode.begin, timeMode.end});
            }
        }
        // The list is replaced whole, so spans left over from an earlier call are gone.
        PaddyApplication.timeList = spans;
    }

    public void closeDB() {
        // SQLiteOpenHelper reopens the database on the next getReadableDatabase or
        // getWritableDatabase call, so this instance stays usable after closing.
        close();
    }
}
