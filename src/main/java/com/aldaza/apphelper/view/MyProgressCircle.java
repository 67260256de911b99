/*
 * Draws a filled wedge that starts at the top and runs clockwise, covering progress / max of a
 * full turn in progressColor. Sizes and colors come from the mpc_ attributes or from the setters.
 * onDraw does nothing until a radius is set, or while the view isn't visible.
 */
package com.aldaza.apphelper.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.aldaza.apphelper.R;

public class MyProgressCircle extends View {
    public int radius = -1;
    public int progressBackground = -1;
    public int progressColor = Color.GRAY; // 默认灰色
    public int max = -1;
    public int progress = -1;

    public Paint paint = new Paint();

    /**
     * This constructor leaves radius at -1, so nothing is drawn until setRadius is called.
     */
    public MyProgressCircle(Context context) {
        super(context);
    }

    public MyProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyProgressCircle);
        radius = typedArray.getDimensionPixelSize(R.styleable.MyProgressCircle_mpc_radius, -1);
        progressBackground = typedArray.getColor(R.styleable.MyProgressCircle_mpc_background, -1);
        progressColor = typedArray.getColor(R.styleable.MyProgressCircle_mpc_progressColor, Color.GRAY);
        typedArray.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (radius == -1 || getVisibility() != View.VISIBLE) {
            return;
        }
        paint.setAntiAlias(true);
        paint.setColor(progressBackground);
        paint.setStrokeJoin(Paint.Join.ROUND);
        float sweepAngle = 0;
        // With max 100 and progress 25 the sweep is 25 / 100 * 360 = 90 degrees. A max of 0 or
        // less, or a negative progress, leaves the sweep at 0.
        if (max > 0 && progress >= 0) {
            sweepAngle = (float) progress / (float) max * 360;
        }
        paint.setColor(progressColor);
        // The oval reaches 17 px past each edge, and useCenter is true, so a filled slice is drawn
        // from 270 degrees, the top.
        RectF oval = new RectF(-17, -17, getWidth() + 17, getHeight() + 17);
        canvas.drawArc(oval, 270, sweepAngle, true, paint);
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // onDraw skips views that aren't visible, so becoming visible forces a redraw.
        if (visibility == VISIBLE) {
            invalidate();
        }
    }

    /**
     * Only setProgress redraws; the other setters take effect on the next draw.
     */
    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setProgressBackground(int progressBackground) {
        this.progressBackground = progressBackground;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
