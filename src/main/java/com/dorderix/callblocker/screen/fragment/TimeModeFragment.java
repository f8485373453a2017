/*
 * Lists the spans stored in the timemode table, each row showing its title, begin and end as "HH :
 * MM", and an enable box. LoadTimeMode reads them on every onResume, so spans added or edited in
 * TimeModeActivity show on return. A tap opens TimeModeActivity with the span's fields as extras.
 * A long press deletes the span, runs setTimeListApplication and reloads. mList is replaced on
 * each load and is the list behind the adapter.
 */
package com.dorderix.callblocker.screen.fragment;

import android.content.Context;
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
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dorderix.callblocker.R;
import com.dorderix.callblocker.entity.TimeMode;
import com.dorderix.callblocker.screen.TimeModeActivity;
import com.dorderix.utils.Check;
import com.dorderix.utils.MySQLiteManager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows the time spans in which blocking works. The add button and a tap open TimeModeActivity;
 * a long press deletes the span.
 */
public class TimeModeFragment extends Fragment {

    /**
     * One manager for the fragment, made in onCreate and used for reading and deleting.
     */
    private MySQLiteManager mySQLiteManager;
    /**
     * Replaced by each load; both click listeners read it by position, which matches the adapter
     * built on the same list.
     */
    private ArrayList<TimeMode> mList = new ArrayList<TimeMode>();
    private ListView mListTimeMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mySQLiteManager = new MySQLiteManager(getActivity());
        // Set the title on the host activity's toolbar, which WhiteListFragment changes
        ((Toolbar) getActivity().findViewById(R.id.toolbar)).setTitle(getString(R.string.zohal_time_mode));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.smart_fragment_whitelist, container, false);
        mListTimeMode = (ListView) rootView.findViewById(R.id.listview_whitelist);
        TextView tvMessage = (TextView) rootView.findViewById(R.id.tvMessage);
        Check.setTypefaceLight(tvMessage);
        // The message shows while the list is empty, including before the first load in onResume
        // ends.
        mListTimeMode.setEmptyView(tvMessage);

        rootView.findViewById(R.id.button_add_contact_whitelist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened with no extras, unlike a tap on a row, which passes the span's fields.
                startActivity(new Intent(getActivity(), TimeModeActivity.class));
            }
        });
        mListTimeMode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TimeMode timeMode = mList.get(position);
                Intent i = new Intent(getActivity(), TimeModeActivity.class);
                i.putExtra("title", timeMode.title);
                // The id goes with the other fields so TimeModeActivity can tell which span is
                // being edited.
                i.putExtra("_id", timeMode._id);
                // Begin and end are sent as minutes after midnight, the form stored in TimeMode.
                i.putExtra("begin_time", timeMode.begin);
                i.putExtra("end_time", timeMode.end);
                // Enable is sent as a boolean, true only when the stored value is 1.
                i.putExtra("enable", timeMode.enable == 1);
                startActivity(i);
            }
        });
        mListTimeMode.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                        .setTitle(getString(R.string.action))
                        .setItems(new String[]{getString(R.string.delete)}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Position is read when the delete is chosen, from mList as it
                                // stood at that moment.
                                mySQLiteManager.deleteID("timemode", mList.get(position)._id);
                                // Comes after the row is deleted and before the reload; the
                                // screen's list is read again by LoadTimeMode, not changed in
                                // place.
                                mySQLiteManager.setTimeListApplication();
                                new LoadTimeMode().execute();
                            }
                        }).show();
                // Returning true consumes the long press, so no tap follows it.
                return true;
            }
        });
        return rootView;
    }

    /**
     * The list is read again each time the screen comes back, after a span is added or edited.
     */
    @Override
    public void onResume() {
        super.onResume();
        // onCreateView starts no load, so this call also fills the list the first time.
        new LoadTimeMode().execute();
    }

    class LoadTimeMode extends AsyncTask<Void, Void, ArrayList<TimeMode>> {
        @Override
        protected ArrayList<TimeMode> doInBackground(Void... params) {
            // Reads the table off the main thread; the result goes to onPostExecute.
            return mySQLiteManager.getTimeList();
        }

        @Override
        protected void onPostExecute(ArrayList<TimeMode> list) {
            super.onPostExecute(list);
            // A new adapter is made on each load, on the list just read, so mList and the rows
            // shown stay the same list.
            mList = list;
            mListTimeMode.setAdapter(new TimeModeAdapter(getActivity(), list));
        }
    }

    class TimeModeAdapter extends ArrayAdapter<TimeMode> {
        TimeModeAdapter(Context context, ArrayList<TimeMode> list) {
            super(context, R.layout.smart_item_listview_timemode, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflated only when there is no row to reuse; all three views are set below either
            // way.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.smart_item_listview_timemode, parent, false);
            }
            // The box is only displayed here; ticking it in the row writes nothing back.
            TimeMode timeMode = getItem(position);
            ((TextView) convertView.findViewById(R.id.text_label_timemode)).setText(timeMode.title);
            ((TextView) convertView.findViewById(R.id.text_value_timemode)).setText(
                    formatTime(timeMode.begin) + " - " + formatTime(timeMode.end));
            ((CheckBox) convertView.findViewById(R.id.checkbox_enable_timemode)).setChecked(timeMode.enable == 1);
            return convertView;
        }
    }

    /**
     * Minutes after midnight as "HH : MM", as TimeModeActivity shows them.
     */
    static String formatTime(int time) {
        // Hours are time / 60 and minutes time % 60; for example 545 gives 9 and 5, shown as "09 :
        // 05". Locale.US keeps ASCII digits.
        return String.format(Locale.US, "%02d : %02d", time / 60, time % 60);
    }
}
