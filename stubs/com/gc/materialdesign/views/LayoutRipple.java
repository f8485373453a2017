// Stand-in for a material widgets library's ripple layout: tints itself while pressed.
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class LayoutRipple extends RelativeLayout {
    private int rippleColor;

    public LayoutRipple(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setClickable(true);
    }

    public void setRippleColor(int color) {
        rippleColor = color;
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // This stub tints the whole layout while pressed, where the library draws a circle growing
        // from the touch point.
        if (isPressed() && rippleColor != 0) canvas.drawColor(rippleColor);
    }
}
