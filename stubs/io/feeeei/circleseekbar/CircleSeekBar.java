/*
 * Each setter stores its value and calls invalidate, and setCurProcess clamps to 0..100. onDraw
 * sizes everything from the shorter side, with a stroke of one twelfth: 12 px on a 144 px view.
 */
package io.feeeei.circleseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the CircleSeekBar library, which no registry here serves: a ring whose reached part
 * runs clockwise from the top up to the current process out of 100, with a pointer at its end.
 * Only the members this app calls.
 */
public class CircleSeekBar extends View {
    private static final int MAX_PROCESS = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int reachedColor = Color.GREEN;
    private int unreachedColor = Color.GRAY;
    private int pointerColor = Color.GREEN;
    private int curProcess;

    public CircleSeekBar(Context context) {
        super(context);
    }

    public CircleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setReachedColor(int color) {
        reachedColor = color;
        invalidate();
    }

    public void setUnreachedColor(int color) {
        unreachedColor = color;
        invalidate();
    }

    public void setPointerColor(int color) {
        pointerColor = color;
        invalidate();
    }

    public void setCurProcess(int process) {
        curProcess = Math.max(0, Math.min(MAX_PROCESS, process));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        ring.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(unreachedColor);
        canvas.drawArc(ring, 0, 360, false, paint);
        float sweep = 360f * curProcess / MAX_PROCESS;
        paint.setColor(reachedColor);
        canvas.drawArc(ring, -90, sweep, false, paint);

        double end = Math.toRadians(sweep - 90);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(pointerColor);
        canvas.drawCircle(cx + (float) (radius * Math.cos(end)), cy + (float) (radius * Math.sin(end)), stroke, paint);
    }
}
