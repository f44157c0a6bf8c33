// Stand-in for the morphing button library's progress button (no registry serves it):
// morphToProgress turns the button into a thin bar showing indeterminate progress.
package com.dd.morphingbutton.impl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;

import com.dd.morphingbutton.MorphingButton;

public class IndeterminateProgressButton extends MorphingButton {

    private final Paint progressPaint = new Paint();
    private boolean inProgress;
    private int duration = 1;

    public IndeterminateProgressButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void morph(final Params params) {
        inProgress = false;
        super.morph(params);
    }

    public void morphToProgress(final int color, final int cornerRadius, final int width, final int height, final int duration, final int progressColor) {
        final GradientDrawable bar = new GradientDrawable();
        bar.setColor(color);
        bar.setCornerRadius(cornerRadius);
        setBackground(bar);
        setText("");
        progressPaint.setColor(progressColor);
        this.duration = Math.max(duration, 1) * 4;
        inProgress = true;
        morph(width, height, cornerRadius);
    }

    /** A bar of the progress colour runs across the button once every four morph durations. */
    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (inProgress) {
            final float part = (SystemClock.uptimeMillis() % duration) / (float) duration;
            final float left = (getWidth() * 1.5f) * part - getWidth() / 2f;
            canvas.drawRect(left, 0, left + getWidth() / 2f, getHeight(), progressPaint);
            postInvalidateOnAnimation();
        }
    }
}
