// Stand-in for MPAndroidChart (not served here); see charts/LineChart.java.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
