/*
 * Paints water in a circle. onDraw clips the canvas to a circle inset by the border width, fills
 * two sine-topped shapes from the bottom edge up to the water level, and then strokes the border
 * outside the clip. Each setter only stores its value and calls invalidate, so the next frame
 * picks it up. The level and shift change only when a caller sets them. The behind wave is drawn
 * first and the front wave over it, half a period out of step.
 */
package com.draterix.gmcleaner.BatterySaver.masterenergize.animations;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Water in a round glass: two waves, one behind the other, filled up to the water level, inside a
 * border. WaveViewHelper moves the level and the waves.
 */
public class WaveView extends View {

    public enum ShapeType {
        CIRCLE
    }

    private ShapeType shapeType = ShapeType.CIRCLE;
    private int behindWaveColor;
    private int frontWaveColor;
    private float borderWidth;
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private final Path glassPath = new Path();

    /**
     * 0 is an empty glass, 1 a full one.
     */
    private float waterLevelRatio;
    /**
     * How far the waves have moved sideways, in widths of the view.
     */
    private float waveShiftRatio;

    public WaveView(Context context) {
        super(context);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    public void setWaveColor(int behindWaveColor, int frontWaveColor) {
        this.behindWaveColor = behindWaveColor;
        this.frontWaveColor = frontWaveColor;
        invalidate();
    }

    public void setBorder(int width, int color) {
        borderWidth = width;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(width);
        borderPaint.setColor(color);
        invalidate();
    }

    /**
     * Set by WaveViewHelper's animators, through their property names.
     */
    public void setWaterLevelRatio(float waterLevelRatio) {
        this.waterLevelRatio = waterLevelRatio;
        invalidate();
    }

    public void setWaveShiftRatio(float waveShiftRatio) {
        this.waveShiftRatio = waveShiftRatio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // A 200 by 300 view with a 10 px border has its centre at (100, 150) and a radius of 100 -
        // 10 = 90.
        float radius = Math.min(centerX, centerY) - borderWidth;
        // A view not yet laid out, or smaller than twice the border, draws nothing. This also
        // keeps drawWave from dividing by a zero width.
        if (radius <= 0) {
            return;
        }
        // The clip ends at restore, so the border below is drawn unclipped and its stroke can
        // reach past the circle's edge.
        canvas.save();
        glassPath.reset();
        if (shapeType == ShapeType.CIRCLE) {
            glassPath.addCircle(centerX, centerY, radius, Path.Direction.CW);
        }
        canvas.clipPath(glassPath);
        // The wave behind runs half a wave ahead of the front one.
        drawWave(canvas, behindWaveColor, waveShiftRatio + 0.5f);
        drawWave(canvas, frontWaveColor, waveShiftRatio);
        canvas.restore();
        if (borderWidth > 0) {
            canvas.drawCircle(centerX, centerY, radius, borderPaint);
        }
    }

    private void drawWave(Canvas canvas, int color, float shift) {
        int width = getWidth();
        int height = getHeight();
        // At level 0.45 and height 300, the surface sits 165 px from the top. With an amplitude of
        // 15 it swings between 150 and 180.
        float waterTop = height * (1 - waterLevelRatio);
        float amplitude = height * 0.05f;
        wavePath.reset();
        wavePath.moveTo(0, height);
        // One sine period spans the width, so a shift of 1 looks the same as 0, and a shift of 0.5
        // turns crests into troughs. The last 4 px step may stop short of the width; the lineTo
        // below closes that gap.
        for (int x = 0; x <= width; x += 4) {
            double angle = 2 * Math.PI * ((double) x / width + shift);
            wavePath.lineTo(x, waterTop + (float) (amplitude * Math.sin(angle)));
        }
        wavePath.lineTo(width, height);
        wavePath.close();
        wavePaint.setColor(color);
        canvas.drawPath(wavePath, wavePaint);
    }
}
