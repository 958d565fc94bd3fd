/*
 * Holds one candle's prices and volume together with every indicator value DataHelper computes for
 * it. The fields are public so the calculation passes write them directly, and the getters hand
 * them to the chart through KLineImpl.
 */
package com.seldenix.common.model.chart;

import com.seldenix.common.views.kchart.chart.EntityImpl.KLineImpl;

import java.util.Date;

//K线数据及各项指标的计算结果
public class KLineEntity implements KLineImpl {
    public Date date;
    /**
     * Raw inputs set by the caller before DataHelper.calculate; the indicator fields below stay 0
     * until that runs.
     */
    public float open, high, low, close, volume,turnover;
    /**
     * Each moving average is 0 until its window fills, so ma20 is set from index 19 on.
     */
    public float ma5, ma10, ma20, ma30, ma60;
    public float dea, dif, macd;
    /**
     * Bands are 0 until ma20 exists; at the first point bollMid holds the close.
     */
    public float bollUp, bollMid, bollDown;
    public float rsi6, rsi12, rsi24;
    public float cci;
    public float sar;
    /**
     * True while the SAR is in its rising phase after that point's reversal check.
     */
    public boolean sarUp;
    /**
     * K is 0 before index 8, and D and J are 0 before index 10.
     */
    public float kdjK, kdjD, kdjJ;
    public float ema5, ema10, ema20;
    public float mtm6, mtm12;
    /**
     * Holds -10 before index 13.
     */
    public float wr;
    /**
     * Volume averages over 5 and 10 points, each 0 until its window fills.
     */
    public float volumeMa5, volumeMa10;

    @Override
    public Date getDate() {
        return date;
    }

    @Override
    public float getHigh() {
        return high;
    }

    @Override
    public float getClose() {
        return close;
    }

    @Override
    public float getLow() {
        return low;
    }

    @Override
    public float getDea() {
        return dea;
    }

    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public float getMa60() {
        return ma60;
    }

    @Override
    public float getDif() {
        return dif;
    }

    @Override
    public float getMacd() {
        return macd;
    }

    @Override
    public float getBollUp() {
        return bollUp;
    }

    @Override
    public float getBollMid() {
        return bollMid;
    }

    @Override
    public float getBollDown() {
        return bollDown;
    }

    @Override
    public float getOpen() {
        return open;
    }

    @Override
    public float getMa5() {
        return ma5;
    }

    @Override
    public float getMa10() {
        return ma10;
    }

    @Override
    public float getMa30() {
        return ma30;
    }

    @Override
    public float getSar() {
        return sar;
    }

    @Override
    public float getRsi6() {
        return rsi6;
    }

    @Override
    public float getRsi12() {
        return rsi12;
    }

    @Override
    public float getRsi24() {
        return rsi24;
    }

    @Override
    public float getTurnover() {
        return turnover;
    }

    @Override
    public float getVolumeMa10() {
        return volumeMa10;
    }

    @Override
    public float getCci() {
        return cci;
    }

    @Override
    public float getKdjJ() {
        return kdjJ;
    }

    @Override
    public boolean isSarUp() {
        return sarUp;
    }

    @Override
    public float getKdjK() {
        return kdjK;
    }

    @Override
    public float getKdjD() {
        return kdjD;
    }

    @Override
    public float getVolumeMa5() {
        return volumeMa5;
    }

    @Override
    public float getEma5() {
        return ema5;
    }

    @Override
    public float getEma10() {
        return ema10;
    }

    @Override
    public float getEma20() {
        return ema20;
    }

    @Override
    public float getMa20() {
        return ma20;
    }

    @Override
    public float getMtm12() {
        return mtm12;
    }

    @Override
    public float getMtm6() {
        return mtm6;
    }

    @Override
    public float getWr() {
        return wr;
    }
}
