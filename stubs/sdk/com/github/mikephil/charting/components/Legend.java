// Stand-in for MPAndroidChart's Legend (2.x API); this chart draws no legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
