// Stand-in for MPAndroidChart (not served here); see charts/LineChart.java.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class AxisBase extends ComponentBase {
    private int axisLineColor = Color.GRAY;
    private int gridColor = Color.GRAY;
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private float[] gridDash;
    private int labelCount = 6;
    private float axisMinimum;

    public void setAxisLineColor(int color) { this.axisLineColor = color; }
    public void setGridColor(int color) { this.gridColor = color; }
    public void setDrawGridLines(boolean enabled) { this.drawGridLines = enabled; }
    public void setDrawAxisLine(boolean enabled) { this.drawAxisLine = enabled; }
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDash = new float[] {lineLength, spaceLength, phase};
    }
    public void setLabelCount(int count, boolean force) { this.labelCount = count; }

    /** The lowest value the axis shows; the chart sets it to its data's lowest value. */
    public float getAxisMinimum() { return axisMinimum; }
    public void setAxisMinimum(float minimum) { this.axisMinimum = minimum; }
}
