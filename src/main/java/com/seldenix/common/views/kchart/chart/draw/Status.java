package com.seldenix.common.views.kchart.chart.draw;

/**
 * Overlay drawn on the candles of the main chart.
 */
public enum Status {
    MA, EMA, BOLL, SAR
}
