/*
 * Draws one chart bar as a rounded rectangle whose background is a vertical two-color gradient,
 * and animates it between heights and colors. setVisuals stores radius, colors and gradient stops
 * in fields and installs a fresh PaintDrawable whose shader factory reads those fields, so the
 * gradient follows the values last set. transit runs a ValueAnimator that, on each frame, writes
 * the interpolated height into the layout params and calls setVisuals with the interpolated
 * colors. The view must already have layout params from its parent before the first frame fires.
 */
package com.norteria.library.views.chart.bar;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.norteria.library.R;

public class BarView extends FrameLayout {

    /**
     * Property names under which transit registers each animated channel and later reads it back,
     * so the key used for a holder and for getAnimatedValue must be the same constant.
     */
    private static final String HEIGHT = "height";
    private static final String COLOR_TOP_RED = "colorTopRed";
    private static final String COLOR_TOP_GREEN = "colorTopGreen";
    private static final String COLOR_TOP_BLUE = "colorTopBlue";
    private static final String COLOR_BOTTOM_RED = "colorBottomRed";
    private static final String COLOR_BOTTOM_GREEN = "colorBottomGreen";
    private static final String COLOR_BOTTOM_BLUE = "colorBottomBlue";

    private float mRadius;
    private int mColorTop;
    private int mColorBottom;
    private float[] mGradientPositions;

    /**
     * The drawable calls resize with its current size whenever its bounds change. The gradient
     * runs from mColorTop at the top edge to mColorBottom at the bottom edge, and CLAMP repeats
     * the end colors beyond the outer stops.
     */
    private ShapeDrawable.ShaderFactory gradientShaderFactory = new ShapeDrawable.ShaderFactory() {

        @Override
        public Shader resize(int width, int height) {
            return new LinearGradient(0, 0, 0, height, new int[]{mColorTop, mColorBottom}, mGradientPositions, Shader.TileMode.CLAMP);
        }
    };

    public BarView(@NonNull Context context) {
        super(context);
    }

    public BarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BarView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces the whole background on every call rather than changing the existing drawable.
     * status is compared case-insensitively with the localized chart_estimated string. A match
     * draws only a 4-pixel outline, while any other status keeps the default fill style.
     */
    void setVisuals(float radius, int topColor, int bottomColor, float[] gradientPositions, String status) {
        mRadius = radius;
        mColorTop = topColor;
        mColorBottom = bottomColor;
        mGradientPositions = gradientPositions;
        PaintDrawable paintDrawable = new PaintDrawable();
        paintDrawable.setShape(new RectShape());
        String chartEstimated = this.getResources().getString(R.string.chart_estimated);
        if (status.equalsIgnoreCase(chartEstimated)) {
            paintDrawable.getPaint().setStyle(Paint.Style.STROKE);
            paintDrawable.getPaint().setStrokeWidth(4);
        }
        paintDrawable.setCornerRadius(radius);
        // The factory reads the fields when the shader is built at draw size, so the values
        // assigned above apply to this new drawable.
        paintDrawable.setShaderFactory(gradientShaderFactory);
        setBackground(paintDrawable);
    }

    /**
     * Start values come from the current height and from the colors last passed to setVisuals.
     * Before the first layout getHeight() returns 0, so the bar grows up from nothing.
     */
    void transit(int newHeight,
                 int newColorTop,
                 int newColorBottom,
                 float[] newGradientPositions,
                 int animationDuration,
                 int animationDelay,
                 final String status) {

        int oldHeight = getHeight();
        PropertyValuesHolder heightPVH = PropertyValuesHolder.ofInt(HEIGHT, oldHeight, newHeight);
        // Each color is split into red, green and blue, and each channel is interpolated as a
        // plain int. Alpha is not animated, and Color.rgb rebuilds fully opaque colors. For
        // example, a top red channel going from 200 to 100 is 150 at animated fraction 0.5.
        PropertyValuesHolder colorTopRedPVH = PropertyValuesHolder.ofInt(COLOR_TOP_RED, Color.red(mColorTop), Color.red(newColorTop));
        PropertyValuesHolder colorTopGreenPVH = PropertyValuesHolder.ofInt(COLOR_TOP_GREEN, Color.green(mColorTop), Color.green(newColorTop));
        PropertyValuesHolder colorTopBluePVH = PropertyValuesHolder.ofInt(COLOR_TOP_BLUE, Color.blue(mColorTop), Color.blue(newColorTop));
        PropertyValuesHolder colorBottomRedPVH = PropertyValuesHolder.ofInt(COLOR_BOTTOM_RED, Color.red(mColorBottom), Color.red(newColorBottom));
        PropertyValuesHolder colorBottomGreenPVH = PropertyValuesHolder.ofInt(COLOR_BOTTOM_GREEN, Color.green(mColorBottom), Color.green(newColorBottom));
        PropertyValuesHolder colorBottomBluePVH = PropertyValuesHolder.ofInt(COLOR_BOTTOM_BLUE, Color.blue(mColorBottom), Color.blue(newColorBottom));
        ValueAnimator valueAnimator = ValueAnimator.ofPropertyValuesHolder(heightPVH,
                colorTopRedPVH, colorTopGreenPVH, colorTopBluePVH,
                colorBottomRedPVH, colorBottomGreenPVH, colorBottomBluePVH);
        valueAnimator.setDuration(animationDuration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Update height.
                int height = (int) valueAnimator.getAnimatedValue(HEIGHT);
                getLayoutParams().height = height;
                // Update top color.
                int colorTopR = (int) valueAnimator.getAnimatedValue(COLOR_TOP_RED);
                int colorTopG = (int) valueAnimator.getAnimatedValue(COLOR_TOP_GREEN);
                int colorTopB = (int) valueAnimator.getAnimatedValue(COLOR_TOP_BLUE);
                int colorTop = Color.rgb(colorTopR, colorTopG, colorTopB);
                // Update bottom color.
                int colorBottomR = (int) valueAnimator.getAnimatedValue(COLOR_BOTTOM_RED);
                int colorBottomG = (int) valueAnimator.getAnimatedValue(COLOR_BOTTOM_GREEN);
                int colorBottomB = (int) valueAnimator.getAnimatedValue(COLOR_BOTTOM_BLUE);
                int colorBottom = Color.rgb(colorBottomR, colorBottomG, colorBottomB);
                // Gradient positions and status are not interpolated, so the new positions apply
                // from the first frame. requestLayout is needed because assigning the params
                // height alone does not start a new measure pass.
                setVisuals(mRadius, colorTop, colorBottom, newGradientPositions, status);
                requestLayout();
            }
        });
        // The delay passes before the duration starts, so the bar begins moving animationDelay ms
        // after start() and stops animationDuration ms after that.
        valueAnimator.setStartDelay(animationDelay);
        valueAnimator.start();
    }
}
