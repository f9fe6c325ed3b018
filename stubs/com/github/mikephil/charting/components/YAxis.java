// Stand-in for MPAndroidChart (not served here); see charts/LineChart.java.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }


    /** Axis labels aren't drawn by the stand-in. */
    public void setPosition(YAxisLabelPosition position) { }
}
