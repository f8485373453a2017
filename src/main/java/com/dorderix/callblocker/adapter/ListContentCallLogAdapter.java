/*
 * Binds each Call_Log to a row of the layout given to the constructor, showing the caller's name
 * and the call time as day, month, year and 24-hour time. The layout id is kept in a field because
 * getView inflates it itself.
 */
package com.dorderix.callblocker.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorderix.callblocker.R;
import com.dorderix.callblocker.entity.Call_Log;

import java.util.ArrayList;

/**
 * Rows of blocked calls: the caller's name and the time of the call.
 */
public class ListContentCallLogAdapter extends ArrayAdapter<Call_Log> {
    /**
     * Row layout id; it must contain text_name_calllog and text_time_calllog, as getView looks
     * both up in the inflated row.
     */
    private int layout;

    public ListContentCallLogAdapter(Context context, int layout, ArrayList<Call_Log> logs) {
        super(context, layout, logs);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled row is given; both texts are rewritten below either
            // way.
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        // get_time is in milliseconds, and DateFormat.format reads it in the device's time zone
        // with the pattern shown.
        Call_Log log = getItem(position);
        ((TextView) convertView.findViewById(R.id.text_name_calllog)).setText(log.get_name());
        ((TextView) convertView.findViewById(R.id.text_time_calllog)).setText(
                DateFormat.format("dd/MM/yyyy HH:mm", log.get_time()));
        return convertView;
    }
}
