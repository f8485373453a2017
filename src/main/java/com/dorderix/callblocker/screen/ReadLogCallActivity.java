/*
 * Shows the calls the app blocked from one number, taken from the intent's "number" extra, and
 * lets the user restore an entry to the phone's call log or delete it. ReadLog fetches the entries
 * from the local database off the UI thread and swaps in a new adapter, and a broadcast receiver
 * active between onResume and onPause reruns it when the block log changes. The menu places a call
 * or opens messaging for the same number.
 */
package com.dorderix.callblocker.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorderix.callblocker.R;
import com.dorderix.callblocker.adapter.ListContentCallLogAdapter;
import com.dorderix.callblocker.entity.Call_Log;
import com.dorderix.utils.ManagerContacts;
import com.dorderix.utils.ManagerLogCall;
import com.dorderix.utils.MySQLiteManager;

import java.util.ArrayList;

public class ReadLogCallActivity extends ActionBarActivity {

    private ListView lvReadSms;
    ActionBar mActionBar;
    private String number;
    private MySQLiteManager mySQLiteManager;
    private ArrayList<Call_Log> call_logs;
    private ListContentCallLogAdapter adapter;
    /**
     * Held so that onPause unregisters the same instance that onResume registered.
     */
    UpdateLogCallUI updateLogCallUI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_sms);
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_toolbar)));
        lvReadSms =(ListView) findViewById(R.id.lvReadSms);
        mySQLiteManager =new MySQLiteManager(this);
        number=getIntent().getExtras().getString("number");
        // The load runs alongside the title lookup; onPostExecute is posted to the UI thread, so
        // it cannot run before onCreate returns.
        new ReadLog().execute();
        String name=ManagerContacts.getDisplayName(ReadLogCallActivity.this, number);
        setTitle(name);
        lvReadSms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes call_logs, the list the current adapter was built from.
                showDialogOption(call_logs.get(position));
            }
        });
    }

    public void showDialogOption(final Call_Log call_log) {
        AlertDialog.Builder builder =new AlertDialog.Builder(this,R.style.AppCompatAlertDialogStyle);
        builder.setTitle(getString(R.string.action));
        // The order of the options fixes the index passed as which: 0 restores the entry into the
        // system call log, 1 only deletes it.
        String[] options = new String[]{getString(R.string.insert_to_system),getString(R.string.delete)};
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case 0:
                        ManagerLogCall.insertToLogPhone(ReadLogCallActivity.this,call_log);
                        // Both options remove the row by its id from the "logcallblock" table and
                        // from the adapter, so the database and the screen drop the same entry;
                        // restoring copies it into the system log first, so it is kept there.
                        mySQLiteManager.deleteID("logcallblock",call_log.get_id());
                        adapter.remove(call_log);
                        adapter.notifyDataSetChanged();
                        break;
                    case 1:
                        mySQLiteManager.deleteID("logcallblock",call_log.get_id());
                        adapter.remove(call_log);
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Each resume registers a fresh receiver and each pause unregisters it, so an
     * "update_call_log111" broadcast reloads the list while the screen is in use.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateLogCallUI =new UpdateLogCallUI();
        IntentFilter filter = new IntentFilter("update_call_log111");
        registerReceiver(updateLogCallUI, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(updateLogCallUI);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.call, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button finishes this screen rather than opening another one.
                finish();
                break;
            case R.id.action_call:
                // ACTION_CALL places the call straight away rather than opening the dialer, so it
                // needs the call permission; the sms: URI opens a messaging app addressed to the
                // same number.
                Intent intentCall = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                startActivity(intentCall);
                break;
            case R.id.action_sms:
                Intent intentMessage = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + number));
                startActivity(intentMessage);
                break;
        }
        return true;
    }

    public class UpdateLogCallUI extends BroadcastReceiver {
        private static final String TAG = "updateLogCallUI";
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again although the filter already limits delivery to this one
            // action.
            if (intent.getAction().equals("update_call_log111")) {
                Log.d(TAG, "update_call_log111");
                new ReadLog().execute();
            }
        }
    }

    /**
     * Queries the blocked calls for this number on a background thread; the list and the adapter
     * are replaced on the UI thread. If it throws, the adapter from the previous load, or null, is
     * set.
     */
    class ReadLog extends AsyncTask<Void, Void, ArrayList<Call_Log>>  {

        @Override
        protected ArrayList<Call_Log> doInBackground(Void... params) {
            try {
                // Any exception is swallowed and null returned, which onPostExecute treats as
                // keeping the previous list.
                return mySQLiteManager.getLogBlockCall(number);
            }catch (Exception ex){

            }
                return null;
            }
        @Override
        protected void onPostExecute(ArrayList<Call_Log> logs) {
            super.onPostExecute(logs);
                if (logs != null) {
                    call_logs = logs;
                    adapter =new ListContentCallLogAdapter(ReadLogCallActivity.this, R.layout.smart_item_listviewcalllog,call_logs);
                }
                lvReadSms.setAdapter(adapter);
        }
    }
}
