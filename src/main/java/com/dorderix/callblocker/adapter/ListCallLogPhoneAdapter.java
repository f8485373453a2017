/*
 * Binds each CallLogPhoneDetail to an inflated item_getcalllog row, filling the name, the number
 * and the check box from the item's fields. The list reuses rows, so every bind sets all three
 * views again.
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
import com.dorderix.callblocker.entity.CallLogPhoneDetail;

import java.util.List;

/**
 * Rows of names and numbers to choose, each with a box ticked as isCheck says.
 */
public class ListCallLogPhoneAdapter extends ArrayAdapter<CallLogPhoneDetail> {

    public ListCallLogPhoneAdapter(Context context, List<CallLogPhoneDetail> list) {
        // The row layout id is also passed to ArrayAdapter, but getView below inflates it itself
        // and never calls the parent's getView.
        super(context, R.layout.item_getcalllog, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when the list has none to recycle; a recycled row still shows
        // the old item until the next lines overwrite it.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_getcalllog, parent, false);
        }
        // The box is set from isCheck on every bind, so a recycled row never keeps the tick of the
        // item it showed before.
        CallLogPhoneDetail detail = getItem(position);
        ((TextView) convertView.findViewById(R.id.text_name_getcalllog)).setText(detail.cName);
        ((TextView) convertView.findViewById(R.id.text_number_getcalllog)).setText(detail.cNumber);
        ((CheckBox) convertView.findViewById(R.id.checkbox_getcalllog)).setChecked(detail.isCheck);
        return convertView;
    }
}
