// Stand-in for a material widgets library's floating button: a round button showing the
// layout's android:text, or "+" when it gives none.
package com.gc.materialdesign.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ButtonFloat extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;

    public ButtonFloat(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        paint.setTextAlign(Paint.Align.CENTER);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence word = a.getText(0);
        a.recycle();
        text = word == null ? "+" : word.toString();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int s = (int) (56 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(s, widthSpec), resolveSize(s, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        paint.setColor(0xFFE91E63);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(0xFFFFFFFF);
        paint.setTextSize(r);
        // A word wider than the circle's inner part is made smaller to fit it.
        paint.setTextSize(Math.min(r, r * r * 1.4f / paint.measureText(text)));
        canvas.drawText(text, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
