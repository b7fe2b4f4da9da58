// MPAndroidChart replacement (not served here): the easing curve that LineChart.animateX runs on.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {
    public enum EasingOption implements TimeInterpolator {
        EaseInOutSine {
            @Override
            public float getInterpolation(float input) {
                return (float) (-0.5 * (Math.cos(Math.PI * input) - 1));
            }
        }
    }
}
