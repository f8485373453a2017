/*
 * Lists the SMS messages on the phone so the user can tick senders and add their numbers to the
 * block list or the allow list. LoadSmsPhoneLog reads all messages off the UI thread into smsList,
 * and showListSMS then attaches the adapter and the click handling; the done button saves through
 * getRowChoiced, which indexes smsList by list position. After saving, onBackPressed opens
 * InitActivity and closes this screen.
 */
package com.dorderix.callblocker.screen;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.dorderix.callblocker.R;
import com.dorderix.callblocker.adapter.ListSmsAdapter;
import com.dorderix.callblocker.entity.MySMS;
import com.dorderix.utils.ManagerContacts;
import com.dorderix.utils.ManagerSms;
import com.dorderix.utils.MySQLiteManager;

import java.util.ArrayList;
import java.util.List;

public class GetSmsActivity extends ActionBarActivity {
    private static final String TAG = "GetSMSActivity";
    private Button btDone;
    private ListView lvSMS;
    private List<MySMS> smsList;
    private String name;
    private String number;
    ActionBar mActionBar;
    List<String> names, numbers, body;
    MySQLiteManager managerSQL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActionBar =getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_toolbar)));
        setTitle(getString(R.string.paddy_sms_log));
        setContentView(R.layout.activity_getsms);
        btDone = (Button) findViewById(R.id.btDone);
        // Disabled until a row is ticked; if loading fails the list is never shown, so the button
        // stays disabled.
        btDone.setEnabled(false);
        lvSMS = (ListView) findViewById(R.id.lvSMS);
        new LoadSmsPhoneLog().execute();
        btDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String table = getIntent().getExtras().getString("table");
                // Only "blacklist" selects the block list; any other table value saves to the
                // allow list.
                if (table.equals("blacklist"))
                    insertToDBBlackList();
                else insertToDBWhiteList();
                onBackPressed();
            }
        });
    }

    public void insertToDBBlackList() {
        managerSQL = new MySQLiteManager(this);
        getRowChoiced();
        for (int i = 0; i < numbers.size(); i++) {
            // The duplicate check uses the raw number, while the stored number has passed through
            // ManagerContacts.standardizedPhoneNumber; the allow list path checks and stores the
            // raw number.
            if (!managerSQL.checkMatchBlack(numbers.get(i))) {
                String name = names.get(i);
                String number = ManagerContacts.standardizedPhoneNumber(numbers.get(i));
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

    public void showListSMS() {
        // Called only from onPostExecute once smsList is non-null, so the adapter, the choice mode
        // and the listener are all set together on the UI thread.
        ListSmsAdapter adapterSMS = new ListSmsAdapter(this, this.smsList);
        lvSMS.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lvSMS.setAdapter(adapterSMS);
        lvSMS.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ListView has already toggled this row's choice state when the listener runs,
                // so the count includes this click and the button is disabled again once nothing
                // is ticked.
                if (lvSMS.getCheckedItemCount() > 0) {
                    btDone.setEnabled(true);

                } else {
                    btDone.setEnabled(false);
                }
                smsList.get(position).isCheck = true;
                // The CheckBox and isCheck are kept in step with the click by hand; getRowChoiced
                // reads the ListView's checked positions, not isCheck.
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox_getmessagelog);
                if (checkBox.isChecked()) {
                    smsList.get(position).isCheck = false;
                    checkBox.setChecked(false);
                } else {
                    smsList.get(position).isCheck = true;
                    checkBox.setChecked(true);
                }

            }
        });
    }

    public void getRowChoiced() {
        int len = lvSMS.getCount();
        names = new ArrayList<String>();
        numbers = new ArrayList<String>();
        body = new ArrayList<String>();
        SparseBooleanArray checked = lvSMS.getCheckedItemPositions();
        // Each ticked position adds one entry to names, numbers and body, keeping the three lists
        // parallel; unticked or never touched positions read as false.
        for (int i = 0; i < len; i++)
            if (checked.get(i) == true) {
                names.add(smsList.get(i).sName);
                numbers.add(smsList.get(i).sNumber);
                body.add(smsList.get(i).sBody);
            }
        StringBuilder choiced = new StringBuilder();
        for (int i = 0; i < numbers.size(); i++) {
            choiced.append(numbers.get(i) + ",");
        }

    }

    @Override
    public void onBackPressed() {
        // InitActivity is started before this screen finishes, so both the back key and the home
        // button, which also calls this method, land there.
        Intent intent = new Intent(this, InitActivity.class);
        startActivity(intent);
        super.onBackPressed();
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

    class LoadSmsPhoneLog extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                    // A thrown exception leaves smsList null, and onPostExecute then shows
                    // nothing.
                    smsList =ManagerSms.getAllSMS(GetSmsActivity.this);

            } catch (Exception ex) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
                if (smsList != null) {
                    showListSMS();
                }
        }
    }

}
