// Stand-in for MPAndroidChart (not served here); see charts/LineChart.java.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public class ComponentBase {

    // The stand-in draws no description, legend or axis text, so these settings change nothing.
    public void setEnabled(boolean enabled) { }
    public void setTextColor(int textColor) { }
    public void setTypeface(Typeface typeface) { }
}
