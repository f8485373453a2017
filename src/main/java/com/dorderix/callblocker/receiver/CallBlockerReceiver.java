package com.dorderix.callblocker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.dorderix.utils.ManagerContacts;
import com.dorderix.utils.MySQLiteManager;
import com.dorderix.utils.PaddyApplication;

import java.util.Calendar;

/**
 * Blocks a ringing call as the settings, the lists and the time spans say, and logs it in
 * logcallblock.
 */
public class CallBlockerReceiver extends BroadcastReceiver {
    /**
     * The ringer mode to bring back when a silenced call ends, -1 when none was silenced.
     */
    private static int ringerMode = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (TelephonyManager.EXTRA_STATE_IDLE.equals(state) && ringerMode >= 0) {
            audioManager.setRingerMode(ringerMode);
            ringerMode = -1;
        }
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        if (!TelephonyManager.EXTRA_STATE_RINGING.equals(state) || number == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        if (!preferences.getBoolean("enable_app", true) || !isInTimeSpan()
                || !mustBlock(preferences.getInt("mode_choice", 1), number)) {
            return;
        }
        if (preferences.getInt("mode_block", 0) == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();
            }
        } else if (ringerMode < 0) {
            ringerMode = audioManager.getRingerMode();
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        }
        MySQLiteManager manager = new MySQLiteManager(context);
        manager.insertToDBLogBlockCall(number, ManagerContacts.getDisplayName(context, number), System.currentTimeMillis());
        manager.closeDB();
        PaddyApplication.isCall = true;
        context.sendBroadcast(new Intent("update_call_log111"));
    }

    /**
     * Mode 0 blocks every call, 1 the blacklist, 2 every number not in the whitelist.
     */
    private static boolean mustBlock(int mode, String number) {
        String key = "," + ManagerContacts.standardizedPhoneNumber(number) + ",";
        if (mode == 0) {
            return true;
        }
        return mode == 1 ? PaddyApplication.blackList.contains(key) : !PaddyApplication.whiteList.contains(key);
    }

    /**
     * With no enabled span, blocking works at all times; else only inside one of them. A span
     * whose end is before its begin runs past midnight, and one whose begin equals its end is
     * empty.
     */
    private static boolean isInTimeSpan() {
        if (PaddyApplication.timeList.isEmpty()) {
            return true;
        }
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        for (int[] span : PaddyApplication.timeList) {
            boolean inside = span[0] < span[1] ? minute >= span[0] && minute < span[1]
                    : span[0] > span[1] && (minute >= span[0] || minute < span[1]);
            if (inside) {
                return true;
            }
        }
        return false;
    }
}
