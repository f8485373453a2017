/*
 * Binds each Contact to a row of the layout given to the constructor, showing the contact's name
 * and number. HomeFragment uses it to show the blacklist.
 */
package com.dorderix.callblocker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorderix.callblocker.R;
import com.dorderix.callblocker.entity.Contact;

import java.util.ArrayList;

/**
 * Rows of names and numbers, for the whitelist and the blacklist.
 */
public class ListWhiteListAdapter extends ArrayAdapter<Contact> {
    /**
     * Row layout id; the layout must hold text_name_whitelist and text_number_whitelist, which
     * getView finds in it.
     */
    private int layout;

    public ListWhiteListAdapter(Context context, int layout, ArrayList<Contact> contacts) {
        super(context, layout, contacts);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only for a fresh row; a reused row gets both texts replaced.
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        // getItem reads the list given to the constructor, so a remove on the adapter changes that
        // list too.
        Contact contact = getItem(position);
        ((TextView) convertView.findViewById(R.id.text_name_whitelist)).setText(contact.get_name_contact());
        ((TextView) convertView.findViewById(R.id.text_number_whitelist)).setText(contact.get_number_contact());
        return convertView;
    }
}
