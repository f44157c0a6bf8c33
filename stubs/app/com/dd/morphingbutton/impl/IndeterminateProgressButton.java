// Stand-in for the morphing button library's progress button (no registry serves it), with the
// members that the app calls: a(params) takes on text, size and rounded corners; a() and b() make it
// ignore and take touches again; a(six ints) turns it into a thin bar showing indeterminate progress.
package com.dd.morphingbutton.impl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.Button;

import b.b.a.b_2.f;

public class IndeterminateProgressButton extends Button {

    private final Paint progressPaint = new Paint();
    private boolean inProgress;
    private int cornerRadius;
    private int duration = 1;

    public IndeterminateProgressButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(final View view, final Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
            }
        });
        setClipToOutline(true);
    }

    public void a(final f params) {
        inProgress = false;
        setText(params.text);
        morph(params.width, params.height, params.cornerRadius);
    }

    public void a() {
        setEnabled(false);
    }

    public void b() {
        setEnabled(true);
    }

    public void a(final int color, final int cornerRadius, final int width, final int height, final int duration, final int progressColor) {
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

    private void morph(final int width, final int height, final int radius) {
        cornerRadius = radius;
        final ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        params.height = height;
        setLayoutParams(params);
        invalidateOutline();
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
