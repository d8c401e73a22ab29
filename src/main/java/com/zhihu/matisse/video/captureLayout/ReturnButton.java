/*
 * Draws a fixed chevron path with a white stroke one fifteenth of size wide; the path is built
 * once, in the constructor.
 */
package com.zhihu.matisse.video.captureLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/** The capture screen's left button: a white downward chevron, size wide and half as high. */
public class ReturnButton extends View {
    private final int size;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public ReturnButton(Context context, int size) {
        super(context);
        this.size = size;
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(size / 15f);
        // For size 100, the path runs from (10,10) to (50,40) to (90,10), inside the 100 by 50
        // box.
        path.moveTo(size * 0.1f, size * 0.1f);
        path.lineTo(size / 2f, size * 0.4f);
        path.lineTo(size * 0.9f, size * 0.1f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs are ignored, and integer halving rounds an odd size down, e.g. 75 gives
        // 37.
        setMeasuredDimension(size, size / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }
}
