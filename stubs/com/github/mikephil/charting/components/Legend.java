// MPAndroidChart replacement (not served here): the legend, which LineChart does not draw.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
