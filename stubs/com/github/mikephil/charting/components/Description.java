// MPAndroidChart replacement (not served here): the description text, which LineChart does not draw.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    private String mText = "";

    public void setText(String text) {
        mText = text;
    }
}
