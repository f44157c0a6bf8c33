// Stand-in for the morphing button library (no registry serves it), with the members that the app
// calls: morph(params) takes on the params' text, size and rounded corners; blockTouch() and
// unblockTouch() make it ignore and take touches again.
package com.dd.morphingbutton;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.Button;

public class MorphingButton extends Button {

    private int cornerRadius;

    public MorphingButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(final View view, final Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
            }
        });
        setClipToOutline(true);
    }

    public void morph(final Params params) {
        setText(params.text);
        morph(params.width, params.height, params.cornerRadius);
    }

    public void blockTouch() {
        setEnabled(false);
    }

    public void unblockTouch() {
        setEnabled(true);
    }

    protected void morph(final int width, final int height, final int radius) {
        cornerRadius = radius;
        final ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        params.height = height;
        setLayoutParams(params);
        invalidateOutline();
    }

    public static class Params {

        private String text;
        private int cornerRadius;
        private int duration;
        private int height;
        private int width;

        public static Params create() {
            return new Params();
        }

        public Params text(final String text) {
            this.text = text;
            return this;
        }

        public Params cornerRadius(final int cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        /**
         * The duration is stored but never read, so morph applies text, size and corners at once.
         * The library instead animates the change over that many milliseconds.
         */
        public Params duration(final int duration) {
            this.duration = duration;
            return this;
        }

        public Params height(final int height) {
            this.height = height;
            return this;
        }

        public Params width(final int width) {
            this.width = width;
            return this;
        }
    }
}
