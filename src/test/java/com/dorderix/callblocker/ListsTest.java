/*
 * Robolectric tests of the screens that fill and manage the whitelist and blacklist: the call-log,
 * contact and SMS pickers, the home lists with their tap and long-press menus, and the
 * blocked-call log for one number. Tests put their input either into FakeProvider rows under a
 * content URI or straight into MySQLiteManager. They then start a screen with a string extra
 * ("table" naming the list, or "number"), tick rows and press the screen's button through apply.
 * Last, they check the started Intent, the database tables and the comma-joined strings in
 * PaddyApplication. Each start helper idles the main looper after setup, so work the screens post
 * has run before any view or table is read.
 */
package com.dorderix.callblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorderix.callblocker.entity.Contact;
import com.dorderix.callblocker.screen.GetContactActivity;
import com.dorderix.callblocker.screen.GetLogCallPhoneActivity;
import com.dorderix.callblocker.screen.GetSmsActivity;
import com.dorderix.callblocker.screen.InitActivity;
import com.dorderix.callblocker.screen.ReadLogCallActivity;
import com.dorderix.utils.MySQLiteManager;
import com.dorderix.utils.PaddyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class ListsTest extends AppTest {
    /**
     * Inbox URI under which the SMS tests put their rows; GetSmsActivity lists the senders of
     * these rows.
     */
    private static final Uri SMS = Uri.parse("content://sms/inbox");

    /**
     * Builds the screen with one string extra, runs it to resumed through setup(), then idles so
     * posted work such as list loading has finished; the extra is the one each screen reads, e.g.
     * "table" with "blacklist" or "number" with "0902".
     */
    private <T extends Activity> T start(Class<T> screen, String key, String value) {
        T activity = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra(key, value)).setup().get();
        idle();
        return activity;
    }

    private InitActivity startInit() {
        InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
        idle();
        return activity;
    }

    private static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    /**
     * Keeps the order the rows come back in, so a whole table can be compared with List.of(...).
     */
    private static List<String> numbers(ArrayList<Contact> contacts) {
        List<String> numbers = new ArrayList<>();
        for (Contact contact : contacts) {
            numbers.add(contact.get_number_contact());
        }
        return numbers;
    }

    private MySQLiteManager db() {
        return new MySQLiteManager(app);
    }

    /**
     * Ticks the rows and presses the screen's apply button.
     */
    private void apply(Activity activity, int listId, int buttonId, int... rows) {
        for (int row : rows) {
            clickItem(list(activity, listId), row);
        }
        // The ticks must have enabled the button; on the SMS screen it starts disabled, so this
        // check catches a row tick that leaves it off.
        assertTrue(activity.findViewById(buttonId).isEnabled());
        activity.findViewById(buttonId).performClick();
        idle();
    }

    @Test
    public void blacklistIsFilledFromEachSourceShowsItsCallsAndDeletes() {
        InitActivity home = startInit();
        String[] screens = {GetLogCallPhoneActivity.class.getName(), GetContactActivity.class.getName(),
                GetSmsActivity.class.getName()};
        // With no tab chosen on the home screen the add button fills the blacklist: its dialog
        // items 0, 1 and 2 open the call-log, contact and SMS pickers in that order, each with
        // table set to "blacklist".
        for (int i = 0; i < 3; i++) {
            home.findViewById(R.id.button_add_contact_whitelist).performClick();
            idle();
            clickDialogItem(i);
            Intent started = nextStarted();
            assertEquals(screens[i], started.getComponent().getClassName());
            assertEquals("blacklist", started.getStringExtra("table"));
        }
        // One call-log row; ticking row 0 and applying puts Bob with 0902 in the blacklist, after
        // which the picker starts InitActivity.
        FakeProvider.add(CallLog.Calls.CONTENT_URI, CallLog.Calls.CACHED_NAME, "Bob", CallLog.Calls.NUMBER, "0902");
        apply(start(GetLogCallPhoneActivity.class, "table", "blacklist"), R.id.lvLogCall, R.id.bApply, 0);
        assertEquals(InitActivity.class.getName(), nextStarted().getComponent().getClassName());

        home = startInit();
        ListView blacklist = list(home, R.id.listview_whitelist);
        assertEquals("Bob", ((Contact) blacklist.getAdapter().getItem(0)).get_name_contact());
        // Tapping an entry opens the blocked-call log for that entry's number, passed as the
        // "number" extra.
        clickItem(blacklist, 0);
        Intent read = nextStarted();
        assertEquals(ReadLogCallActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("0902", read.getStringExtra("number"));
        // Long-press menu item 0 removes the entry from the list and from
        // PaddyApplication.blackList, which then holds only the single "," that an empty list
        // leaves.
        longClickItem(blacklist, 0);
        clickDialogItem(0);
        assertEquals(0, blacklist.getAdapter().getCount());
        assertEquals(",", PaddyApplication.blackList);
    }

    @Test
    public void callLogGivesOneRowANumberAndAddsNoDuplicate() {
        // Two of the three rows carry 0901, so the picker shows two rows: row 0 is 0901 and row 1
        // is Bob's 0902.
        FakeProvider.add(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER, "0901");
        FakeProvider.add(CallLog.Calls.CONTENT_URI, CallLog.Calls.CACHED_NAME, "Bob", CallLog.Calls.NUMBER, "0902");
        FakeProvider.add(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER, "0901");
        GetLogCallPhoneActivity screen = start(GetLogCallPhoneActivity.class, "table", "whitelist");
        assertEquals(2, list(screen, R.id.lvLogCall).getCount());
        apply(screen, R.id.lvLogCall, R.id.bApply, 0, 1);
        // A second run ticks 0902 again, yet the whitelist still has two entries, so a number
        // already in the list is not added twice.
        apply(start(GetLogCallPhoneActivity.class, "table", "whitelist"), R.id.lvLogCall, R.id.bApply, 1);
        ArrayList<Contact> whitelist = db().getUserWhite();
        assertEquals(List.of("0901", "0902"), numbers(whitelist));
        assertEquals("Bob", whitelist.get(1).get_name_contact());
        // The whitelist string wraps each number in commas: 0901 and 0902 give ",0901,0902,".
        assertEquals(",0901,0902,", PaddyApplication.whiteList);
    }

    @Test
    public void smsSendersGoToTheChosenList() {
        FakeProvider.add(Phone.CONTENT_URI, Phone._ID, "1", Phone.DISPLAY_NAME, "Ann", Phone.NUMBER, "0903");
        // This sender address holds a space; it is saved with the space removed, "0903 45"
        // becoming "090345".
        FakeProvider.add(SMS, "address", "0903 45", "body", "hi");
        FakeProvider.add(SMS, "address", "0904", "body", "hello");
        GetSmsActivity screen = start(GetSmsActivity.class, "table", "blacklist");
        // Nothing is ticked yet, so Done starts disabled.
        assertFalse(screen.findViewById(R.id.btDone).isEnabled());
        apply(screen, R.id.lvSMS, R.id.btDone, 0, 1);
        // Ticking row 0 again leaves the blacklist at two numbers, so repeats are skipped.
        apply(start(GetSmsActivity.class, "table", "blacklist"), R.id.lvSMS, R.id.btDone, 0);
        assertEquals(List.of("090345", "0904"), numbers(db().getUserBlack()));
        assertEquals(InitActivity.class.getName(), nextStarted().getComponent().getClassName());
        // With table "whitelist" the same screen writes to the other list, and ticking row 1 puts
        // only 0904 there.
        apply(start(GetSmsActivity.class, "table", "whitelist"), R.id.lvSMS, R.id.btDone, 1);
        assertEquals(List.of("0904"), numbers(db().getUserWhite()));
    }

    @Test
    public void contactsGoToEitherListWithoutDuplicates() {
        FakeProvider.add(Phone.CONTENT_URI, Phone._ID, "1", Phone.DISPLAY_NAME, "Ann", Phone.NUMBER, "0903");
        FakeProvider.add(Phone.CONTENT_URI, Phone._ID, "2", Phone.DISPLAY_NAME, "Cid", Phone.NUMBER, "0905");
        // The second pass puts the same two contacts in the blacklist and the third adds nothing,
        // so a number may sit in both lists but only once in each.
        for (String table : new String[]{"whitelist", "blacklist", "whitelist"}) {
            apply(start(GetContactActivity.class, "table", table), R.id.lvLogCall, R.id.bApply, 0, 1);
            assertEquals(InitActivity.class.getName(), nextStarted().getComponent().getClassName());
        }
        assertEquals(List.of("0903", "0905"), numbers(db().getUserWhite()));
        assertEquals(List.of("0903", "0905"), numbers(db().getUserBlack()));
        assertEquals("Cid", db().getUserBlack().get(1).get_name_contact());
    }

    @Test
    public void whitelistAddsManuallyEditsAndDeletes() {
        MySQLiteManager db = db();
        db.insertToDBWhiteList("Ann", "0903");
        InitActivity activity = startInit();
        // Tapping this item switches the home list to the whitelist; from then on the add button
        // fills the whitelist, as the extra checked below shows.
        activity.findViewById(R.id.item_whitelist).performClick();
        idle();
        ListView whitelist = list(activity, R.id.listview_whitelist);
        assertEquals(1, whitelist.getCount());

        activity.findViewById(R.id.button_add_contact_whitelist).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_from_calllog).performClick();
        Intent chosen = nextStarted();
        assertEquals(GetLogCallPhoneActivity.class.getName(), chosen.getComponent().getClassName());
        assertEquals("whitelist", chosen.getStringExtra("table"));

        // Manual numbers are reduced to digits before saving: "(090) 6-7" and "0906.7" both become
        // 09067 and 0903 is already there, so only the first of the three tries adds a row.
        for (String number : new String[]{"(090) 6-7", "0903", "0906.7"}) {
            activity.findViewById(R.id.button_add_contact_whitelist).performClick();
            idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.text_manual).performClick();
            idle();
            // A two-digit number keeps Save disabled; the same dialog is then filled with the real
            // number.
            TextView save = enter("12", "Dan");
            assertFalse(save.isEnabled());
            enter(number, "Dan").performClick();
            idle();
        }
        assertEquals(List.of("0903", "09067"), numbers(db.getUserWhite()));
        assertEquals(2, whitelist.getCount());

        // Menu item 0 opens the manual dialog on the entry, and saving 0908 with Eve replaces
        // 09067 in the database and in PaddyApplication.whiteList.
        longClickItem(whitelist, 1);
        clickDialogItem(0);
        enter("0908", "Eve").performClick();
        idle();
        assertEquals("Eve", db.getUserWhite().get(1).get_name_contact());
        assertEquals(",0903,0908,", PaddyApplication.whiteList);

        longClickItem(whitelist, 0);
        clickDialogItem(1);
        assertEquals(List.of("0908"), numbers(db.getUserWhite()));
        assertEquals(1, whitelist.getCount());

        // Menu item 2 deletes only after its dialog's positive button is pressed.
        longClickItem(whitelist, 0);
        clickDialogItem(2);
        clickDialogButton(POSITIVE);
        assertEquals(0, db.getUserWhite().size());
        assertEquals(0, whitelist.getCount());
    }

    /**
     * Types into the manual dialog and gives back its Save button.
     */
    private static TextView enter(String number, String name) {
        // Reads the latest dialog, so the manual add or edit dialog must be the one last shown;
        // Save is returned unpressed so the caller can check whether it is enabled.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext_input_manual)).setText(number);
        ((EditText) dialog.findViewById(R.id.edittext_input_manual_name)).setText(name);
        return (TextView) dialog.findViewById(R.id.text_save);
    }

    @Test
    public void blockedCallsAreListedCopiedDeletedAndReloaded() {
        MySQLiteManager db = db();
        // Two blocked calls from 0902 and one from 0909; the screen opened for 0902 lists only the
        // first two.
        db.insertToDBLogBlockCall("0902", "Bob", 1000L);
        db.insertToDBLogBlockCall("0902", "Bob", 2000L);
        db.insertToDBLogBlockCall("0909", "Zed", 3000L);
        ReadLogCallActivity screen = start(ReadLogCallActivity.class, "number", "0902");
        ListView calls = list(screen, R.id.lvReadSms);
        assertEquals(2, calls.getCount());

        // Row 0 is the 2000 call, so the newest comes first; its menu item 0 writes it into the
        // phone's call log with its date and drops it from this list, leaving one row.
        clickItem(calls, 0);
        clickDialogItem(0);
        List<ContentValues> phoneLog = FakeProvider.rows(CallLog.Calls.CONTENT_URI);
        assertEquals(1, phoneLog.size());
        assertEquals(2000L, (long) phoneLog.get(0).getAsLong(CallLog.Calls.DATE));
        assertEquals(1, calls.getCount());
        // Menu item 1 deletes the remaining call from the list and from the blocked-call table.
        clickItem(calls, 0);
        clickDialogItem(1);
        assertEquals(0, calls.getCount());
        assertEquals(0, db.getLogBlockCall("0902").size());

        db.insertToDBLogBlockCall("0902", "Bob", 4000L);
        // This broadcast makes the open screen reload from the database, picking up the 4000 call
        // just inserted.
        app.sendBroadcast(new Intent("update_call_log111"));
        idle();
        assertEquals(1, list(screen, R.id.lvReadSms).getCount());

        org.robolectric.fakes.RoboMenuItem call = new org.robolectric.fakes.RoboMenuItem(R.id.action_call);
        // The call and SMS menu items start Intents whose data are tel: and sms: URIs of the
        // screen's number.
        screen.onOptionsItemSelected(call);
        assertEquals("tel:0902", nextStarted().getDataString());
        screen.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_sms));
        assertEquals("sms:0902", nextStarted().getDataString());

        Intent update = new Intent("update_call_log111");
        // A second screen for the same number registers its receiver on resume and removes it on
        // pause: after pause and resume there are two, this one and the first screen's, and
        // pausing again leaves one, so a resume does not register twice.
        ActivityController<ReadLogCallActivity> covered = Robolectric.buildActivity(ReadLogCallActivity.class,
                new Intent(app, ReadLogCallActivity.class).putExtra("number", "0902")).setup();
        covered.pause().resume();
        assertEquals(2, shadowOf(app).getReceiversForIntent(update).size());
        covered.pause();
        assertEquals(1, shadowOf(app).getReceiversForIntent(update).size());
    }
}
