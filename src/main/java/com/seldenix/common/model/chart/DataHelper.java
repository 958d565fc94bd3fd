/*
 * Computes chart indicators for a list of KLineEntity candles in place, writing results into each
 * candle's public fields. calculate runs every indicator pass in a fixed order over the same list;
 * each pass walks from index 0 upward, treating earlier indices as older bars and carrying running
 * sums or smoothed values forward. Order matters where passes share fields: calcBoll reads ma20,
 * so it must run after calcMa. Moving-average, momentum and CCI passes write 0 for points before
 * their window fills, and W&R writes -10. Two helpers return the current time and the time ten
 * hours earlier in epoch milliseconds.
 */
package com.seldenix.common.model.chart;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DataHelper {

    //Sar（抛物线指标）
    // T:当前价 H:最高价, L:最低价, SAR = 前一天SAR + 加速因子×（极值-前一天SAR）
    // 如果当天是上涨行情则极值是这之前的最高价，如果是下跌行情则极值是这之前的最低价,
    // 加速因子初始化为0.02，如果有新的极值，则加速因子累加0.02，但是最大值为0.2，就算有新的极值也不再累加
    //   SAR = 前一天SAR + 加速因子（极值 - 前一天SAR）
    private static void calcSar(List<KLineEntity> data, float start, float max) {
        // Starts in a falling phase with sar 0; ep -100 marks that no extreme has been recorded
        // since the last reversal.
        float sar = 0;    //当前周期SAR
        float ep = -100;  //极值
        float af = 0;     //加速因子
        boolean isLong = false;  //是否是上涨行情
        // Stops one short of the end because each step tests the next bar for a reversal; the last
        // point is filled after the loop, so the list must hold at least one point.
        for (int i = 0; i < data.size() - 1; i++) {

            KLineEntity point = data.get(i);

            if (isLong) {
                // A new high moves the extreme and raises af by start, capped at max: with 0.02
                // and 0.2, af reaches 0.2 after ten new highs and stays there.
                if (ep == -100 || ep < point.getHigh()) {
                    ep = point.getHigh();
                    af = Math.min(af + start, max);
                }
                sar = sar + af * (ep - sar);
                // The stop may not sit above the lower of this and the previous low; at i = 0 both
                // indices are 0.
                float temp = Math.min(
                        data.get(Math.max(1, i) - 1).getLow(),
                        data.get(i).getLow());

                // Reversal when the next bar's low dips under the stop: the stop jumps to the
                // extreme, and ep and af reset so the new phase starts fresh.
                if (sar > data.get(i + 1).getLow()) {
                    //反转
                    isLong = false;
                    sar = ep;
                    ep = -100;
                    af = 0;
                } else {
                    //延续
                    if (sar > temp) {
                        sar = temp;
                    }
                }
            } else {
                // Mirrors the rising phase, using lows for the extreme and highs for the ceiling.
                // On the first point with low 100, ep becomes 100, af 0.02 and sar 0 + 0.02 * 100
                // = 2; any next high above 2 flips to rising with sar set to 100.
                if (ep == -100 || ep > data.get(i).getLow()) {
                    ep = data.get(i).getLow();
                    af = Math.min(af + start, max);
                }
                sar = sar + af * (ep - sar);
                float temp = Math.max(data.get(Math.max(1, i) - 1).getHigh(), data.get(i).getHigh());
                if (sar < data.get(i + 1).getHigh()) {
                    //反转
                    isLong = true;
                    sar = ep;
                    ep = -100;
                    af = 0;
                } else {
                    //延续
                    if (sar < temp) {
                        sar = temp;
                    }
                }

            }
            // The stored value already reflects a reversal triggered by the following bar.
            point.sar = sar;
            point.sarUp = isLong;
        }
        //最后一个点
        KLineEntity point = data.get(data.size() - 1);
        point.sar = sar;
        point.sarUp = isLong;
    }

    //Boll（布林线）
    private static void calcBoll(List<KLineEntity> data) {
        //BOLL=MA
        //UP=BOLL+2*MD
        //DOWN=BOLL−2*MD
        //MA=MA20
        //MD=平方根(N日(收盘价-MA)的平方和/(N-1))
        for (int i = 0; i < data.size(); i++) {
            float md = 0;
            KLineEntity point = data.get(i);
            float ma;
            float closePrice = point.getClose();
            // The first point has no spread yet, so the middle line is its close and both bands
            // are 0.
            if (i == 0) {
                ma = closePrice;
                point.bollMid = ma;
                point.bollUp = 0;
                point.bollDown = 0;
            } else {
                // Window is 20 points, or all points so far while fewer exist; since i is at least
                // 1 here, n - 1 is at least 1. At i = 5, n = 6 and the divisor is 5.
                int n = 20;
                if (i < n) {
                    n = i + 1;
                }
                float sum = 0;
                for (int j = i - n + 1; j <= i; j++) {
                    float c = data.get(j).getClose();
                    // Deviations are taken from this point's ma20, which calcMa leaves at 0 until
                    // index 19.
                    float m = point.getMa20();
                    float value = c - m;
                    sum += value * value;
                }
                md = (float) Math.sqrt(sum / (n - 1));
                ma = point.getMa20();
                point.bollMid = ma;
                // A zero ma20 yields zero bands, so bands appear only once the 20-point average
                // exists.
                if (ma == 0) {
                    point.bollUp = 0;
                    point.bollDown = 0;
                } else {
                    point.bollUp = ma + 2 * md;
                    point.bollDown = ma - 2 * md;
                }
            }
        }

    }

    //Ema（指数移动平均）
    private static void calcEma(List<KLineEntity> data) {
        //EMA(N) = 2/(N+1) * 当日收盘价 + (N-1)/(N+1) * 前一日EMA，N取5、10、20
        float ema1 = 0;
        float ema2 = 0;
        float ema3 = 0;
        for (int i = 0; i < data.size(); i++) {
            KLineEntity point = data.get(i);
            float closePrice = point.getClose();
            // All three averages are seeded with the first close, so there is no warm-up of zeros.
            if (i == 0) {
                ema1 = closePrice;
                ema2 = ema1;
                ema3 = ema2;
            } else {
                // Weights are 2/(N+1) and (N-1)/(N+1) precomputed: N = 5 gives 2/6 and 4/6, N = 10
                // gives 2/11 and 9/11, N = 20 gives 2/21 and 19/21.
                ema1 = 0.33333334f * closePrice + ema1 * 0.6666666f;
                ema2 = 0.18181819f * closePrice + ema2 * 0.8181818f;
                ema3 = closePrice * 0.0952381f + ema3 * 0.9047619f;
            }
            point.ema5 = ema1;
            point.ema10 = ema2;
            point.ema20 = ema3;
        }
    }

    //Kdj（随机指标）
    //N日RSV=（第N日收盘价-N日内最低价） ÷（N日内最高价-N日内最低价）×100
    //今日K值=（2/3×前一日K值）+（1/3×N日RSV)
    //D值=（2/3×前一日D值）+（1/3×今日K值）
    private static void calcKdj(List<KLineEntity> data) {
        float k = 0;
        float d = 0;
        int num = 9;
        // The window runs from i - 8 to i, nine points, shrinking to what exists near the start.
        int calcNum = num - 1;
        int signK1 = 8;
        int signK2 = 9;
        for (int i = 0; i < data.size(); i++) {
            KLineEntity point = data.get(i);
            float closePrice = point.getClose();
            int start = i - calcNum;
            if (start < 0) {
                start = 0;
            }
            // Float.MIN_VALUE is the smallest positive float, not the most negative one, so the
            // maximum search starts just above zero.
            float max9 = Float.MIN_VALUE;
            float min9 = Float.MAX_VALUE;
            for (int j = start; j <= i; j++) {
                max9 = Math.max(max9, data.get(j).getHigh());
                min9 = Math.min(min9, data.get(j).getLow());
            }
            // A flat window where high, low and close are equal gives 0/0, which is NaN and is
            // replaced by 0.
            float rsv = 100f * (closePrice - min9) / (max9 - min9);
            if (Float.valueOf(rsv).isNaN()) {
                rsv = 0;
            }
            // K and D start at 50 and are then smoothed with weight 1/3 on the new value.
            if (i == 0) {
                k = 50;
                d = 50;
            } else {
                k = (rsv + 2f * k) / 3f;
                d = (2f * d + k) / 3f;
            }
            // Output is held back: indices 0 to 7 show all zeros, 8 and 9 show only K, and from 10
            // on J = 3K - 2D, so K 60 and D 55 give J 70.
            if (i < signK1) {
                point.kdjK = 0;
                point.kdjD = 0;
                point.kdjJ = 0;
            } else if (i != signK1 && i != signK2) {
                point.kdjK = k;
                point.kdjD = d;
                point.kdjJ = 3 * k - 2 * d;
            } else {
                point.kdjK = k;
                point.kdjD = 0;
                point.kdjJ = 0;
            }
        }
    }

    // 计算MA
    private static void calcMa(List<KLineEntity> data) {
        float ma5 = 0;
        float ma10 = 0;
        float ma20 = 0;
        float ma30 = 0;
        float ma60 = 0;

        for (int i = 0; i < data.size(); i++) {
            KLineEntity entity = data.get(i);
            float closePrice = entity.getClose();

            // Each sum adds every close; once a window is full the close leaving it is subtracted,
            // so at i = 5 ma5 covers indices 1 to 5. Earlier points get 0.
            ma5 += closePrice;
            ma10 += closePrice;
            ma20 += closePrice;
            ma30 += closePrice;
            ma60 += closePrice;

            if (i == 4) {
                entity.ma5 = ma5 / 5f;
            } else if (i >= 5) {
                ma5 -= data.get(i - 5).getClose();
                entity.ma5 = ma5 / 5f;
            } else {
                entity.ma5 = 0;
            }

            if (i == 9) {
                entity.ma10 = ma10 / 10f;
            } else if (i >= 10) {
                ma10 -= data.get(i - 10).getClose();
                entity.ma10 = ma10 / 10f;
            } else {
                entity.ma10 = 0;
            }

            if (i == 19) {
                entity.ma20 = ma20 / 20f;
            } else if (i >= 20) {
                ma20 -= data.get(i - 20).getClose();
                entity.ma20 = ma20 / 20f;
            } else {
                entity.ma20 = 0;
            }

            if (i == 29) {
                entity.ma30 = ma30 / 30f;
            } else if (i >= 30) {
                ma30 -= data.get(i - 30).getClose();
                entity.ma30 = ma30 / 30f;
            } else {
                entity.ma30 = 0;
            }

            if (i == 59) {
                entity.ma60 = ma60 / 60f;
            } else if (i >= 60) {
                ma60 -= data.get(i - 60).getClose();
                entity.ma60 = ma60 / 60f;
            } else {
                entity.ma60 = 0;
            }
        }
    }

    // 计算MACD
    private static void calcMacd(List<KLineEntity> data) {
        float ema12 = 0;
        float ema26 = 0;
        float dif = 0;
        float dea = 0;
        float macd = 0;

        for (int i = 0; i < data.size(); i++) {
            KLineEntity entity = data.get(i);
            float closePrice = entity.getClose();
            if (i == 0) {
                ema12 = closePrice;
                ema26 = closePrice;
            } else {
                // The EMAs use weights 2/13 and 2/27, DEA smooths DIF with weight 0.2 from a start
                // of 0, and the bar value is twice DIF minus DEA. At i = 0 both EMAs equal the
                // close, so DIF, DEA and MACD are 0.
                ema12 = ema12 * 11f / 13f + closePrice * 2f / 13f;
                ema26 = ema26 * 25f / 27f + closePrice * 2f / 27f;
            }
            dif = ema12 - ema26;
            dea = dea * 8f / 10f + dif * 2f / 10f;
            macd = 2f * (dif - dea);
            entity.dif = dif;
            entity.dea = dea;
            entity.macd = macd;
        }
    }

    //CCI（顺势指标）
    //CCI（N日）=（TP－MA）÷MD÷0.015
    //其中，TP=（最高价+最低价+收盘价）÷3
    //MA=近N日TP的累计之和÷N
    //MD=近N日|TP－MA|的累计之和÷N
    //0.015为计算系数。
    private static void calcCci(List<KLineEntity> list, int dayCount) {
        //CCI:(TP-MA)/MD/0.015;
        //TP:(HIGH+LOW+CLOSE)/3;
        //MA:MA(TP,N);
        //MD:MA(ABS(TP-MA),N);
        float[] tps = new float[list.size()];
        // tps keeps every typical price so the running sum can drop the one leaving the window.
        float tp_n = 0;
        float ma_n = 0;
        float md_n = 0;
        float cci = 0;
        for (int i = 0; i < list.size(); i++) {
            KLineEntity data = list.get(i);
            float close = data.getClose();
            float high = data.getHigh();
            float low = data.getLow();
            float tp = (close + high + low) / 3f;
            tps[i] = tp;
            tp_n += tp;//连加
            // A value is produced only once dayCount points exist; with 14, index 13 uses the sum
            // of 0 to 13, and from 14 on tps[i - 14] is subtracted each step.
            if (i >= dayCount - 1) {
                if (i - dayCount >= 0) {
                    tp_n -= tps[i - dayCount];//连减
                }
                ma_n = tp_n / dayCount;
                // Mean deviation is recomputed over the whole window each time, which is why md_n
                // is reset after every point.
                for (int j = i - (dayCount - 1); j <= i; j++) {
                    md_n += Math.abs(tps[j] - ma_n);//连加
                }
                // A zero mean deviation gives 0 instead of dividing by zero.
                cci = md_n == 0 ? 0 : (float) ((tp - ma_n) / (md_n / dayCount * 0.015));
            }
            data.cci = cci;
            cci = 0;//重置
            md_n = 0;//重置
        }
    }

    //RSI（相对强弱指标）
    //RSI(N)=N日内收盘涨幅的平均值÷(N日内收盘涨幅均值＋N日内收盘跌幅均值)×100
    private static void calcRsi(List<KLineEntity> data) {
        float rsi6 = 0;
        float rsi12 = 0;
        float rsi24 = 0;
        float d6 = 0;
        float d12 = 0;
        float d24 = 0;
        float dif6 = 0;
        float dif12 = 0;
        float dif24 = 0;

        for (int i = 0; i < data.size(); i++) {
            KLineEntity entity = data.get(i);
            float closePrice = entity.getClose();
            KLineEntity point = entity;
            //今日 - 上一日 > 0
            float dif = 0;
            // The first point has no previous close, so all averages and RSI values are 0.
            if (i == 0) {
                d6 = 0;
                d12 = 0;
                d24 = 0;

                dif6 = 0;
                dif12 = 0;
                dif24 = 0;

                rsi6 = 0;
                rsi12 = 0;
                rsi24 = 0;
            } else {
                dif = closePrice - data.get(i - 1).getClose();
                dif = Math.max(0, dif);

                // d6 smooths the gains, with falls clipped to 0, and dif6 the absolute moves, each
                // with weight 1/N; RSI is their ratio times 100. A single rise of 2 after a flat
                // start gives 2/6 over 2/6, so 100.
                d6 = (dif + d6 * 5f) / 6f;
                dif6 = (Math.abs(closePrice - data.get(i - 1).getClose()) + dif6 * 5f) / 6f;

                d12 = (dif + d12 * 11f) / 12f;
                dif12 = (Math.abs(closePrice - data.get(i - 1).getClose()) + dif12 * 11f) / 12f;

                d24 = (dif + d24 * 23f) / 24f;
                dif24 = (Math.abs(closePrice - data.get(i - 1).getClose()) + dif24 * 23f) / 24f;

                // A zero average move, as with flat prices, yields 0.
                rsi6 = dif6 == 0 ? 0 : d6 / dif6 * 100f;
                rsi12 = dif12 == 0 ? 0 : d12 / dif12 * 100f;
                rsi24 = dif24 == 0 ? 0 : d24 / dif24 * 100f;
            }
            point.rsi6 = rsi6;
            point.rsi12 = rsi12;
            point.rsi24 = rsi24;
        }
    }

    //MTM（动力指标）
    //MTM（N日）=C－REF（C，N）
    private static void calcMtm(List<KLineEntity> data) {
        int dayCount1 = 6;
        int dayCount2 = 12;
        for (int i = 0; i < data.size(); i++) {
            KLineEntity point = data.get(i);
            // Needs a close N bars back; with N = 6, index 6 compares against index 0 and earlier
            // points get 0.
            if (i < dayCount1) {
                point.mtm6 = 0;
            } else {
                KLineEntity reference = data.get(i - dayCount1);
                point.mtm6 = point.getClose() - reference.getClose();
            }
            if (i < dayCount2) {
                point.mtm12 = 0;
            } else {
                KLineEntity reference = data.get(i - dayCount2);
                point.mtm12 = point.getClose() - reference.getClose();
            }
        }
    }

    //VOL(N)=N日平均成交量   N=5，10days
    private static void calcVolumeMa(List<KLineEntity> data) {
        float volumeMa5 = 0;
        float volumeMa10 = 0;

        for (int i = 0; i < data.size(); i++) {
            KLineEntity entity = data.get(i);

            // Same running-sum pattern as calcMa, applied to volume with windows of 5 and 10;
            // points before a window fills get 0.
            volumeMa5 += entity.getVolume();
            volumeMa10 += entity.getVolume();

            if (i == 4) {
                entity.volumeMa5 = volumeMa5 / 5f;
            } else if (i > 4) {
                volumeMa5 -= data.get(i - 5).getVolume();
                entity.volumeMa5 = volumeMa5 / 5f;
            } else {
                entity.volumeMa5 = 0;
            }
            if (i == 9) {
                entity.volumeMa10 = volumeMa10 / 10f;
            } else if (i > 9) {
                volumeMa10 -= data.get(i - 10).getVolume();
                entity.volumeMa10 = volumeMa10 / 10f;
            } else {
                entity.volumeMa10 = 0;
            }
        }
    }

    //W&R（威廉指标）
    //W&R（N）=-100 * （HHV（H，N）－C）/ （HHV（H，N）－LLV（L，N））
    //LLV（L，N）：N个交易日内的最低价
    //HHV（H，N）：N个交易日内的最高价
    //Hi：第i日的最高价
    //Li：第i日的最低价
    //Ci：第i日的收盘价
    static void calcWr(List<KLineEntity> data) {
        int n = 14;
        for (int i = 0; i < data.size(); i++) {
            KLineEntity point = data.get(i);
            // startIndex is i - 14, so the high and low search spans up to 15 points, i - 14
            // through i.
            int startIndex = i - n;
            if (startIndex < 0) {
                startIndex = 0;
            }
            float max14 = Float.MIN_VALUE;
            float min14 = Float.MAX_VALUE;
            for (int index = startIndex; index <= i; index++) {
                max14 = Math.max(max14, data.get(index).getHigh());
                min14 = Math.min(min14, data.get(index).getLow());
            }
            // Points before index 13 get the fixed value -10.
            if (i < 13) {
                point.wr = -10;
            } else {
                // The result is 0 when the close equals the window high and -100 when it equals
                // the window low; a flat window gives NaN, which is stored as 0.
                float r = -100f * (max14 - data.get(i).getClose()) / (max14 - min14);
                if (Float.valueOf(r).isNaN()) {
                    point.wr = 0;
                } else {
                    point.wr = r;
                }
            }
        }
    }

    /**
     * Subtracts ten hours from now through Calendar in the default time zone and returns epoch
     * milliseconds.
     */
    public static long getTimeTenHoursAgo() {
        Date nowDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(nowDate);
        calendar.add(Calendar.HOUR_OF_DAY, -10);
        Date tenHoursAgoDate = calendar.getTime();
        return tenHoursAgoDate.getTime();
    }

    /**
     * The Calendar round trip does not change the instant, so this returns the current epoch
     * milliseconds.
     */
    public static long getCurrentTime() {
        Date nowDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(nowDate);
        Date currentDate = calendar.getTime();
        return currentDate.getTime();
    }

    public static void calculate(List<KLineEntity> data) {
        // A null list is ignored; otherwise every pass modifies the given entities in place.
        if (data == null) return;
        // calcMa must come before calcBoll, which reads ma20; the other passes read only prices,
        // volume and their own local state.
        calcMa(data);
        calcEma(data);
        // SAR uses 0.02 as both its starting and step acceleration and 0.2 as its cap.
        calcSar(data, 0.02f, 0.2f);
        calcMacd(data);
        calcBoll(data);
        calcRsi(data);
        calcMtm(data);
        calcKdj(data);
        calcWr(data);
        // CCI uses a 14-point window.
        calcCci(data, 14);
        calcVolumeMa(data);
    }
}
