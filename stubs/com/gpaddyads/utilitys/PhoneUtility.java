// Stand-in for the maker's REST helper library: device name.
package com.gpaddyads.utilitys;

import android.os.Build;

public class PhoneUtility {
    public static String getDeviceName() {
        String maker = Build.MANUFACTURER, model = Build.MODEL;
        return model.startsWith(maker) ? model : maker + " " + model;
    }
}
