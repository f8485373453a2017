/*
 * Tests the main screen: its start-up, the permission refusal paths, the toolbar switch with its
 * tips dialog and notification, the drawer items and links, the double back press, the contact
 * observer and the register request. Each test starts InitActivity through start(), which runs the
 * looper once setup ends. Outcomes are read from shared preferences, shadow services, the latest
 * dialog or toast, and the next started intent. The register test points the app at a local
 * HttpServer through a system property and records every request that arrives.
 */
package com.dorderix.callblocker;

import static android.Manifest.permission.READ_CALL_LOG;
import static android.Manifest.permission.READ_CONTACTS;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorderix.callblocker.screen.InitActivity;
import com.dorderix.utils.ComonValues;
import com.dorderix.utils.ManagerContacts;
import com.dorderix.utils.PaddyApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class InitActivityTest extends AppTest {

    private InitActivity start() {
        // setup() runs create, start, resume and visible, and idle then runs whatever those steps
        // posted.
        InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
        idle();
        return activity;
    }

    private int notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    private static boolean shows(InitActivity activity, String fragment) {
        // The lookup is by tag, so these strings must match the tags the activity gives each
        // fragment when it adds it.
        return activity.getSupportFragmentManager().findFragmentByTag(fragment) != null;
    }

    @Test
    public void startShowsHomeAsksPermissionsAndPostsTheNotification() {
        InitActivity activity = start();
        // With no enable_app stored, the switch starts on.
        assertTrue(activity.switch_enable_setting.isChecked());
        assertTrue(shows(activity, "HomeFragment"));
        // Both permissions are asked for in one request, in this order.
        assertEquals(Arrays.asList(READ_CALL_LOG, READ_CONTACTS),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertEquals(1, notifications());

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Earlier notifications are cancelled just above, so the count below reflects only the
        // last start, which has notifications turned off.
        prefs().edit().putBoolean("enable_app", false).commit();
        assertFalse(start().switch_enable_setting.isChecked());
        prefs().edit().putBoolean("enable_app", true).putBoolean("enable_notification", false).commit();
        start();
        assertEquals(0, notifications());
    }

    @Test
    public void deniedPermissionsShowTheRationaleDialogOrTheToast() {
        InitActivity activity = start();
        String[] permissions = {READ_CALL_LOG, READ_CONTACTS};
        int[] denied = {PERMISSION_DENIED, PERMISSION_DENIED};
        // With the rationale flag set, a refusal shows a dialog whose positive button asks again,
        // producing a new request object.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_CONTACTS, true);
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        // Request code 1, with both permissions refused.
        activity.onRequestPermissionsResult(1, permissions, denied);
        idle();
        clickDialogButton(POSITIVE);
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());

        // With no rationale, the same refusal shows a toast pointing to settings instead of the
        // dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_CONTACTS, false);
        activity.onRequestPermissionsResult(1, permissions, denied);
        assertEquals("Go to settings and enable permissions", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toolbarSwitchSavesTheStateShowsTipsAndTogglesTheNotification() {
        InitActivity activity = start();
        // Turning the switch off stores enable_app false, removes the notification and shows the
        // tips dialog.
        activity.switch_enable_setting.performClick();
        idle();
        assertFalse(prefs().getBoolean("enable_app", true));
        assertEquals(0, notifications());
        Dialog tips = ShadowDialog.getLatestDialog();
        ((CheckBox) tips.findViewById(R.id.checkbox)).setChecked(true);
        // The box is ticked before OK, and on the next toggle the latest dialog is still this one,
        // so no new tips dialog appears.
        tips.findViewById(R.id.tvOK).performClick();
        assertFalse(tips.isShowing());

        activity.switch_enable_setting.performClick();
        idle();
        assertTrue(prefs().getBoolean("enable_app", false));
        assertSame(tips, ShadowDialog.getLatestDialog());
        assertEquals(1, notifications());
    }

    @Test
    public void drawerSwapsTheScreenAndTheShownOneComesBackOnTheNextStart() {
        InitActivity activity = start();
        TextView title = (TextView) activity.findViewById(R.id.title_fragment);
        // The colour that the selected drawer item's background is set to.
        int pressed = app.getResources().getColor(R.color.color_item_menu_press);
        activity.findViewById(R.id.item_whitelist).performClick();
        idle();
        assertTrue(shows(activity, "WhiteListFragment"));
        assertEquals("Whitelist", title.getText().toString());
        assertEquals(pressed, ((ColorDrawable) activity.findViewById(R.id.item_whitelist).getBackground()).getColor());

        activity.findViewById(R.id.item_time_mode).performClick();
        idle();
        assertTrue(shows(activity, "TimeModeFragment"));
        assertEquals("Time mode", title.getText().toString());
        // A second activity built now restores FRAGMENT_INDEX, which the drawer had set to time
        // mode; its title text reads empty, unlike the title set by the click.
        InitActivity restored = start();
        assertTrue(shows(restored, "TimeModeFragment"));
        assertEquals("", ((TextView) restored.findViewById(R.id.title_fragment)).getText().toString());

        // The first activity still responds after the second start, and the home item titles it
        // Blacklist.
        activity.findViewById(R.id.item_home).performClick();
        idle();
        assertTrue(shows(activity, "HomeFragment"));
        assertEquals("Blacklist", title.getText().toString());

        activity.findViewById(R.id.item_setting).performClick();
        // Settings opens as a separate activity, not as a fragment.
        assertEquals("com.dorderix.callblocker.screen.SettingsActivity", nextStarted().getComponent().getClassName());
    }

    @Test
    public void linksOpenTheStorePagesOrTheCompanionApp() {
        InitActivity activity = start();
        activity.findViewById(R.id.item_likeus).performClick();
        // The rate item opens a market: URI carrying the app's own package id.
        assertEquals("market://details?id=com.dorderix.callblocker", nextStarted().getDataString());
        activity.findViewById(R.id.item_more_app).performClick();
        assertEquals("https://play.google.com/store/apps/developer?id=SMART+TOOL", nextStarted().getDataString());
        // While the companion package is absent, this item shows a dialog whose negative button
        // opens that package's store page as a web URL.
        activity.findViewById(R.id.item_pro_version).performClick();
        idle();
        clickDialogButton(NEGATIVE);
        assertEquals("https://play.google.com/store/apps/details?id=com.smarttools.callrecorder",
                nextStarted().getDataString());

        // Once installCompanion makes the package and a launcher activity known, the same item
        // starts that package directly with no dialog.
        installCompanion(app);
        activity.findViewById(R.id.item_pro_version).performClick();
        assertEquals("com.smarttools.callrecorder", nextStarted().getComponent().getPackageName());
    }

    static void installCompanion(Context context) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.smarttools.callrecorder";
        shadowOf(context.getPackageManager()).installPackage(info);
        // A package alone has no launchable activity; registering a component with a MAIN/LAUNCHER
        // filter gives the package manager one to resolve.
        ComponentName main = new ComponentName(info.packageName, info.packageName + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    @Test
    public void backTwiceWithinTwoSecondsCloses() {
        InitActivity activity = start();
        // The first press only warns; the second press, well within two seconds, finishes the
        // activity.
        activity.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void contactChangesReloadTheContactsButOneIsSkippedAfterACall() {
        // Loading the contacts before any row exists caches an empty list, so a name found later
        // proves a reload happened.
        ManagerContacts.getAllContacts(app);
        start();
        FakeProvider.add(Phone.CONTENT_URI, Phone._ID, "1", Phone.DISPLAY_NAME, "Ann", Phone.NUMBER, "0901 234");
        // With isCall true, the observer skips this change and clears the flag, so the number
        // still shows without a name.
        PaddyApplication.isCall = true;
        app.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        idle();
        assertEquals("0901234", ManagerContacts.getDisplayName(app, "0901234"));
        assertFalse(PaddyApplication.isCall);
        // The next change is not skipped: the list is reloaded, and "0901 234", standardized to
        // 0901234, now gives the contact's name.
        app.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        idle();
        assertEquals("Ann", ManagerContacts.getDisplayName(app, "0901234"));
    }

    @Test
    public void eachStartKeepsOneContactObserverAndTheClosedScreenNone() {
        // The destroyed activity must leave no observer and the live one must add exactly one, so
        // the count is 1.
        Robolectric.buildActivity(InitActivity.class).setup().destroy();
        Robolectric.buildActivity(InitActivity.class).setup();
        assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(ContactsContract.Contacts.CONTENT_URI).size());
    }

    @Test
    public void registerSendsTheRequestWhenOnlineAndWarnsWhenOffline() throws Exception {
        List<String> queries = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port. The handler records the method and raw query
        // and replies 200 with no body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            queries.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // This property sends the app's requests to the local server; the finally block clears it
        // and stops the server.
        System.setProperty("gpaddyads.base_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            // The stored email and name go out as query parameters, with the @ percent-encoded as
            // %40.
            prefs().edit().putString(ComonValues.USER_EMAIL, "ann@example.com").putString(ComonValues.USER_NAME, "Ann").commit();
            InitActivity activity = start();
            activity.showTipsNewVersion();
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.btnRegister).performClick();
            idle();
            // Exactly one GET arrives, carrying the fixed tag, the package name, the stored email
            // and name, and an empty extra_info; the dialog then closes.
            assertEquals(Arrays.asList("GET func_tag=insert_event_app&package_name=com.dorderix.callblocker"
                    + "&email=ann%40example.com&name=Ann&extra_info="), queries);
            assertFalse(dialog.isShowing());

            // With a null active network, register shows a toast, the dialog stays open and no
            // second request reaches the server.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            activity.showTipsNewVersion();
            dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.btnRegister).performClick();
            assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
            assertEquals(1, queries.size());
            // The close icon dismisses the dialog without sending anything.
            dialog.findViewById(R.id.imgClose).performClick();
            assertFalse(dialog.isShowing());
        } finally {
            server.stop(0);
            System.clearProperty("gpaddyads.base_url");
        }
    }
}
