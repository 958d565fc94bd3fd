/*
 * A minute-line point exposing price, time and average price through MinuteLineImpl; those fields
 * are private with no setters here, while volume is a public field.
 */
package com.seldenix.common.model.chart;

import com.seldenix.common.views.kchart.chart.EntityImpl.MinuteLineImpl;

import java.util.Date;

class MinuteLineEntity implements MinuteLineImpl {
    private float price;
    private Date time;
    public int volume;
    private float averagePrice;

    @Override
    public float getPrice() {
        return price;
    }

    @Override
    public float getAveragePrice() {
        return averagePrice;
    }

    @Override
    public Date getTime() {
        return time;
    }
}
