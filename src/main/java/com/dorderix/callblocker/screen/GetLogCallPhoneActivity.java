/*
 * Lists the phone's call log with one row per number so the user can tick several rows and copy
 * them into the block list or the allow list. onCreate starts loading the interstitial ad and runs
 * LoadLogCall, which reads the log off the UI thread, drops repeat numbers into logDetailsList2
 * and builds the adapter that onPostExecute attaches in multiple-choice mode. The apply button
 * reads the ticked positions through getRowChoiced, which indexes logDetailsList2, so the rows
 * shown and logDetailsList2 must stay in the same order. After saving, showFullAds either shows
 * the ad or returns to InitActivity.
 */
package com.dorderix.callblocker.screen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.dorderix.callblocker.R;
import com.dorderix.callblocker.adapter.ListCallLogPhoneAdapter;
import com.dorderix.callblocker.entity.CallLogPhoneDetail;
import com.dorderix.utils.ManagerLogCall;
import com.dorderix.utils.MySQLiteManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class GetLogCallPhoneActivity extends ActionBarActivity {

    private static final String TAG = "GetLogCallsActivity";
    private Button bApply;
    private ListView lvLogCall;
    private List<CallLogPhoneDetail> logDetailsList;
    ListCallLogPhoneAdapter adapterLogCalls;
    private InterstitialAd interstitialAd;
    private AdRequest adRequestFull;
    ActionBar mActionBar;
    MySQLiteManager managerSQL;
    List<String> names;
    List<String> numbers;
    List<CallLogPhoneDetail> logDetailsList2;
    /**
     * Both hold milliseconds from System.currentTimeMillis; prevTime is reloaded from the "time"
     * preference on each showFullAds call, so the wait between ads carries over between visits to
     * this screen.
     */
    private long currentTime = 0;
    private long prevTime = 0;
    private SharedPreferences prefs;

    /**
     * Builds a fresh request and starts loading; showFullAds checks isLoaded, so an ad that is
     * still loading counts as unavailable.
     */
    private void requestNewInterstitial() {
        adRequestFull = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        interstitialAd.loadAd(adRequestFull);

    }

    public void showFullAds() {
        currentTime = System.currentTimeMillis();
        prevTime = prefs.getLong("time", 0);
        // The ad shows only when it is loaded and at least 60000 ms have passed since the last
        // showing: last shown at 100000 and now 130000 gives 30000, so the else branch opens
        // InitActivity instead. Because the preference defaults to 0, the first call passes the
        // time test.
        if (interstitialAd != null && interstitialAd.isLoaded() && currentTime - prevTime >= 60000) {
            interstitialAd.show();
            SharedPreferences.Editor editor = prefs.edit();
            // The new time is stored only when the ad is actually shown, so a skipped attempt does
            // not restart the wait; the listener set in onCreate opens InitActivity once the ad is
            // closed.
            editor.putLong("time", currentTime);
            editor.commit();
            onBackPressed();
        } else {
            Intent intent = new Intent(this, InitActivity.class);
            startActivity(intent);
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(GetLogCallPhoneActivity.this);
        interstitialAd = new InterstitialAd(GetLogCallPhoneActivity.this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.ad_unit_full));
        requestNewInterstitial();
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Intent intent = new Intent(GetLogCallPhoneActivity.this, InitActivity.class);
                startActivity(intent);
            }
        });
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_toolbar)));
        setTitle(getString(R.string.phone_log));
        managerSQL = new MySQLiteManager(this);
        Log.d(TAG, "onCreate...");
        setContentView(R.layout.activity_getlogcall);
        bApply = (Button) findViewById(R.id.bApply);
        lvLogCall = (ListView) findViewById(R.id.lvLogCall);
        // Stays disabled until a row is ticked.
        bApply.setEnabled(false);
        new LoadLogCall().execute();
        lvLogCall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In multiple-choice mode the ListView has already toggled this row's checked
                // state before calling the listener, so the count includes this click, and
                // unticking the last row disables apply again.
                if (lvLogCall.getCheckedItemCount() > 0) {
                    bApply.setEnabled(true);
                } else {
                    bApply.setEnabled(false);
                }
                Log.d(TAG, "onItemClick " + position + logDetailsList2.get(position).cName + "\n" + logDetailsList2.get(position).cNumber);

                logDetailsList2.get(position).isCheck = true;
                // The row's CheckBox is flipped by hand so the view matches the click, and isCheck
                // mirrors it; getRowChoiced reads the ListView's checked positions, not isCheck.
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox_getcalllog);
                if (checkBox.isChecked()) {
                    logDetailsList2.get(position).isCheck = false;
                    checkBox.setChecked(false);
                } else {
                    logDetailsList2.get(position).isCheck = true;
                    checkBox.setChecked(true);
                }

            }
        });
        bApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRowChoiced();
                // Only the exact value "blacklist" selects the block list; any other value,
                // including the "" default when the key is absent, saves to the allow list.
                String table = getIntent().getExtras().getString("table", "");
                if (table.equals("blacklist")) {
                    insertToDBBlackList();
                } else {
                    insertToDBWhiteList();
                }
                showFullAds();
            }
        });
    }

    public void insertToDBBlackList() {
        managerSQL = new MySQLiteManager(this);
        // Rebuilds names and numbers from the current ticks; the two lists are parallel, so index
        // i in each belongs to the same row.
        getRowChoiced();
        for (int i = 0; i < numbers.size(); i++) {
            // Numbers already in the block table are skipped, so pressing apply again adds no
            // duplicates; the allow list below follows the same rule.
            if (!managerSQL.checkMatchBlack(numbers.get(i))) {
                String name = names.get(i);
                String number = numbers.get(i);
                managerSQL.insertToDBBlackList(name, number, 1);
            }
        }
        managerSQL.blackListToString();
        managerSQL.closeDB();
    }

    public void insertToDBWhiteList() {
        managerSQL = new MySQLiteManager(this);
        getRowChoiced();
        for (int i = 0; i < numbers.size(); i++) {
            if (!managerSQL.checkMatchWhite(numbers.get(i))) {
                String name = names.get(i);
                String number = numbers.get(i);
                managerSQL.insertToDBWhiteList(name, number);
            }
        }
        managerSQL.whiteListToString();
        managerSQL.closeDB();


    }

    public void getRowChoiced() {
        // Walks every adapter position and keeps those whose entry in the SparseBooleanArray is
        // true; positions never touched read as false.
        int len = lvLogCall.getCount();
        names = new ArrayList<>();
        numbers = new ArrayList<>();
        SparseBooleanArray checked = lvLogCall.getCheckedItemPositions();
        for (int i = 0; i < len; i++)
            if (checked.get(i) == true) {
                names.add(logDetailsList2.get(i).cName);
                numbers.add(logDetailsList2.get(i).cNumber);
            }
        StringBuilder choiced = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            choiced.append(names.get(i) + ",");
        }
        Log.d(TAG, "choied: " + choiced.toString());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    class LoadLogCall extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                logDetailsList = ManagerLogCall.getLog(GetLogCallPhoneActivity.this);
                logDetailsList2 = new ArrayList<>();
                // The first entry seeds the result, so the outer loop finds it already present and
                // skips it. An empty log throws here, the catch swallows it, adapterLogCalls stays
                // null and the list is set with no adapter.
                logDetailsList2.add(logDetailsList.get(0));
                // keep only the first entry for each number
                for (int i = 0; i < logDetailsList.size(); i++) {
                    // A linear search runs for each entry, so the work grows with the square of
                    // the log size; a number is kept only at its first position in the order
                    // getLog returns. Example: numbers A, B, A, C give A, B, C.
                    boolean check = true;
                    for (int j = 0; j < logDetailsList2.size(); j++) {
                        if (logDetailsList.get(i).cNumber.equals(logDetailsList2.get(j).cNumber)) {
                            check = false;
                            break;
                        }
                    }
                    if (check)
                        logDetailsList2.add(logDetailsList.get(i));
                }
                adapterLogCalls = new ListCallLogPhoneAdapter(GetLogCallPhoneActivity.this, logDetailsList2);
            } catch (Exception ex) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            lvLogCall.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            lvLogCall.setAdapter(adapterLogCalls);
        }
    }
}
