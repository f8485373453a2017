// Stand-in for a material widgets library's switch: a tap toggles it and notifies the listener.
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class Switch extends View {
    public interface OnCheckListener {
        void onCheck(boolean check);
    }

    private boolean check;
    private OnCheckListener listener;
    private int onColor = 0xFF4CAF50;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setChecked(boolean check) {
        this.check = check;
        invalidate();
    }

    /**
     * The colour that the app gives is the switch's own "on" colour, not a background.
     */
    @Override
    public void setBackgroundColor(int color) {
        onColor = color;
        invalidate();
    }

    public boolean isCheck() {
        return check;
    }

    public void setOncheckListener(OnCheckListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        setChecked(!check);
        if (listener != null) listener.onCheck(check);
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        float d = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (48 * d), widthSpec), resolveSize((int) (28 * d), heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = h / 2;
        paint.setColor(check ? onColor : 0xFFBDBDBD);
        canvas.drawRoundRect(0, 0, w, h, r, r, paint);
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(check ? w - r : r, r, r * 0.8f, paint);
    }
}
