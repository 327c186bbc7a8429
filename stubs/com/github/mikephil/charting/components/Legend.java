// Stand-in for MPAndroidChart (v2 API; not served by Maven Central):
// the legend; data sets here have no names worth showing, so the chart draws no legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
