/*
 * Binds each MySMS to an item_getsms row, filling the sender's name and number, the message body
 * and the check box. Rows are recycled, so each bind rewrites all four views.
 */
package com.dorderix.callblocker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorderix.callblocker.R;
import com.dorderix.callblocker.entity.MySMS;

import java.util.List;

/**
 * Rows of SMS to choose senders from, each with a box ticked as isCheck says.
 */
public class ListSmsAdapter extends ArrayAdapter<MySMS> {

    public ListSmsAdapter(Context context, List<MySMS> list) {
        // The layout passed here is the same one getView inflates, so both agree on the row's
        // views.
        super(context, R.layout.item_getsms, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when the list offers no row to reuse; the old values of a reused row are
        // overwritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_getsms, parent, false);
        }
        // Only the isCheck field decides the box, so the screen that owns the list must update
        // isCheck on each tap or a scrolled-back row loses its tick.
        MySMS sms = getItem(position);
        ((TextView) convertView.findViewById(R.id.text_name_getsms)).setText(sms.sName);
        ((TextView) convertView.findViewById(R.id.text_number_getsms)).setText(sms.sNumber);
        ((TextView) convertView.findViewById(R.id.text_body_getsms)).setText(sms.sBody);
        ((CheckBox) convertView.findViewById(R.id.checkbox_getmessagelog)).setChecked(sms.isCheck);
        return convertView;
    }
}
