/*
 * Shows the whitelisted contacts in a list and lets the user add, edit, delete or clear them,
 * keeping the database table "whitelist" and the list's adapter in step. The fragment loads rows
 * off the main thread with LoadWhitelist, then attaches the adapter to the ListView. The floating
 * button opens CustomDialogFragment, which either starts a picker activity for the call log or
 * contacts, or opens CustomDialogManualFragment. A long press opens an action menu whose first
 * item also opens that manual dialog. The two static nested dialogs reach the fragment only
 * through static fields (mySQLiteManager, adapter, mList1, position, action_add), which must be
 * set before a dialog binds or saves.
 */
package com.dorderix.callblocker.screen.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorderix.callblocker.R;
import com.dorderix.callblocker.adapter.ListWhiteListAdapter;
import com.dorderix.callblocker.entity.Contact;
import com.dorderix.callblocker.screen.GetContactActivity;
import com.dorderix.callblocker.screen.GetLogCallPhoneActivity;
import com.dorderix.utils.Check;
import com.dorderix.utils.ManagerContacts;
import com.dorderix.utils.MySQLiteManager;
import com.gc.materialdesign.views.ButtonFloat;

import java.util.ArrayList;

public class WhiteListFragment extends Fragment {

    /**
     * Static so the static nested dialog fragments can store and dismiss their dialogs: dialog
     * holds the manual-entry dialog and dialogInput the source-choice dialog.
     */
    private static Dialog dialog, dialogInput;
    /**
     * Created in onCreate and shared with the nested dialogs, so they can only use it after this
     * fragment has been created.
     */
    private static MySQLiteManager mySQLiteManager;
    /**
     * Built by LoadWhitelist over mList1. The dialogs add, remove and refresh rows through it, so
     * it is null until the load task has run.
     */
    private static ListWhiteListAdapter adapter;


    /**
     * Rows read from the "whitelist" table and replaced by getData. position indexes into it, and
     * the manual dialog reads and edits the Contact at that index.
     */
    private static ArrayList<Contact> mList1 = new ArrayList<Contact>();


    /**
     * Mode for CustomDialogManualFragment: 1 inserts a new entry and 0 edits mList1 at position.
     * The initial -1 matches neither branch, so saving in that state only dismisses the dialog.
     */
    private static int action_add = -1;
    /**
     * Index of the row last long-pressed. It is set before the action menu opens and read by the
     * delete branch and by edit mode.
     */
    private static int position;
    Dialog dialogActionWhiteList;


    private ViewGroup rootView;
    ViewHolderWhiteListFragment myHolder=null;

    /**
     * Holds the views found once in bindView. It is stored as the root view's tag and read back
     * when the view is reused.
     */
    class ViewHolderWhiteListFragment {
        private ListView mListWhiteList;
        private ButtonFloat button_add_contact_whitelist;
    }

    TextView tvMessage;

    private static EditText edittext_input_manual;
    private static EditText edittext_input_name_manual;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database helper must exist before the load task or any dialog uses it.
        mySQLiteManager = new MySQLiteManager(getActivity());
        // Set the title on the host activity's toolbar

        Toolbar mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

        // The host activity's layout must contain a Toolbar with id toolbar; its title is replaced
        // here.
        mToolbar.setTitle(getString(R.string.zohal_whitelist));

    }



    @Override
    public void onResume(){
        super.onResume();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // bindView fills rootView, which is kept on the instance, so repeated calls return the
        // same view.
        bindView(inflater, container, savedInstanceState);
        return rootView;
    }

    private void bindView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates and loads only on the first call. Later calls reuse rootView and its tag
        // holder, so the list is not reloaded when the view is created again.
        if (rootView == null)
        {
            myHolder= new ViewHolderWhiteListFragment();
            rootView = (ViewGroup) inflater.inflate(R.layout.smart_fragment_whitelist, container, false);
            myHolder.mListWhiteList = (ListView) rootView.findViewById(R.id.listview_whitelist);
            tvMessage = (TextView) rootView.findViewById(R.id.tvMessage);
            Check.setTypefaceLight(tvMessage);
            // The message view is shown while the list has no items, including before the adapter
            // is attached.
            myHolder.mListWhiteList.setEmptyView(tvMessage);
            myHolder.button_add_contact_whitelist = (ButtonFloat) rootView.findViewById(R.id.button_add_contact_whitelist);
            //get data from db
            new LoadWhitelist().execute();

            // The tag lets a later call recover the holder without looking up the views again. The
            // load task started above fills the list asynchronously.
            rootView.setTag(myHolder);
        }else{
            myHolder= (ViewHolderWhiteListFragment) rootView.getTag();
        }


        // Listeners are set on every call, so a reused holder's views also get handlers from the
        // current call.
        myHolder.button_add_contact_whitelist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the source-choice dialog under the tag dialog_whitelist.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                DialogFragment mDialogv = new CustomDialogFragment();
                mDialogv.show(ft, "dialog_whitelist");
            }
        });


        myHolder.mListWhiteList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                // Stored statically so the menu choices and the manual dialog, which run later,
                // act on the same row.
                position = pos;
                showDialogActionWhitelist(mList1.get(position));
                // Returning true consumes the long press, so no normal item click follows it.
                return true;
            }
        });
    }

    /**
     * Swaps mList1 for a new list from the database. The adapter must then be built over the new
     * list, as LoadWhitelist does.
     */
    private void getData() {
        // Gán giá trị vào list contact.
        mList1 = mySQLiteManager.getUserWhite();
    }

    /**
     * Asks for confirmation, then empties the whitelist table and the adapter. Cancel does
     * nothing.
     */
    public void showDialogDelAll() {
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);


        alt_bld.setMessage(getActivity().getString(R.string.delete_all));
        alt_bld.setPositiveButton(getString(R.string.zohal_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                mySQLiteManager.clear("whitelist");
                adapter.clear();
                adapter.notifyDataSetChanged();
                mySQLiteManager.whiteListToString();
            }
        });
        alt_bld.setNegativeButton(getString(R.string.zohal_cancel), null);

        alt_bld.show();

    }

    /**
     * Offers the option_whitelist items, whose order maps to the switch: 0 edits, 1 deletes and 2
     * deletes all. The handlers read mList1 at the static position.
     */
    public void showDialogActionWhitelist(Contact contact) {

        AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity(),R.style.AppCompatAlertDialogStyle);

        alt_bld.setTitle(getString(R.string.action));

        final String[] option = getActivity().getResources().getStringArray(R.array.option_whitelist);

        alt_bld.setItems(option, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which1) {
                switch (which1) {
                    case 0:

                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        DialogFragment mDialogv = new CustomDialogManualFragment();
                        // Edit mode: the manual dialog will prefill from mList1 at position and
                        // update that row on save.
                        action_add = 0;
                        mDialogv.show(ft, "dialog_manual_whitelist");
                        break;
                    case 1:
                        // Deletes by the row's database id, then removes the same Contact object
                        // from the adapter.
                        mySQLiteManager.deleteID("whitelist", mList1.get(position).getId());

                        adapter.remove(mList1.get(position));
                        adapter.notifyDataSetChanged();
                        mySQLiteManager.whiteListToString();
                        break;

                    case 2: {

                        showDialogDelAll();
                        break;
                    }
                    default:
                        break;

                }
            }
        });


        alt_bld.show();
    }

    /**
     * First dialog: the user chooses to add an entry from the call log, from contacts, or by
     * typing it.
     */
    public static class CustomDialogFragment extends DialogFragment {

        TextView text_title_dialog;
        TextView text_from_calllog;
        TextView text_from_contact;
        TextView text_manual;


        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Kept in the static dialogInput so the manual option's handler can dismiss it.
            dialogInput = new Dialog(getActivity());
            dialogInput.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialogInput.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);


            // Set through getActivity(), so the theme applies to the host activity, not only to
            // this dialog.
            getActivity().setTheme(android.R.style.Theme_Light_NoTitleBar_Fullscreen);

            dialogInput.setContentView(R.layout.smart_layout_choise_addlist);

            // A transparent window background with full width and wrapped height lets the layout's
            // own background shape the dialog.
            dialogInput.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialogInput.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            bindView(dialogInput);

            return dialogInput;
        }

        private void bindView(Dialog dialog) {
            text_title_dialog=(TextView)dialog.findViewById(R.id.text_title_dialog);
            text_from_calllog= (TextView)dialog.findViewById(R.id.text_from_calllog);
            text_from_contact=(TextView)dialog.findViewById(R.id.text_from_contact);
            text_manual=(TextView)dialog.findViewById(R.id.text_manual);

            // Concatenating with "" turns each CharSequence from getText into a plain String.
            text_title_dialog.setText(""+getText(R.string.zohal_title_choise_whitelist));
            text_from_calllog.setText(""+getText(R.string.zohal_item_calllog));
            text_from_contact.setText(""+ getText(R.string.zohal_item_contact));
            text_manual.setText(""+getText( R.string.zohal_item_manual));

            text_from_calllog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker activity gets table=whitelist as an extra. The host activity is
                    // finished after the picker starts, which also closes this fragment.
                    Intent i = new Intent(getActivity(), GetLogCallPhoneActivity.class);
                    // Cho vào key
                    i.putExtra("table", "whitelist");
                    startActivity(i);
                    getActivity().finish();
                }
            });
            text_from_contact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mở Activity GetContact
                    Intent i = new Intent(getActivity(), GetContactActivity.class);
                    // Cho vào key
                    i.putExtra("table", "whitelist");
                    startActivity(i);
                    getActivity().finish();
                }
            });
            text_manual.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    DialogFragment mDialogv = new CustomDialogManualFragment();
                    // Sets insert mode before the manual dialog binds its views, then closes this
                    // choice dialog.
                    action_add = 1;
                    mDialogv.show(ft, "dialog_manual_whitelist");
                    dialogInput.dismiss();
                }
            });
        }


    }

    /**
     * Second dialog: the user enters a number and a name, and Save either inserts a new whitelist
     * row or updates the selected one, depending on action_add.
     */
    public static class CustomDialogManualFragment extends DialogFragment {

        TextView text_cancel, text_save, text_title_manual_dialog;

        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Custom Dialog
            dialog = new Dialog(getActivity());

            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            getActivity().setTheme(android.R.style.Theme_Light_NoTitleBar_Fullscreen);

            dialog.setContentView(R.layout.smart_manual);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            bindView(dialog);

            return dialog;
        }


        private void bindView(Dialog dialogg) {
            text_title_manual_dialog = (TextView) dialogg.findViewById(R.id.text_title_manual_dialog);
            text_cancel = (TextView) dialogg.findViewById(R.id.text_cancel);
            text_save = (TextView) dialogg.findViewById(R.id.text_save);
            // Save starts disabled and greyed. The watcher below enables it once the number field
            // holds at least 3 characters, so "12" keeps it off and "123" turns it on.
            text_save.setEnabled(false);
            text_save.setTextColor(getResources().getColor(R.color.text_color_disable));
            edittext_input_manual = (EditText) dialogg.findViewById(R.id.edittext_input_manual);
            edittext_input_name_manual = (EditText) dialogg.findViewById(R.id.edittext_input_manual_name);

            edittext_input_manual.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (edittext_input_manual.getText().toString().length() >= 3) {
                        text_save.setEnabled(true);
                        text_save.setTextColor(Color.parseColor("#ffffff"));
                    } else {
                        text_save.setEnabled(false);
                        text_save.setTextColor(getResources().getColor(R.color.text_color_disable));

                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // In edit mode the fields start with the selected contact's values. The watcher is
            // already attached, so setting the number also enables Save when it has 3 or more
            // characters.
            if (action_add == 0) {
                edittext_input_manual.setText(mList1.get(position).get_number_contact());
                edittext_input_name_manual.setText(mList1.get(position).get_name_contact());
            }

            text_title_manual_dialog.setText("" + getText(R.string.zohal_input_manual));
            text_cancel.setText("" + getText(R.string.zohal_cancel));
            text_save.setText("" + getText(R.string.zohal_save));
            text_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            text_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The number is normalized by ManagerContacts before it is checked, stored or
                    // put into the list.
                    final String number = ManagerContacts.standardizedPhoneNumber(edittext_input_manual.getText()
                            .toString());
                    if (action_add == 1) {
                        // Inserts only when checkMatchWhite finds no match, so a duplicate is
                        // skipped. The list is refreshed and the dialog closed either way.
                        if (!mySQLiteManager.checkMatchWhite(number)) {
                            mySQLiteManager.insertToDBWhiteList(edittext_input_name_manual.getText().toString(), number);
                            Contact contact;
                            // The new in-memory Contact gets the last mList1 row's id plus one, or
                            // 1 when mList1 is empty. For example, if the last id is 7, the new
                            // row gets 8.
                            if (mList1.size() == 0) {
                                contact = new Contact(1, edittext_input_name_manual.getText().toString(), number);
                            } else {
                                contact = new Contact(mList1.get(mList1.size() - 1).getId() + 1, edittext_input_name_manual.getText().toString(), number);
                            }
                            adapter.add(contact);
                        }
                        adapter.notifyDataSetChanged();
                    } else if (action_add == 0) {
                        // Updates the database row by id, then changes the same Contact in mList1
                        // in place, so notifyDataSetChanged shows the new values.
                        mySQLiteManager.updateToDBWhiteList(mList1.get(position).getId(), edittext_input_name_manual.getText().toString(), number);

                        mList1.get(position).set_name_contact(edittext_input_name_manual.getText().toString());
                        mList1.get(position).set_number_contact(number);
                        adapter.notifyDataSetChanged();
                    }
                    // The dialog closes after both insert and edit, and also when action_add
                    // matches neither branch.
                    dialog.dismiss();
                    mySQLiteManager.whiteListToString();
                }
            });
        }

    }


    /**
     * Reads the table and builds the adapter on a background thread, then attaches it to the
     * ListView on the main thread in onPostExecute.
     */
    class LoadWhitelist extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            getData();

            // Uses the application context, which is reached through getActivity(), so the
            // fragment must still be attached when this runs.
            adapter = new ListWhiteListAdapter(getActivity().getApplicationContext(),
                    R.layout.smart_item_listview_whitelist, mList1);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // myHolder is set by bindView before the task starts, so it is available here.
            myHolder.mListWhiteList.setAdapter(adapter);

        }
    }

}
