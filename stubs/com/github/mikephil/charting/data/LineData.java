// Stand-in for MPAndroidChart (not served here); see charts/LineChart.java.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

public class LineData {
    private final LineDataSet dataSet;
    private Typeface valueTypeface;
    private float valueTextSize = 10f;
    private boolean drawValues = true;

    public LineData(LineDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public LineDataSet getDataSet() { return dataSet; }
    public void setValueTypeface(Typeface typeface) { this.valueTypeface = typeface; }
    public void setValueTextSize(float size) { this.valueTextSize = size; }
    public void setDrawValues(boolean enabled) { this.drawValues = enabled; }
}
