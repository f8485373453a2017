/*
 * Base class for the Robolectric tests. Before each test it resets PaddyApplication's shared
 * statics, clears the fake rows and registers FakeProvider for the contacts, call log and SMS
 * authorities, so every query and insert the app makes lands in one static map. The helpers then
 * drive the UI: idle runs the main looper, the click helpers idle after acting, and dialog returns
 * the latest AlertDialog.
 */
package com.dorderix.callblocker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.dorderix.utils.PaddyApplication;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Runs the app in Robolectric. The phone's providers are the host's: a test fills FakeProvider.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;

    @Before
    public void setUpApp() {
        // AsyncTask work runs on the calling thread, so its result is in place once the call
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        // These statics outlive a test within the same process, so they are reset before each one.
        PaddyApplication.FRAGMENT_INDEX = 0;
        PaddyApplication.isCall = false;
        // The map is static and shared by all three authorities, so it is emptied before the
        // providers are set up.
        FakeProvider.rows.clear();
        for (String authority : new String[]{"com.android.contacts", "call_log", "sms"}) {
            Robolectric.setupContentProvider(FakeProvider.class, authority);
        }
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences("myPrefs", 0);
    }

    protected static void idle() {
        // Advances the main looper by 100 ms and runs the tasks due in that time, which covers
        // short delayed posts.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected static void clickItem(ListView list, int position) {
        // getView builds a fresh row that is passed as the clicked view, and the position doubles
        // as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    protected static void longClickItem(ListView list, int position) {
        // The listener receives a null view and the position as its id.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        idle();
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static void clickDialogItem(int which) {
        clickItem(dialog().getListView(), which);
    }

    protected static void clickDialogButton(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    protected static final int POSITIVE = DialogInterface.BUTTON_POSITIVE;
    protected static final int NEGATIVE = DialogInterface.BUTTON_NEGATIVE;

    /**
     * Rows kept per authority and path; query answers with the asked columns.
     */
    public static class FakeProvider extends ContentProvider {
        static final Map<String, List<ContentValues>> rows = new HashMap<>();

        static List<ContentValues> rows(Uri uri) {
            // The key is authority plus path, so "com.android.contacts/data/phones" and
            // "call_log/calls" get separate lists; the query string is not part of the key.
            return rows.computeIfAbsent(uri.getAuthority() + uri.getPath(), k -> new ArrayList<>());
        }

        static void add(Uri uri, String... keysAndValues) {
            ContentValues values = new ContentValues();
            // Arguments come in key and value pairs; an odd count fails on the last key with an
            // index error.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                values.put(keysAndValues[i], keysAndValues[i + 1]);
            }
            rows(uri).add(values);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Selection, arguments and sort order are ignored. Rows come back unfiltered in
            // insertion order, and a column that a row lacks reads as null.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues values : rows(uri)) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = values.get(projection[i]);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The values are kept as given, so a test can read them back through the same URI; the
            // returned URI is the one passed in.
            rows(uri).add(values);
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // delete and update change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
