/*
 * Shows the blacklist rows read by MySQLiteManager, loaded by LoadBlacklist on a worker thread.
 * The add button offers three source screens, each started with table "blacklist" while the host
 * activity finishes. A tap opens ReadLogCallActivity for the entry's number. A long press offers
 * delete, which removes the row from the database and the adapter and then runs blackListToString.
 * mList and adapter are shared by the loader and the listeners, and both are set before the
 * adapter reaches the list.
 */
package com.dorderix.callblocker.screen.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorderix.callblocker.R;
import com.dorderix.callblocker.adapter.ListWhiteListAdapter;
import com.dorderix.callblocker.entity.Contact;
import com.dorderix.callblocker.screen.GetContactActivity;
import com.dorderix.callblocker.screen.GetLogCallPhoneActivity;
import com.dorderix.callblocker.screen.GetSmsActivity;
import com.dorderix.callblocker.screen.ReadLogCallActivity;
import com.dorderix.utils.Check;
import com.dorderix.utils.MySQLiteManager;

import java.util.ArrayList;

/**
 * Shows the blacklist. Entries are added from the call log, the contacts or the SMS; tapping one
 * shows its blocked calls and a long press deletes it.
 */
public class HomeFragment extends Fragment {

    /**
     * One manager for the fragment's life, made in onCreate and used both by the loader and by
     * delete.
     */
    private MySQLiteManager mySQLiteManager;
    /**
     * Built in doInBackground on mList itself, so its remove also shrinks mList.
     */
    private ListWhiteListAdapter adapter;
    /**
     * Replaced by the loader; listeners index it by list position, which matches the adapter
     * because the two share the same list.
     */
    private ArrayList<Contact> mList = new ArrayList<Contact>();
    private ListView mListBlackList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mySQLiteManager = new MySQLiteManager(getActivity());
        // Set the title on the host activity's toolbar, which WhiteListFragment changes
        ((Toolbar) getActivity().findViewById(R.id.toolbar)).setTitle(getString(R.string.app_name));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.smart_fragment_whitelist, container, false);
        mListBlackList = (ListView) rootView.findViewById(R.id.listview_whitelist);
        TextView tvMessage = (TextView) rootView.findViewById(R.id.tvMessage);
        Check.setTypefaceLight(tvMessage);
        // The message shows whenever the list has no rows, including before the first load ends.
        mListBlackList.setEmptyView(tvMessage);
        // Started before the listeners are set; they only read mList when a row is tapped, by
        // which time it is loaded.
        new LoadBlacklist().execute();

        rootView.findViewById(R.id.button_add_contact_whitelist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogAdd();
            }
        });
        mListBlackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getActivity(), ReadLogCallActivity.class);
                // The entry's number is the only thing passed; ReadLogCallActivity gets nothing
                // else.
                i.putExtra("number", mList.get(position).get_number_contact());
                startActivity(i);
            }
        });
        mListBlackList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so no plain tap follows it.
                showDialogDelete(mList.get(position));
                return true;
            }
        });
        return rootView;
    }

    /**
     * Each source screen adds to the blacklist and comes back through a new InitActivity.
     */
    public void showDialogAdd() {
        // Parallel to screens: the option at index which starts the screen at the same index.
        String[] options = new String[]{getString(R.string.zohal_item_calllog),
                getString(R.string.zohal_item_contact), getString(R.string.zohal_item_sms)};
        final Class<?>[] screens = new Class<?>[]{GetLogCallPhoneActivity.class,
                GetContactActivity.class, GetSmsActivity.class};
        new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(getString(R.string.zohal_title_choise_blacklist))
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(getActivity(), screens[which]);
                        // Every source screen is told to write to the blacklist.
                        i.putExtra("table", "blacklist");
                        startActivity(i);
                        // The host finishes here; the source screen starts a new InitActivity when
                        // it ends, as GetContactActivity does.
                        getActivity().finish();
                    }
                }).show();
    }

    public void showDialogDelete(final Contact contact) {
        new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(getString(R.string.action))
                .setItems(new String[]{getString(R.string.delete)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes by row id in the blacklist table, so entries with the same
                        // number but another id stay.
                        mySQLiteManager.deleteID("blacklist", contact.getId());
                        // Removing through the adapter also removes from mList, which keeps the
                        // positions of the remaining rows in step with the listeners.
                        adapter.remove(contact);
                        adapter.notifyDataSetChanged();
                        // Runs after the delete, so it sees the table without the removed row.
                        mySQLiteManager.blackListToString();
                    }
                }).show();
    }

    class LoadBlacklist extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread; the adapter is only built here, and it reaches the list on
            // the main thread below.
            mList = mySQLiteManager.getUserBlack();
            // Uses the application context, so the adapter keeps no reference to the activity.
            adapter = new ListWhiteListAdapter(getActivity().getApplicationContext(),
                    R.layout.smart_item_listview_whitelist, mList);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread after both fields are set.
            mListBlackList.setAdapter(adapter);
        }
    }
}
