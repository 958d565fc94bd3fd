package com.mellenia.oem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mellenia.oem.ui.adapter.BuySellAdapter;
import com.mellenia.oem.uilogic.LogicSpotQuote;
import com.seldenix.common.model.DepthData;
import com.seldenix.common.model.chart.KLineEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The rules the spot jobs rest on: depth rows merged by price, and k-lines per period. */
@RunWith(RobolectricTestRunner.class)
public class SpotRulesTest {

    static List<DepthData> levels(String... priceVol) {
        List<DepthData> out = new ArrayList<>();
        for (String pv : priceVol) {
            DepthData d = new DepthData();
            // Splits on "x", so "30020x1" gives price "30020" and vol "1"; a string without "x"
            // throws ArrayIndexOutOfBoundsException.
            d.setPrice(pv.split("x")[0]);
            d.setVol(pv.split("x")[1]);
            out.add(d);
        }
        return out;
    }

    static String rows(BuySellAdapter a) {
        StringBuilder b = new StringBuilder();
        // Reads the field by its name "depths", so renaming that field breaks every assertion
        // here.
        for (DepthData d : ReflectionHelpers.<List<DepthData>>getField(a, "depths")) b.append(d.getPrice()).append('x').append(d.getVol()).append(' ');
        return b.toString().trim();
    }

    @Test
    public void depthRowsMergeByShownPriceAndKeepTheBestLevels() {
        BuySellAdapter sells = new BuySellAdapter(RuntimeEnvironment.getApplication(), null);
        sells.updateDepths(levels("30000.004x0.1", "30020x1", "30000.001x0.2", "30010x2"), 2, 2, 2, "BTC/USDT");
        // 30000.004 and 30000.001 share one row whose volume is 0.1+0.2=0.3, 30020 is left out,
        // and the kept rows come highest price first.
        assertEquals("30010x2 30000.004x0.3", rows(sells));
        BuySellAdapter buys = new BuySellAdapter(RuntimeEnvironment.getApplication(), null);
        buys.updateDepths(levels("29980x1", "29990x2", "29970x3"), 1, 2, 2, "BTC/USDT");
        assertEquals("29990x2 29980x1", rows(buys));
        sells.updateDepths(levels("30030x1"), 2, 2, 3, "BTC/USDT");
        // Asking for three rows with one level pads the list with empty rows ahead of 30030x1,
        // each printed as a bare "x".
        assertEquals("x x 30030x1", rows(sells));
    }

    @Test
    public void klinesComeInThePeriodsStepAndAnUpdateReplacesTheOpenBar() {
        StandIn.pointApp();
        List<List<KLineEntity>> got = new ArrayList<>();
        LogicSpotQuote.getInstance().loadHourKLines("ETH/BTC", false, (c, m, d) -> got.add(new ArrayList<>(d)));
        assertTrue(StandIn.idleUntil(() -> got.size() == 1, 10000));
        List<KLineEntity> bars = got.get(0);
        assertTrue(bars.size() > 24);
        // Neighbouring hour bars must be exactly 3600000 ms apart, so the list has no gaps or
        // repeats.
        for (int i = 1; i < bars.size(); i++) assertEquals(3600000, bars.get(i).getDate().getTime() - bars.get(i - 1).getDate().getTime());
        LogicSpotQuote.getInstance().loadHourKLines("ETH/BTC", true, (c, m, d) -> got.add(new ArrayList<>(d)));
        assertTrue(StandIn.idleUntil(() -> got.size() == 2, 10000));
        Set<Long> times = new HashSet<>();
        for (KLineEntity k : got.get(1)) assertTrue(times.add(k.getDate().getTime()));
        assertTrue(got.get(1).size() - bars.size() <= 1);
        got.clear();
        LogicSpotQuote.getInstance().loadFiveMinuteQuotes("BTC", false, (c, m, d) -> got.add(new ArrayList<>(d)));
        assertTrue(StandIn.idleUntil(() -> got.size() == 1, 10000));
        assertTrue(got.get(0).size() > 24);
        // Five-minute bars must be exactly 300000 ms apart.
        for (int i = 1; i < got.get(0).size(); i++) assertEquals(300000, got.get(0).get(i).getDate().getTime() - got.get(0).get(i - 1).getDate().getTime());
    }
}
