/*
 * Stand-in for the com.baozi zxing scanner library, which no registry here serves: the frame drawn
 * over the camera preview: a 240dp square in the middle (the layout's masks dim the outside).
 */
package com.baozi.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public final class ViewfinderView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth(), height = getHeight();
        int side = Math.min((int) (240 * getResources().getDisplayMetrics().density), Math.min(width, height));
        int left = (width - side) / 2, top = (height - side) / 2;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.GREEN);
        canvas.drawRect(left, top, left + side, top + side, paint);
    }

    /** Redraws the frame. */
    public void drawViewfinder() {
        invalidate();
    }
}
