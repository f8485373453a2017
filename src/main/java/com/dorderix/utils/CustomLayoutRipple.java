package com.dorderix.utils;

import android.graphics.Color;

import com.gc.materialdesign.views.LayoutRipple;

public class CustomLayoutRipple {
    /**
     * Gives the row's touch ripple the colour, written as "#AARRGGBB" or "#RRGGBB".
     */
    public static void setOriginRiple(LayoutRipple layoutRipple, String color) {
        layoutRipple.setRippleColor(Color.parseColor(color));
    }
}
