/*
 * Renders one side of an order book as rows, each with a price coloured green for buys or red for
 * sells, a volume, and a progress bar scaled against the largest visible volume. updateDepths
 * sorts incoming levels by descending price, merges levels with the same scaled price, trims or
 * pads them to the display size, recomputes the maximum volume, then stores the side and scales
 * that binding uses. A row tap reports the level together with the volume accumulated from the
 * best price to that row.
 */
package com.mellenia.oem.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellenia.oem.R;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.seldenix.common.model.DepthData;
import com.seldenix.common.model.Stock;
import com.seldenix.common.utils.MathHelper;
import com.seldenix.common.utils.NumberUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class BuySellAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<DepthData> depths = new ArrayList<>();
    private OnBuySellClickedListener listener;
    // 1 = buy side, 2 = sell side
    private int side = 1;
    private int priceScale = 8;
    private int volumeScale = 2;
    /**
     * Largest volume among the displayed rows, recomputed by updateDepths and used as the
     * full-scale reference for the bars.
     */
    private double maxVolume = 0;
    /**
     * Upper bound on the rows reported by getItemCount, taken from displaySize.
     */
    private int depthLimit = 6;
    /**
     * Price formatter built by applyFormat; it stays null until updateDepths has run, so binding
     * depends on an update first.
     */
    private DecimalFormat numberFormat;

    public BuySellAdapter(Context context, OnBuySellClickedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Picks a pattern with exactly scale fraction digits for scales 1 to 9; any other value,
     * including 0 or negatives, gets ten. English symbols keep '.' as the decimal separator
     * whatever the device locale, and '##0' keeps at least one integer digit, so 0.5 at scale 2
     * prints as 0.50.
     */
    private void applyFormat(int scale) {
        switch (scale) {
            case 1:
                numberFormat = new DecimalFormat("##0.0", new DecimalFormatSymbols(Locale.ENGLISH));
                break;

            case 2:
                numberFormat = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.ENGLISH));
                break;

            case 3:
                numberFormat = new DecimalFormat("##0.000", new DecimalFormatSymbols(Locale.ENGLISH));
                break;

            case 4:
                numberFormat = new DecimalFormat("##0.0000", new DecimalFormatSymbols(Locale.ENGLISH));
                break;

            case 5:
                numberFormat = new DecimalFormat("##0.00000", new DecimalFormatSymbols(Locale.ENGLISH));
                break;

            case 6:
                numberFormat = new DecimalFormat("##0.000000", new DecimalFormatSymbols(Locale.ENGLISH));
                break;

            case 7:
                numberFormat = new DecimalFormat("##0.0000000", new DecimalFormatSymbols(Locale.ENGLISH));
                break;

            case 8:
                numberFormat = new DecimalFormat("##0.00000000", new DecimalFormatSymbols(Locale.ENGLISH));
                break;

            case 9:
                numberFormat = new DecimalFormat("##0.000000000", new DecimalFormatSymbols(Locale.ENGLISH));
                break;

            default:
                numberFormat = new DecimalFormat("##0.0000000000", new DecimalFormatSymbols(Locale.ENGLISH));
                break;
        }
    }

    /**
     * Sorts the given list in place, so the caller's list is reordered. Prices are rounded to ten
     * places before comparing, so the highest price comes first and levels equal at that precision
     * compare as equal.
     */
    public void sortByPrice(List<DepthData> data) {
        // sort descend
        Collections.sort(data, new Comparator<DepthData>() {
            @Override
            public int compare(DepthData o1, DepthData o2) {
                if ((MathHelper.round(o1.getPrice(), 10)) > (MathHelper.round(o2.getPrice(), 10))) {
                    return -1;
                } else if ((MathHelper.round(o1.getPrice(), 10)) < (MathHelper.round(o2.getPrice(), 10))) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        BuySellViewHolder avh = (BuySellViewHolder) viewHolder;
        // Rows with an empty volume or price, such as sell-side padding, are hidden rather than
        // drawn.
        if (TextUtils.isEmpty(depths.get(position).getVol()) || TextUtils.isEmpty(depths.get(position).getPrice())) {
            avh.root.setVisibility(View.GONE);
        } else {
            avh.root.setVisibility(View.VISIBLE);
            DecimalFormat format = NumberUtil.getDecimalFormat(volumeScale);
            double maxVolume = this.maxVolume;
            // Volume is rounded to the stock's volume scale and that value is both shown and used
            // for the bar length.
            double rate = MathHelper.round(depths.get(position).getVol(), this.volumeScale);
            double priceVal = MathHelper.round(depths.get(position).getPrice(), this.priceScale);
            avh.volumeView.setText(format.format(rate));
            avh.priceView.setText(numberFormat.format(priceVal));
            // The bar is inverted against the maximum: with maxVolume 10 and a volume of 4 the
            // progress is 100 - 40 = 60.
            avh.volumeBar.setProgress(100 - (int) (rate * 100 / maxVolume));
            int textColor = side == 1 ? context.getResources().getColor(R.color.colorGreen) : context.getResources().getColor(R.color.colorRed);
            avh.priceView.setTextColor(textColor);
            Drawable drawable = side == 1 ? context.getResources().getDrawable(R.drawable.buy_progress) : context.getResources().getDrawable(R.drawable.sell_progress);
            avh.volumeBar.setProgressDrawable(drawable);

            avh.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener == null) {
                        return;
                    }

                    // accumulated volume from the best price up to the clicked row
                    String selectVolume = "0";
                    // The list runs from high to low price, so buy levels are summed from the top
                    // down to the tapped row and sell levels from the tapped row to the bottom;
                    // for sell volumes 1, 2 and 3, a tap on the middle row reports 2 + 3 = 5.
                    if (side == 1) {
                        for (int i = 0; i <= position; i++) {
                            selectVolume = MathHelper.add(selectVolume, depths.get(i).getVol());
                        }

                        listener.onBuySellClicked(depths.get(position), selectVolume, side);

                    } else {
                        for (int i = position; i < depths.size(); i++) {
                            selectVolume = MathHelper.add(selectVolume, depths.get(i).getVol());
                        }

                        listener.onBuySellClicked(depths.get(position), selectVolume, side);
                    }
                }
            });
        }
    }

    /**
     * Takes levels for one side in any order and rebuilds the visible rows. When data is null the
     * rows and maxVolume stay as they were, but side, scales and limit are still updated and the
     * formatter rebuilt.
     */
    public void updateDepths(List<DepthData> data, int side, int priceScale, int displaySize, String stockCode) {
        if (data != null) {
            sortByPrice(data);
            // merge entries that share the same price at the given scale
            List<DepthData> dataResult = new ArrayList<>();
            // Because the list is already sorted, equal prices are adjacent, so comparing with the
            // last result row is enough; each group starts from a fresh DepthData, so volume sums
            // are written to copies, not to the caller's objects.
            for (int i = 0; i < data.size(); i++) {
                if (dataResult.size() > 0) {
                    if (dataResult.get(dataResult.size() - 1).getScaledPrice(priceScale) == data.get(i)
                            .getScaledPrice(priceScale)) {
                        String sumVol = MathHelper.add(dataResult.get(
                                        dataResult.size() - 1).getVol(),
                                data.get(i).getVol());
                        dataResult.get(dataResult.size() - 1).setVol(sumVol);
                    } else {
                        DepthData dd = new DepthData();
                        dd.setVol(data.get(i).getVol());
                        dd.setPrice(data.get(i).getPrice());
                        dataResult.add(dd);
                    }
                } else {
                    DepthData dd = new DepthData();
                    dd.setVol(data.get(i).getVol());
                    dd.setPrice(data.get(i).getPrice());
                    dataResult.add(dd);
                }
            }
            depths.clear();
            // Buy rows keep the first displaySize levels, the highest prices; sell rows keep the
            // last displaySize, the lowest prices. Any other side value leaves the list empty.
            if (side == 1) {
                if (dataResult.size() > displaySize) {
                    depths.addAll(dataResult.subList(0, displaySize));
                } else {
                    depths.addAll(dataResult);
                }
            } else if (side == 2) {
                if (dataResult.size() > displaySize) {
                    depths.addAll(dataResult.subList(dataResult.size() - displaySize, dataResult.size()));
                } else {
                    depths.addAll(dataResult);
                    // pad the top with empty rows so the sell side fills the display
                    int newSize = displaySize - dataResult.size();
                    for (int i = 0; i < newSize; i++) {
                        DepthData dummy = new DepthData();
                        dummy.setPrice("");
                        dummy.setVol("");
                        depths.add(0, dummy);
                    }
                }
            }
            // Empty padding volumes are skipped, and volumes are rounded to eight places here
            // rather than to the volume scale used when binding.
            maxVolume = 0;
            for (int i = 0; i < depths.size(); i++) {
                if (!TextUtils.isEmpty(depths.get(i).getVol()) &&
                        (MathHelper.round(depths.get(i).getVol(), 8) > maxVolume)) {
                    maxVolume = MathHelper.round(depths.get(i).getVol(), 8);
                }
            }
        }

        this.side = side;
        this.priceScale = priceScale;
        this.depthLimit = displaySize;
        // If the stock code is not found, the previous volume scale, initially 2, stays in use.
        Stock stock = LogicGlobal.getStockByCode(stockCode);
        if (stock != null) {
            this.volumeScale = stock.getVolScale();
        }

        applyFormat(this.priceScale);
    }

    @Override
    public int getItemCount() {
        // Caps the count at the last display size, even if depths holds more rows.
        return Math.min(depths.size(), depthLimit);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_buy_sell, parent, false);
        BuySellViewHolder vh = new BuySellViewHolder(view, viewType);
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        // A single row layout is used.
        return 0;
    }

    public interface OnBuySellClickedListener {
        void onBuySellClicked(DepthData data, String selectedVolume, int side);
    }

    /**
     * Holds the row's bar, volume and price views, looked up once per inflated item_buy_sell
     * layout.
     */
    public static class BuySellViewHolder extends RecyclerView.ViewHolder {
        View root;
        ProgressBar volumeBar;
        TextView volumeView;
        TextView priceView;

        public BuySellViewHolder(View view, int viewType) {
            super(view);

            root = view;
            volumeBar = view.findViewById(R.id.pb_volume);
            volumeView = view.findViewById(R.id.tv_volume);
            priceView = view.findViewById(R.id.tv_price);
        }
    }
}
