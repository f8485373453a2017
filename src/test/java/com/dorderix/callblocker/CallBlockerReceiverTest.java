/*
 * Drives the call-blocking receiver with phone-state broadcasts and judges each ring by whether
 * logcallblock gained a row for the number. lists seeds a blacklist entry, a whitelist entry,
 * their static copies and a matching phone contact. The tests then change mode preferences, the
 * ringer or the time zone, and restoreZone puts back the default zone that clock changed.
 */
package com.dorderix.callblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;

import com.dorderix.utils.ManagerContacts;
import com.dorderix.utils.MySQLiteManager;
import com.dorderix.utils.PaddyApplication;

import org.junit.After;
import org.junit.Test;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class CallBlockerReceiverTest extends AppTest {
    /**
     * Captured when the test instance is built, before any clock call moves the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private MySQLiteManager db;

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private void state(String state, String number) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        idle();
    }

    /**
     * Rings from the number and tells whether the call was logged as blocked.
     */
    private boolean blocks(String number) {
        // Counting before and after is needed because the log keeps earlier blocks of the same
        // number within a test.
        int before = db.getLogBlockCall(number).size();
        state(TelephonyManager.EXTRA_STATE_RINGING, number);
        return db.getLogBlockCall(number).size() > before;
    }

    private void lists() {
        db = new MySQLiteManager(app);
        // Both numbers are stored with spacing so a match must pass through standardization: "+84
        // 90-123" becomes the rung "+8490123", and "(0901) 55" becomes "090155".
        db.insertToDBBlackList("Bob", "+84 90-123", 1);
        db.insertToDBWhiteList("Ann", "(0901) 55");
        db.blackListToString();
        db.whiteListToString();
        // The contact supplies the name that the logged row is expected to carry.
        FakeProvider.add(Phone.CONTENT_URI, Phone._ID, "1", Phone.DISPLAY_NAME, "Bob", Phone.NUMBER, "+8490123");
        ManagerContacts.getAllContacts(app);
    }

    /**
     * Makes the local time of day the given minute after midnight.
     */
    private static void clock(int minute) {
        // Gives the current UTC minute of the day: epoch millis divided by 60000 gives minutes,
        // and modulo 1440 gives the minute within the UTC day.
        long utc = System.currentTimeMillis() / 60000 % 1440;
        // The offset is the wanted minute minus the UTC minute. For 23:30 (1410) at UTC 10:00
        // (600), it is 810 minutes, or 48,600,000 ms; for 2:00 at 10:00, it is -480 minutes.
        TimeZone.setDefault(new SimpleTimeZone((int) (minute - utc) * 60000, "test"));
    }

    @Test
    public void eachModeBlocksItsNumbersAndLogsThem() {
        lists();
        // With no mode_choice stored, the blacklisted number is blocked and the unlisted 0999 is
        // not.
        assertTrue(blocks("+8490123"));
        assertEquals(false, blocks("0999"));
        assertEquals("Bob", db.getLogBlockCall("+8490123").get(0).get_name());
        assertTrue(PaddyApplication.isCall);
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(intent -> "update_call_log111".equals(intent.getAction())));

        // With mode_choice 0, an unlisted number is blocked too. With 2, an unlisted number is
        // blocked while the whitelisted 090155 passes.
        prefs().edit().putInt("mode_choice", 0).commit();
        assertTrue(blocks("0999"));
        prefs().edit().putInt("mode_choice", 2).commit();
        assertTrue(blocks("0998"));
        assertEquals(false, blocks("090155"));
    }

    @Test
    public void silentModeMutesTheRingerUntilTheCallEnds() {
        lists();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        prefs().edit().putInt("mode_block", 1).commit();
        assertTrue(blocks("+8490123"));
        // The blocked ring silences the ringer, and the IDLE state afterwards brings back the
        // normal mode.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        state(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void spansPastMidnightAndTheSwitchLimitBlocking() {
        lists();
        // Spans are in minutes after midnight: 1320 to 360 runs over midnight, 480 to 540 is
        // disabled, and 720 to 720 is an empty span.
        db.insertToDBTimeList("Night", 22 * 60, 6 * 60, 1);
        db.insertToDBTimeList("Off", 8 * 60, 9 * 60, 0);
        db.insertToDBTimeList("Empty", 12 * 60, 12 * 60, 1);
        db.setTimeListApplication();
        clock(23 * 60 + 30);
        assertTrue(blocks("+8490123"));
        clock(2 * 60);
        assertTrue(blocks("+8490123"));
        clock(8 * 60 + 30);
        assertEquals(false, blocks("+8490123"));
        // At exactly 12:00 the empty span does not block, and no other enabled span covers that
        // time.
        clock(12 * 60);
        assertEquals(false, blocks("+8490123"));

        clock(23 * 60 + 30);
        // Back inside the overnight span, enable_app false still stops blocking.
        prefs().edit().putBoolean("enable_app", false).commit();
        assertEquals(false, blocks("+8490123"));
    }
}
