/*
 * Feeds KChartAdapter bars one minute apart and checks count, time order and DataSetObserver calls
 * across replace, append and prepend. An empty replace and a null append must leave the bars alone
 * and fire no redraw, so five loads give three redraws. A later non-empty replace drops all the
 * old bars.
 */
package com.seldenix.common.model.chart;

import static org.junit.Assert.assertEquals;

import android.database.DataSetObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The k-line view's bars: replace, append for new bars, prepend for older pages; each change redraws. */
@RunWith(RobolectricTestRunner.class)
public class KChartAdapterTest {

    /**
     * Takes epoch seconds and multiplies by 1000, because Date counts milliseconds.
     */
    private static List<KLineEntity> bars(long... seconds) {
        List<KLineEntity> out = new ArrayList<>();
        for (long s : seconds) {
            KLineEntity bar = new KLineEntity();
            bar.date = new Date(s * 1000);
            out.add(bar);
        }
        return out;
    }

    @Test
    public void barsKeepTimeOrderAcrossLoads() {
        KChartAdapter adapter = new KChartAdapter();
        int[] redraws = {0};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redraws[0]++;
            }
        });
        adapter.replaceEntities(bars(300, 360));
        adapter.appendEntities(bars(420));
        // The older bars 180 and 240 go in front of 300, keeping the list in ascending time.
        adapter.prependEntities(bars(180, 240));
        // An empty list does not clear the bars; the count of 5 below proves it.
        adapter.replaceEntities(new ArrayList<>());
        adapter.appendEntities(null);
        assertEquals(5, adapter.getCount());
        // The bars must run from 180000 ms at index 0 to 420000 ms at index 4, one minute apart.
        for (int i = 0; i < 5; i++) assertEquals((180 + 60 * i) * 1000L, adapter.getDate(i).getTime());
        // Only the three non-empty loads count as changes.
        assertEquals(3, redraws[0]);
        adapter.replaceEntities(bars(600));
        assertEquals(1, adapter.getCount());
        assertEquals(600000L, adapter.getDate(0).getTime());
    }
}
