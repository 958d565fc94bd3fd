package com.seldenix.common.views.kchart.chart;

import java.util.Date;

/**
 * The values the k-line view reads from a bar: candle prices with their overlays, and the bar
 * with volume and lower-chart indicators; plus one point of the minute line.
 */
public final class EntityImpl {

    private EntityImpl() {
    }

    public interface CandleImpl {
        float getOpen();

        float getClose();

        float getHigh();

        float getLow();

        float getMa5();

        float getMa10();

        float getMa20();

        float getMa30();

        float getMa60();

        float getEma5();

        float getEma10();

        float getEma20();

        float getBollUp();

        float getBollMid();

        float getBollDown();

        float getSar();

        boolean isSarUp();
    }

    public interface KLineImpl extends CandleImpl {
        Date getDate();

        float getVolume();

        float getTurnover();

        float getVolumeMa5();

        float getVolumeMa10();

        float getDif();

        float getDea();

        float getMacd();

        float getKdjK();

        float getKdjD();

        float getKdjJ();

        float getRsi6();

        float getRsi12();

        float getRsi24();

        float getMtm6();

        float getMtm12();

        float getWr();

        float getCci();
    }

    public interface MinuteLineImpl {
        float getPrice();

        float getAveragePrice();

        Date getTime();
    }
}
