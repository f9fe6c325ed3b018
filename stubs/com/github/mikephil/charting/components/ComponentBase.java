// Stand-in for MPAndroidChart (not served here); see charts/LineChart.java.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

public class ComponentBase {
    private boolean enabled = true;
    private int textColor = Color.BLACK;
    private Typeface typeface;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public void setTextColor(int textColor) { this.textColor = textColor; }
    public void setTypeface(Typeface typeface) { this.typeface = typeface; }
}
