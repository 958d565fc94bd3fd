/*
 * Draws order-book depth as two filled line charts inside a single RecyclerView row. setData sorts
 * each side by price, copies it into the adapter's lists, and stores the symbol and contract id
 * used to pick the volume label format; it does not notify the adapter, so a rebind is needed to
 * redraw. Each bind calls updateChart once per chart, which builds cumulative-volume curves for
 * both sides. It then feeds the curve built from sellDepths to the chart bound with isBuy true and
 * the curve built from buyDepths to the other. Both charts share one volume scale, the larger
 * side's total.
 */
package com.seldenix.common.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.seldenix.common.R;
import com.seldenix.common.model.Contract;
import com.seldenix.common.model.DepthData;
import com.seldenix.common.model.Stock;
import com.seldenix.common.uilogic.SwapLogicGlobal;
import com.seldenix.common.utils.MathHelper;
import com.seldenix.common.views.charting.charts.LineChart;
import com.seldenix.common.views.charting.components.Legend;
import com.seldenix.common.views.charting.components.XAxis;
import com.seldenix.common.views.charting.components.YAxis;
import com.seldenix.common.views.charting.data.Entry;
import com.seldenix.common.views.charting.data.LineData;
import com.seldenix.common.views.charting.data.LineDataSet;
import com.seldenix.common.views.charting.formatter.DefaultAxisValueFormatter;
import com.seldenix.common.views.charting.formatter.StackedValueFormatter;
import com.seldenix.common.views.charting.interfaces.datasets.ILineDataSet;
import com.seldenix.common.views.charting.utils.Utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class DepthChartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Owned by the adapter: setData copies entries in, so the caller's lists can change afterwards
     * without affecting the charts.
     */
    private List<DepthData> buyDepths = new ArrayList<>();
    private List<DepthData> sellDepths = new ArrayList<>();
    /**
     * Symbol used to find a Stock for the volume axis format; null or empty skips that lookup.
     */
    private String stockId = null;
    /**
     * Contract id used for the volume axis format; only values above 0 are looked up.
     */
    private int contractId = 0;
    private Context context;
    private int count = 0;

    public DepthChartAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null side keeps that side's previous data while the other side is still replaced. Both
     * input lists are sorted in place before being copied.
     */
    public void setData(List<DepthData> buyData, List<DepthData> sellData, String symbol,int contract) {
        if (buyData != null) {
            // Prices are compared after rounding to 6 decimals, so prices equal to that precision
            // tie, and Collections.sort, being stable, keeps their input order.
            Collections.sort(buyData, new Comparator<DepthData>() {
                @Override
                public int compare(DepthData data1, DepthData data2) {
                    return Double.compare(MathHelper.round(data1.getPrice(), 6), MathHelper.round(data2.getPrice(), 6));
                }
            });

            buyDepths.clear();
            buyDepths.addAll(buyData);
        }

        if (sellData != null) {
            Collections.sort(sellData, new Comparator<DepthData>() {
                @Override
                public int compare(DepthData data1, DepthData data2) {
                    return Double.compare(MathHelper.round(data1.getPrice(), 6), MathHelper.round(data2.getPrice(), 6));
                }
            });

            sellDepths.clear();
            sellDepths.addAll(sellData);
        }

        stockId = symbol;
        contractId = contract;
    }

    /**
     * Only position 0 exists because getItemCount is 1, so the type is always 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        else {
            return 1;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Falls back to the parent's context when the adapter was built with null, since binding
        // needs it for colors.
        if (this.context == null) {
            this.context = parent.getContext();
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_depth_chart, parent, false);
        return new DepthChartViewHolder(itemView, this.context);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        DepthChartViewHolder chartHolder = (DepthChartViewHolder) holder;

        // Both charts are redrawn on every bind from the current lists; without a context or
        // resources the row stays as it was.
        if (this.context != null && this.context.getResources() != null) {
            updateChart(chartHolder.buyChart, chartHolder.bidMin, chartHolder.bidMax, this.context.getResources().getColor(R.color.colorGreen), true);
            updateChart(chartHolder.sellChart, chartHolder.askMin, chartHolder.askMax, this.context.getResources().getColor(R.color.colorRed), false);
        }
    }

    /**
     * For isBuy true the chart receives the curve from sellDepths, and textMin and textMax show
     * sell-side prices; for false it receives the buyDepths curve and buy-side prices. The chart's
     * existing data set is updated if present, otherwise a styled one is created.
     */
    private void updateChart(LineChart chart, TextView textMin, TextView textMax, int color, boolean isBuy) {
        // A min of 0 means unset, so the first price always replaces it.
        double minPrice = 0.0f;
        double maxPrice = 0.0f;
        double maxAmount1 = 0.0f;
        //sellDepths即卖单，数据从小到大显示
        List<Entry> values1 = new ArrayList<>();

        // Walking from the highest sell price down and inserting each point at the front gives
        // points in rising price order, each summing every level at or above its price; e.g.
        // prices 10, 11, 12 with volumes 1, 2, 3 give (10,6), (11,5), (12,3).
        for (int i = sellDepths.size() - 1; i >= 0; i--) {
            //深度数据量，6位小数
            double depthAmount = MathHelper.round(sellDepths.get(i).getVol(), 6);

            //深度图中显示的价格，6位小数
            double depthPrice = MathHelper.round(sellDepths.get(i).getPrice(), 6);

            if (depthPrice > maxPrice) {
                maxPrice = depthPrice;
            }

            if ((depthPrice < minPrice) || (minPrice == 0)) {
                minPrice = depthPrice;
            }

            maxAmount1 += (depthAmount);

            values1.add(0, new Entry((float) depthPrice, (float) maxAmount1));
        }

        // A line needs two points, so an empty side gets two points at (0,0) and a single level is
        // duplicated at its own price.
        while (values1.size() < 2) {
            values1.add(new Entry((float) maxPrice, (float) maxAmount1));
        }

        List<Entry> values2 = new ArrayList<>();
        double minPrice2 = 0.0f;
        double maxPrice2 = 0.0f;
        double maxAmount2 = 0.0f;

        //buyDepths即买单，数据从小到大显示
        for (int i = 0; i < buyDepths.size(); i++) {
            // Walking buy levels upward gives points that sum every level at or below their price;
            // e.g. prices 7, 8, 9 with volumes 1, 1, 2 give (7,1), (8,2), (9,4).
            double depthAmount = MathHelper.round(buyDepths.get(i).getVol(), 6);
            double depthPrice = MathHelper.round(buyDepths.get(i).getPrice(), 6);

            if (depthPrice > maxPrice2) {
                maxPrice2 = depthPrice;
            }

            if ((depthPrice < minPrice2) || (minPrice2 == 0)) {
                minPrice2 = depthPrice;
            }

            maxAmount2 += (depthAmount);

            values2.add(new Entry((float) depthPrice, (float) maxAmount2));
        }

        while (values2.size() < 2) {
            values2.add(new Entry((float) maxPrice2, (float) maxAmount2));
        }

        // Both charts use the larger total so their heights are comparable; with the examples
        // above the scale tops out at 6.
        double maxVolume = Math.max(maxAmount1, maxAmount2);

        // English symbols force a dot as the decimal separator; there is no grouping, and up to 11
        // fraction digits are kept.
        DecimalFormat format = new DecimalFormat("###################.###########", new DecimalFormatSymbols(Locale.ENGLISH));
        if (isBuy) {
            textMin.setText(format.format(minPrice));
            textMax.setText(format.format(maxPrice));
            // From here on values2 holds the sellDepths curve, and that is what both branches
            // below load into the chart.
            values2 = values1;
        } else {
            textMin.setText(format.format(minPrice2));
            textMax.setText(format.format(maxPrice2));
        }

        // Reusing the existing data set keeps the chart's styling; only the values, axis ranges
        // and formatter are refreshed, and both notify calls then make the chart recompute from
        // the new entries.
        if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
            ((LineDataSet) chart.getData().getDataSetByIndex(0)).setValues(values2);

            XAxis xAxis = chart.getXAxis();
            YAxis yAxisLeft = chart.getAxisLeft();
            YAxis yAxisRight = chart.getAxisRight();

            yAxisLeft.setAxisMaximum((float) maxVolume);
            yAxisLeft.setAxisMinimum(0.0f);
            // The contract formatter is applied after the stock one, so when both lookups succeed
            // the contract's volume precision wins; when neither succeeds the previous formatter
            // stays.
            if (!TextUtils.isEmpty(stockId)) {
                Stock tempStock = SwapLogicGlobal.findStockBySymbol(stockId);
                if (tempStock != null) {
                    yAxisLeft.setValueFormatter(new DefaultAxisValueFormatter(tempStock.getVolScale()));
                }
            }

            if (contractId > 0) {
                Contract tmpContract = SwapLogicGlobal.findContract(contractId);
                if (tmpContract != null) {
                    yAxisLeft.setValueFormatter(new DefaultAxisValueFormatter(tmpContract.getVolPrecision()));
                }
            }


            yAxisRight.setAxisMaximum((float) maxVolume);
            yAxisRight.setAxisMinimum(0.0f);

            // The isBuy chart pads its upper price bound by 5% of its range and hides its right
            // axis; e.g. min 10 and max 12 give 10 to 12.1. The other chart pads its lower bound
            // and hides its left axis, so 7 to 9 becomes 6.9 to 9.
            if (isBuy) {
                xAxis.setAxisMaximum((float) (maxPrice + (maxPrice - minPrice) * 0.05));
                xAxis.setAxisMinimum((float) minPrice);
                chart.getAxisRight().setEnabled(false);
            } else {
                xAxis.setAxisMaximum((float) maxPrice2);
                xAxis.setAxisMinimum((float) (minPrice2 - (maxPrice2 - minPrice2) * 0.05));
                chart.getAxisLeft().setEnabled(false);
            }

            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {
            // Reached only on the first bind of a chart that has no data yet; later binds take the
            // branch above and only swap values.
            LineDataSet set1 = new LineDataSet(values2, "");

            set1.setValueFormatter(new StackedValueFormatter(false, "", 6));

            set1.setDrawValues(false);
            set1.disableDashedLine();
            set1.setColor(color);
            set1.setLineWidth(1.0f);
            set1.setDrawCircles(false);
            set1.setDrawCircleHole(false);
            set1.setHighlightEnabled(false);
            set1.setDrawFilled(true);

            // Below SDK 18 the fill uses black instead of the series color.
            if (Utils.getSDKInt() >= 18) {
                set1.setFillColor(color);
            } else {
                set1.setFillColor(Color.BLACK);
            }

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            LineData data = new LineData(dataSets);
            chart.setData(data);

            XAxis xAxis = chart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawGridLines(false);
            xAxis.setDrawLabels(false);
            xAxis.setAxisLineWidth(0.5f);
            xAxis.setAxisLineColor(ContextCompat.getColor(context, R.color.depthChartLine));

            YAxis yAxisLeft = chart.getAxisLeft();
            yAxisLeft.removeAllLimitLines();
            // Passing true forces exactly 5 labels spread evenly from 0 to maxVolume.
            yAxisLeft.setLabelCount(5, true);
            yAxisLeft.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
            yAxisLeft.setYOffset(-5.0f);
            if (!TextUtils.isEmpty(stockId)) {
                Stock tempStock = SwapLogicGlobal.findStockBySymbol(stockId);
                if (tempStock != null) {
                    yAxisLeft.setValueFormatter(new DefaultAxisValueFormatter(tempStock.getVolScale()));
                }
            }

            if (contractId > 0) {
                Contract tmpContract = SwapLogicGlobal.findContract(contractId);
                if (tmpContract != null) {
                    yAxisLeft.setValueFormatter(new DefaultAxisValueFormatter(tmpContract.getVolPrecision()));
                }
            }


            yAxisLeft.setAxisMaximum((float) maxVolume);
            yAxisLeft.setAxisMinimum(0.0f);
            yAxisLeft.setDrawZeroLine(false);
            yAxisLeft.setDrawGridLines(false);
            yAxisLeft.setDrawAxisLine(false);

            yAxisLeft.setAxisLineWidth(0.5f);
            yAxisLeft.setAxisLineColor(ContextCompat.getColor(context, R.color.depthChartLine));
            yAxisLeft.setTextColor(ContextCompat.getColor(context, R.color.grayText));

            YAxis yAxisRight = chart.getAxisRight();
            yAxisRight.removeAllLimitLines();
            yAxisRight.setDrawLabels(false);
            yAxisRight.setAxisMaximum((float) maxVolume);
            yAxisRight.setAxisMinimum(0.0f);
            yAxisRight.setDrawZeroLine(false);
            yAxisRight.setDrawGridLines(false);
            yAxisRight.setDrawAxisLine(false);

            yAxisRight.setAxisLineWidth(0.5f);
            yAxisRight.setAxisLineColor(ContextCompat.getColor(context, R.color.depthChartLine));
            yAxisRight.setTextColor(ContextCompat.getColor(context, R.color.grayText));

            if (isBuy) {
                xAxis.setAxisMaximum((float) (maxPrice + (maxPrice - minPrice) * 0.05));
                xAxis.setAxisMinimum((float) minPrice);

                chart.getAxisRight().setEnabled(false);
            } else {
                xAxis.setAxisMaximum((float) maxPrice2);
                xAxis.setAxisMinimum((float) (minPrice2 - (maxPrice2 - minPrice2) * 0.05));

                chart.getAxisLeft().setEnabled(false);
            }
        }
    }

    /**
     * The whole view is a single row holding both charts.
     */
    @Override
    public int getItemCount() {
        return 1;
    }

    public static class DepthChartViewHolder extends RecyclerView.ViewHolder {
        LineChart buyChart;
        LineChart sellChart;

        TextView bidMin;
        TextView bidMax;

        TextView askMin;
        TextView askMax;

        /**
         * Both charts are made non-interactive once here, with the grid background, description
         * and markers off; animateX(2500) runs when the holder is created, not on each bind.
         */
        public DepthChartViewHolder(View itemView, Context context) {
            super(itemView);

            buyChart = itemView.findViewById(R.id.chart_buy);
            buyChart.setDrawGridBackground(false);

            buyChart.getDescription().setEnabled(false);
            buyChart.setTouchEnabled(false);
            buyChart.setDragEnabled(false);
            buyChart.setScaleEnabled(false);
            buyChart.setPinchZoom(false);
            buyChart.setDrawMarkers(false);

            buyChart.animateX(2500);

            Legend legendBuy = buyChart.getLegend();
            legendBuy.setForm(Legend.LegendForm.LINE);

            sellChart = itemView.findViewById(R.id.chart_sell);
            sellChart.setDrawGridBackground(false);

            sellChart.getDescription().setEnabled(false);
            sellChart.setTouchEnabled(false);
            sellChart.setDragEnabled(false);
            sellChart.setScaleEnabled(false);
            sellChart.setPinchZoom(false);
            sellChart.setDrawMarkers(false);

            sellChart.animateX(2500);

            Legend legendSell = sellChart.getLegend();
            legendSell.setForm(Legend.LegendForm.LINE);

            bidMin = itemView.findViewById(R.id.tv_bid_min);
            bidMax = itemView.findViewById(R.id.tv_bid_max);

            askMin = itemView.findViewById(R.id.tv_ask_min);
            askMax = itemView.findViewById(R.id.tv_ask_max);
        }
    }
}
