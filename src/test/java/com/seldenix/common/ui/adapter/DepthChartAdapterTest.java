/*
 * Builds a DepthChartAdapter in a Robolectric activity, gives it unsorted sell and buy levels, and
 * binds its view holder. The cumulative curves are then read back from the two LineCharts, along
 * with the edge price labels. The levels helper turns alternating price and volume strings into
 * DepthData, and curve prints the first data set as x=y pairs. setData has to come before the
 * holder is created and bound, since the charts are read only after binding.
 */
package com.seldenix.common.ui.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seldenix.common.R;
import com.seldenix.common.model.DepthData;
import com.seldenix.common.views.charting.charts.LineChart;
import com.seldenix.common.views.charting.data.Entry;
import com.seldenix.common.views.charting.data.LineDataSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The depth charts plot cumulative volume: bids summed from the best price down, asks up. */
@RunWith(RobolectricTestRunner.class)
public class DepthChartAdapterTest {

    private static List<DepthData> levels(String... priceVol) throws Exception {
        List<DepthData> out = new ArrayList<>();
        // The loop steps by two, so an odd count of strings would throw on priceVol[i + 1].
        for (int i = 0; i < priceVol.length; i += 2) {
            DepthData d = new DepthData();
            d.fromJson(new JSONObject().put("price", priceVol[i]).put("vol", priceVol[i + 1]));
            out.add(d);
        }
        return out;
    }

    private static String curve(LineChart chart) {
        StringBuilder out = new StringBuilder();
        // Only data set 0 is read, and the cast to LineDataSet gives access to its entries.
        for (Entry e : ((LineDataSet) chart.getData().getDataSetByIndex(0)).getValues()) {
            // Entry coordinates are floats, so they print with a ".0", as in "98.0=6.0".
            out.append(e.getX()).append('=').append(e.getY()).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void bindBuildsCumulativeCurves() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DepthChartAdapter adapter = new DepthChartAdapter(activity);
        // As DepthChartFragment hands over a Depth: sells first, then buys.
        adapter.setData(levels("101", "1", "103", "3", "102", "2"), levels("99", "2", "100", "1", "98", "3"), "", 0);
        // A bare FrameLayout is enough as the parent, and 0 is the view type.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);
        LineChart buys = holder.itemView.findViewById(R.id.chart_buy);
        LineChart sells = holder.itemView.findViewById(R.id.chart_sell);
        // Bids are listed by ascending price but summed from the best bid down: 100 gives 1, 99
        // gives 1 + 2 = 3, 98 gives 3 + 3 = 6. Asks sum upward: 101 gives 1, 102 gives 3, 103
        // gives 6.
        assertEquals("98.0=6.0 99.0=3.0 100.0=1.0", curve(buys));
        assertEquals("101.0=1.0 102.0=3.0 103.0=6.0", curve(sells));
        // The labels show the lowest bid and highest ask as the price strings were given, with no
        // decimals added.
        assertEquals("98", ((TextView) holder.itemView.findViewById(R.id.tv_bid_min)).getText().toString());
        assertEquals("103", ((TextView) holder.itemView.findViewById(R.id.tv_ask_max)).getText().toString());
    }
}
