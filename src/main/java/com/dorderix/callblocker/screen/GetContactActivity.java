/*
 * Loads the phone's contacts on a worker thread, shows them as a multiple-choice list and, on
 * Done, writes the checked rows into the blacklist or whitelist table. getRowChoiced fills the
 * names and numbers fields, which the insert methods then walk by index. After the inserts the
 * matching ToString method runs and the manager is closed. Done, Back and Up all go through
 * onBackPressed, which starts InitActivity before finishing.
 */
package com.dorderix.callblocker.screen;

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
import com.dorderix.callblocker.adapter.ListCallLogPhoneAdapter;
import com.dorderix.callblocker.entity.CallLogPhoneDetail;
import com.dorderix.callblocker.entity.Contact;
import com.dorderix.utils.ManagerContacts;
import com.dorderix.utils.MySQLiteManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the phone's contacts and adds the ticked names and numbers to the blacklist or whitelist
 * named by the "table" extra, then returns to InitActivity.
 */
public class GetContactActivity extends ActionBarActivity {
    /**
     * Done button; it stays disabled until at least one row is checked.
     */
    private Button bApply;
    private ListView lvContact;
    /**
     * Filled by LoadContacts off the main thread and shown only after onPostExecute; its order
     * matches list positions.
     */
    private List<CallLogPhoneDetail> contactList;
    ActionBar mActionBar;
    /**
     * Parallel lists rebuilt by getRowChoiced: the same index holds the name and number of one
     * checked row.
     */
    List<String> names, numbers;
    /**
     * A new manager is made for each apply and closed at the end of that insert method.
     */
    MySQLiteManager managerSQL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_toolbar)));
        setTitle(getString(R.string.zohal_item_contact));
        setContentView(R.layout.activity_getlogcall);
        bApply = (Button) findViewById(R.id.bApply);
        // Disabled at the start, so Done cannot run before the contacts are loaded and a row is
        // ticked.
        bApply.setEnabled(false);
        lvContact = (ListView) findViewById(R.id.lvLogCall);
        new LoadContacts().execute();
        bApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any value other than "blacklist" goes to the whitelist.
                String table = getIntent().getExtras().getString("table", "");
                if (table.equals("blacklist"))
                    insertToDBBlackList();
                else insertToDBWhiteList();
                // Goes through onBackPressed, so Done also opens InitActivity and then finishes
                // this screen.
                onBackPressed();
            }
        });
    }

    /**
     * Numbers already in the list are skipped, so applying twice adds no duplicates.
     */
    public void insertToDBBlackList() {
        managerSQL = new MySQLiteManager(this);
        getRowChoiced();
        for (int i = 0; i < numbers.size(); i++) {
            // Each number is checked against the table before its insert, one query per checked
            // row.
            if (!managerSQL.checkMatchBlack(numbers.get(i))) {
                managerSQL.insertToDBBlackList(names.get(i), numbers.get(i), 1);
            }
        }
        // Runs once, after the loop has added every new row and before the manager is closed.
        managerSQL.blackListToString();
        managerSQL.closeDB();
    }

    public void insertToDBWhiteList() {
        managerSQL = new MySQLiteManager(this);
        getRowChoiced();
        for (int i = 0; i < numbers.size(); i++) {
            // Same check as for the blacklist, against the whitelist table.
            if (!managerSQL.checkMatchWhite(numbers.get(i))) {
                managerSQL.insertToDBWhiteList(names.get(i), numbers.get(i));
            }
        }
        managerSQL.whiteListToString();
        managerSQL.closeDB();
    }

    public void showListContact() {
        // Multiple choice makes ListView track the checked positions that getRowChoiced reads
        // back.
        lvContact.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lvContact.setAdapter(new ListCallLogPhoneAdapter(this, contactList));
        lvContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Done is enabled only while at least one row is checked.
                bApply.setEnabled(lvContact.getCheckedItemCount() > 0);
                // ListView has already toggled its own checked state for this position when this
                // runs, so the count above includes this tap. The box is flipped by hand and kept
                // in isCheck so the adapter shows the same tick when the row is rebound.
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox_getcalllog);
                contactList.get(position).isCheck = !checkBox.isChecked();
                checkBox.setChecked(contactList.get(position).isCheck);
            }
        });
    }

    /**
     * Builds parallel lists of name and number for the checked rows, in list order.
     */
    public void getRowChoiced() {
        names = new ArrayList<String>();
        numbers = new ArrayList<String>();
        // Positions missing from this array read as false.
        SparseBooleanArray checked = lvContact.getCheckedItemPositions();
        // Walks every row in order; for example, with rows 0 and 2 checked out of 3, names and
        // numbers each get two entries, row 0's at index 0 and row 2's at index 1.
        for (int i = 0; i < lvContact.getCount(); i++)
            if (checked.get(i)) {
                names.add(contactList.get(i).cName);
                numbers.add(contactList.get(i).cNumber);
            }
    }

    /**
     * Back always opens InitActivity before finishing, including from the Up button and after
     * Done.
     */
    @Override
    public void onBackPressed() {
        // InitActivity is started before super.onBackPressed finishes this screen, so the main
        // screen is the one shown next.
        startActivity(new Intent(this, InitActivity.class));
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true with no items, so the bar shows only the Up arrow.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only Up is handled; every item still returns true, marking it consumed.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    class LoadContacts extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // A new list on every run, so a second load does not append to the first.
            contactList = new ArrayList<CallLogPhoneDetail>();
            for (Contact contact : ManagerContacts.getAllContacts(GetContactActivity.this)) {
                contactList.add(new CallLogPhoneDetail(contact.get_name_contact(), contact.get_number_contact()));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread; until then the list has no adapter and shows nothing.
            showListContact();
        }
    }
}
