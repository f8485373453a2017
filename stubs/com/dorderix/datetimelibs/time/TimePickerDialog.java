// Stand-in for the maker's time-picker library: wraps the platform time picker dialog.
package com.dorderix.datetimelibs.time;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TimePicker;

public class TimePickerDialog extends DialogFragment {
    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    private OnTimeSetListener callback;
    private DialogInterface.OnCancelListener cancelListener;
    private int hour, minute;
    private boolean is24Hour, themeDark;

    public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute,
            boolean is24HourMode) {
        TimePickerDialog d = new TimePickerDialog();
        d.callback = callback;
        d.hour = hourOfDay;
        d.minute = minute;
        d.is24Hour = is24HourMode;
        return d;
    }

    public void setThemeDark(boolean dark) {
        themeDark = dark;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) cancelListener.onCancel(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int theme = themeDark ? android.R.style.Theme_Material_Dialog : android.R.style.Theme_Material_Light_Dialog;
        return new android.app.TimePickerDialog(getActivity(), theme,
                new android.app.TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // This stub shows the platform time picker, so it has no
                        // RadialPickerLayout to give and passes null.
                        if (callback != null) callback.onTimeSet(null, hourOfDay, minute);
                    }
                }, hour, minute, is24Hour);
    }
}
