package com.seldenix.common.views.charting.components;

/**
 * The chart's legend settings; this chart draws no legend.
 */
public class Legend extends ComponentBase {

    public enum LegendForm {
        SQUARE, CIRCLE, LINE
    }

    public void setForm(LegendForm form) {
    }
}
