/*
 * Robolectric tests of the settings screen and of the time-span screen reached from the home
 * screen's time-mode tab. Spans are set through the TimePickerDialog fragment, found by its tag
 * and confirmed with its positive button, then saved with Done. The home list shows the change
 * only after a pause and resume reloads it. Settings tests open a row's dialog, choose an item,
 * and check the stored preference and the text shown, or the Intent a row starts.
 */
package com.dorderix.callblocker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorderix.callblocker.screen.InitActivity;
import com.dorderix.callblocker.screen.SettingsActivity;
import com.dorderix.callblocker.screen.TimeModeActivity;
import com.dorderix.utils.PaddyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {

    /**
     * Runs the settings screen to resumed and idles so its rows show the stored choices before a
     * test reads them.
     */
    private SettingsActivity settings() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        return activity;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * With an Intent that has no extras the screen adds a new span; with the Intent started by
     * tapping a row it edits that span.
     */
    private static TimeModeActivity timeMode(Intent intent) {
        TimeModeActivity activity = Robolectric.buildActivity(TimeModeActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Opens the picker behind a time row and sets the time in it.
     */
    private static void pick(TimeModeActivity activity, int row, int hour, int minute) {
        activity.findViewById(row).performClick();
        // The platform FragmentManager commits the picker's show() later, so pending transactions
        // are run first; otherwise the tag lookup finds no fragment.
        activity.getFragmentManager().executePendingTransactions();
        idle();
        TimePickerDialog picker = (TimePickerDialog) ((android.app.DialogFragment) activity.getFragmentManager()
                .findFragmentByTag("Timepickerdialog")).getDialog();
        picker.updateTime(hour, minute);
        // The positive button hands the time to the screen's listener, which shows it in the row.
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void done(TimeModeActivity activity) {
        activity.findViewById(R.id.button_done_timemode).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void timeSpansAreAddedEditedAndDeleted() {
        // The controller is kept so the test can pause and resume the home screen, which is when
        // it reloads the span list.
        ActivityController<InitActivity> home = Robolectric.buildActivity(InitActivity.class).setup();
        home.get().findViewById(R.id.item_time_mode).performClick();
        idle();
        ListView spans = (ListView) home.get().findViewById(R.id.listview_whitelist);
        home.get().findViewById(R.id.button_add_contact_whitelist).performClick();
        Intent add = nextStarted();
        // The add button starts TimeModeActivity without extras, the add-a-new-span case.
        assertNull(add.getExtras());

        TimeModeActivity screen = timeMode(add);
        Canvas canvas = new Canvas();
        // The Done button is drawn onto a recording canvas to read the text it shows, taken from
        // the layout's android:text.
        screen.findViewById(R.id.button_done_timemode).draw(canvas);
        assertEquals("Done", shadowOf(canvas).getDrawnTextEvent(0).text);
        // From 22:30 to 06:00, a span that crosses midnight.
        pick(screen, R.id.text_time_begin, 22, 30);
        pick(screen, R.id.text_time_end, 6, 0);
        ((EditText) screen.findViewById(R.id.edittext_value_time_label)).setText("Night");
        done(screen);
        // A second screen closed without any picks saves nothing: after reload the list still has
        // one row.
        done(timeMode(add));
        home.pause().resume();
        idle();
        assertEquals(1, spans.getCount());
        View row = spans.getAdapter().getView(0, null, spans);
        assertEquals("Night", text(row, R.id.text_label_timemode));
        assertEquals("22 : 30 - 06 : 00", text(row, R.id.text_value_timemode));
        assertTrue(((CheckBox) row.findViewById(R.id.checkbox_enable_timemode)).isChecked());
        // Spans are kept in minutes since midnight: 22 × 60 + 30 = 1350 and 6 × 60 = 360.
        assertArrayEquals(new int[]{1350, 360}, PaddyApplication.timeList.get(0));

        clickItem(spans, 0);
        screen = timeMode(nextStarted());
        assertEquals("22 : 30", text(screen.getWindow().getDecorView(), R.id.text_value_time_begin));
        // The edit screen opens with the saved begin time, so only the end is changed, to 07:00.
        pick(screen, R.id.text_time_end, 7, 0);
        done(screen);
        home.pause().resume();
        idle();
        assertEquals("22 : 30 - 07 : 00", text(spans.getAdapter().getView(0, null, spans), R.id.text_value_timemode));

        clickItem(spans, 0);
        screen = timeMode(nextStarted());
        // An end equal to the begin, 22:30 to 22:30, leaves no span in PaddyApplication.timeList;
        // the row stays in the list but its checkbox is cleared.
        pick(screen, R.id.text_time_end, 22, 30);
        done(screen);
        assertTrue(PaddyApplication.timeList.isEmpty());
        home.pause().resume();
        idle();
        assertFalse(((CheckBox) spans.getAdapter().getView(0, null, spans)
                .findViewById(R.id.checkbox_enable_timemode)).isChecked());

        longClickItem(spans, 0);
        clickDialogItem(0);
        assertEquals(0, spans.getCount());
    }

    @Test
    public void blockingModeAndHowToBlockAreSavedAndShown() {
        SettingsActivity activity = settings();
        View root = activity.getWindow().getDecorView();
        // Defaults before any choice: blacklist-only blocking and hang up.
        assertEquals("Block blacklist only", text(root, R.id.text_choise_mode_block));
        assertEquals("Hang up", text(root, R.id.text_choise_methob_block));
        assertEquals("Version 1.0", text(root, R.id.text_about_version));
        activity.findViewById(R.id.item_paddy_blocking_mode).performClick();
        idle();
        // Blocking-mode item 2 is stored as mode_choice 2 and shown at once as whitelist-only;
        // how-to-block item 1 below is stored as mode_block 1 and shown as Silent.
        clickDialogItem(2);
        assertEquals(2, prefs().getInt("mode_choice", 1));
        assertEquals("Allow whitelist only", text(root, R.id.text_choise_mode_block));
        activity.findViewById(R.id.item_paddy_how_lock).performClick();
        idle();
        clickDialogItem(1);
        assertEquals(1, prefs().getInt("mode_block", 0));
        assertEquals("Silent", text(root, R.id.text_choise_methob_block));
    }

    @Test
    public void notificationAndPasswordSwitchesAreSaved() {
        SettingsActivity activity = settings();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Tapping the row turns notifications off, so none is posted; tapping the switch turns
        // them back on and posts one.
        activity.findViewById(R.id.item_paddy_show_notification).performClick();
        assertFalse(prefs().getBoolean("enable_notification", true));
        assertEquals(0, shadowOf(manager).size());
        activity.findViewById(R.id.switch_show_notification).performClick();
        assertTrue(prefs().getBoolean("enable_notification", false));
        assertEquals(1, shadowOf(manager).size());
        // setBackgroundColor on this Switch sets its on colour rather than a background, so the
        // view's background stays null.
        assertNull(activity.findViewById(R.id.switch_show_notification).getBackground());

        // The password row switches the setting on but only shows a toast; the switch itself turns
        // it off again.
        activity.findViewById(R.id.item_paddy_password).performClick();
        assertTrue(prefs().getBoolean("enable_password", false));
        assertEquals("Coming soon", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.switch_enable_password).performClick();
        assertFalse(prefs().getBoolean("enable_password", true));
    }

    @Test
    public void linksShareRateAboutAndBlockSms() {
        SettingsActivity activity = settings();
        // Share puts the app's store page in EXTRA_TEXT, rate opens a market: URI and about opens
        // a web page.
        activity.findViewById(R.id.item_paddy_share_app).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=com.dorderix.callblocker",
                nextStarted().getStringExtra(Intent.EXTRA_TEXT));
        activity.findViewById(R.id.item_paddy_rate_us).performClick();
        assertEquals("market://details?id=com.dorderix.callblocker", nextStarted().getDataString());
        activity.findViewById(R.id.item_paddy_about_us).performClick();
        assertEquals("https://developer.example/home", nextStarted().getDataString());
        // Without the companion package installed, the block-SMS row shows a dialog whose negative
        // button opens that package's store page; once installed, the same row launches the
        // package directly.
        activity.findViewById(R.id.item_paddy_block_sms).performClick();
        idle();
        clickDialogButton(NEGATIVE);
        assertEquals("https://play.google.com/store/apps/details?id=com.smarttools.callrecorder",
                nextStarted().getDataString());
        InitActivityTest.installCompanion(app);
        activity.findViewById(R.id.item_paddy_block_sms).performClick();
        assertEquals("com.smarttools.callrecorder", nextStarted().getComponent().getPackageName());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void vietnameseRestartsThroughInitActivityAndHolds() {
        SettingsActivity activity = settings();
        assertEquals("English", text(activity.getWindow().getDecorView(), R.id.text_language));
        activity.findViewById(R.id.item_paddy_choise_language).performClick();
        idle();
        // Language item 1 starts SettingsActivity and then InitActivity; the InitActivity built
        // from that Intent shows the Vietnamese label.
        clickDialogItem(1);
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        Intent restart = nextStarted();
        assertEquals(InitActivity.class.getName(), restart.getComponent().getClassName());
        InitActivity init = Robolectric.buildActivity(InitActivity.class, restart).setup().get();
        assertEquals("Danh sách đen", text(init.getWindow().getDecorView(), R.id.lbHome));

        // Setting the qualifiers back to English does not undo the choice: a new InitActivity and
        // the notification with id 1 are still in Vietnamese.
        RuntimeEnvironment.setQualifiers("en");
        init = Robolectric.buildActivity(InitActivity.class).setup().get();
        assertEquals("Danh sách trắng", text(init.getWindow().getDecorView(), R.id.lbWhitelist));
        assertEquals("Chặn cuộc gọi đang bật", shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
