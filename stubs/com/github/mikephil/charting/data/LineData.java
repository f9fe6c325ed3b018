// Stand-in for MPAndroidChart (not served here); see charts/LineChart.java.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

public class LineData {
    private final LineDataSet dataSet;

    public LineData(LineDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public LineDataSet getDataSet() { return dataSet; }
    // The stand-in draws no value labels, so their settings change nothing.
    public void setValueTypeface(Typeface typeface) { }
    public void setValueTextSize(float size) { }
    public void setDrawValues(boolean enabled) { }
}
