// Stand-in for the maker's time-picker library: the picker view type passed to listeners.
package com.dorderix.datetimelibs.time;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class RadialPickerLayout extends View {
    public RadialPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
