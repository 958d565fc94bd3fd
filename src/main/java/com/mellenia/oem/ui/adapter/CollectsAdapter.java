/*
 * Fills a RecyclerView watch list in which each Collect appears as either a spot pair row or a
 * contract row, chosen by whether its name contains a slash. Each bind reads live tickers, stock
 * or contract settings and coin USD prices from LogicGlobal, so the adapter keeps only the list, a
 * context and the flash settings. A caller supplies the list through setCollects or
 * setCollectsWithState and must then notify the adapter itself. The flash arguments make one
 * position fade its background green or red when it is bound. Tapping a row, or its name, volume,
 * price or change text, opens the matching ticker screen.
 */
package com.mellenia.oem.ui.adapter;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mellenia.oem.R;
import com.mellenia.oem.ui.activity.SpotTickerOneActivity;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.seldenix.common.helper.LanguageHelper;
import com.seldenix.common.model.Collect;
import com.seldenix.common.model.Contract;
import com.seldenix.common.model.ContractTicker;
import com.seldenix.common.model.SpotTicker;
import com.seldenix.common.model.Stock;
import com.seldenix.common.ui.activity.ContractTickerOneActivity;
import com.seldenix.common.utils.DeviceUtil;
import com.seldenix.common.utils.MathHelper;
import com.seldenix.common.utils.NumberUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 自选列表Adapter
 */

public class CollectsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Watched entries in display order; either setter replaces this reference, and the adapter
     * never edits the list.
     */
    private List<Collect> collects = new ArrayList<>();
    /**
     * Used for resources, strings and starting screens; onBindViewHolder swaps in the application
     * context when this is null.
     */
    private Context context;
    /**
     * A value of 1 fades the flashed row from translucent green and 2 from translucent red; any
     * other value, including the default 0, binds without animation.
     */
    private int flashType = 0;
    /**
     * Adapter position that flashes on bind; it keeps its value until the next
     * setCollectsWithState call, so each rebind of that position in between replays the fade.
     */
    private int flashPosition = 0;

    public CollectsAdapter(Context context) {
        this.context = context;
    }
    /**
     * View type 0 is a spot row and 1 a contract row, decided by a slash in the name, e.g.
     * "BTC/USDT" gives 0; onBindViewHolder repeats the same test, so the two must stay in step or
     * the bind would use the null field group.
     */
    @Override
    public int getItemViewType(int position) {
        if (collects.get(position).getName().contains("/")) {
            return 0;
        } else {
            return 1;
        }
    }


    /**
     * Returns the entry at an adapter position; an out-of-range position throws from List.get.
     */
    public Collect getCollect(int position) {
        return collects.get(position);
    }

    /**
     * Binds one row from live lookups on its name; every holder is a SpotViewHolder whose fields
     * match its view type, so the cast holds and only one field group is non-null.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final SpotViewHolder itemHolder = (SpotViewHolder) holder;
        SpotTicker ticker = null;
        ContractTicker contractTicker = null;
        Contract contract = null;
        // Falls back to the application context; the screen launchers add FLAG_ACTIVITY_NEW_TASK
        // so they still work from it.
        if (context == null) {
            context = LogicGlobal.appContext;
        }
        if (collects.get(position).getName().contains("/")) {
            ticker = LogicGlobal.getSpotTicker(collects.get(position).getName());
            // With no spot ticker for the name, the row is cleared instead of bound.
            if (null == ticker) {
                clearRow(itemHolder);
                return;
            }
            // The flash plays only when this exact position is bound; ObjectAnimator calls
            // setBackgroundColor while ArgbEvaluator blends the two ARGB ints over one second,
            // ending transparent.
            if (flashPosition == position) {
                if (flashType == 1) {// 涨
                    ValueAnimator valueAnimator = ObjectAnimator.ofInt(itemHolder.contentLayout, "backgroundColor", context.getResources().getColor(R.color.colorGreenTrans), context.getResources().getColor(R.color.transparent));
                    valueAnimator.setDuration(1000);
                    valueAnimator.setEvaluator(new ArgbEvaluator());
                    valueAnimator.setRepeatCount(0);
                    valueAnimator.start();
                } else if (flashType == 2) {// 跌
                    ValueAnimator valueAnimator = ObjectAnimator.ofInt(itemHolder.contentLayout, "backgroundColor", context.getResources().getColor(R.color.colorRedTrans), context.getResources().getColor(R.color.transparent));
                    valueAnimator.setDuration(1000);
                    valueAnimator.setEvaluator(new ArgbEvaluator());
                    valueAnimator.setRepeatCount(0);
                    valueAnimator.start();
                }
            }
            // With no Stock for the code, prices and volumes are formatted with no decimals,
            // though they are still rounded to six places first.
            Stock stock = LogicGlobal.getStockByCode(ticker.getStockCode());
            DecimalFormat volFormat = null, priceFormat = null;
            if (stock == null) {
                volFormat = NumberUtil.getDecimalFormat(0);
                priceFormat = NumberUtil.getDecimalFormat(0);
            } else {
                volFormat = NumberUtil.getDecimalFormat(stock.getVolScale());
                priceFormat = NumberUtil.getDecimalFormat(stock.getPriceScale());
            }
            DecimalFormat percentFormat = NumberUtil.getDecimalFormat(2);
            // 币对名称
            String stockName = ticker.getStockCode().replace("/", " / ");
            SpannableStringBuilder style = new SpannableStringBuilder(stockName);
            // AbsoluteSizeSpan takes pixels here, so sizes are multiplied by the screen density;
            // at density 3, 18 becomes 54 px.
            float scale = DeviceUtil.INSTANCE.getDensity(context);
            int length = stockName.length();
            // The label splits six characters from the end: "BTC/USDT" becomes "BTC / USDT" (10
            // chars), so "BTC " is white at the larger size and "/ USDT" gets the smaller one,
            // which fits a four-letter quote code.
            style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.whiteText)), 0, length - 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置颜色
            style.setSpan(new AbsoluteSizeSpan((int) (18 * scale)), 0, length - 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字体大小
            style.setSpan(new AbsoluteSizeSpan((int) (14 * scale)), length - 6, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字体大小
            itemHolder.spotName.setText(style);
            // 成交量
            double totalVol = MathHelper.toDouble(ticker.getTotalVolume());
            // Rounds to the stock's volume scale, or six places without a stock, before
            // formatAmount renders it.
            totalVol = MathHelper.round(totalVol, (stock == null ? 6 : stock.getVolScale()));
            itemHolder.spotVol.setText(context.getString(R.string.str_vol) + " " + NumberUtil.formatAmount(context, volFormat, totalVol));
            // 涨跌幅
            double chg = Double.parseDouble(ticker.getRise_fall_rate()) * 100;
            chg = MathHelper.round(chg, 2);
            // 现价
            double current = MathHelper.round(ticker.getLast_price(), (stock == null ? 6 : stock.getPriceScale()));
            // 基准货币汇率、报价货币汇率
            String[] codes = ticker.getStockCode().split("/");
            // The pair splits at the slash into base (index 0) and quote (index 1); each coin's
            // USD price is rounded to six places, and multiplying it by LogicGlobal.primaryRate
            // gives the ￥ figure.
            double baseRate = MathHelper.toDouble(LogicGlobal.globalData.getCoin_price_usd(codes[0]));
            baseRate = MathHelper.round(baseRate, 6);
            double cnyBaseRate = baseRate * LogicGlobal.primaryRate;
            double priceRate = MathHelper.toDouble(LogicGlobal.globalData.getCoin_price_usd(codes[1]));
            priceRate = MathHelper.round(priceRate, 6);
            double cnyPriceRate = priceRate * LogicGlobal.primaryRate;
            double usd = 0.0d;
            double cny = 0.0d;
            // When the quote coin has a USD price, the fiat value is price times that rate, e.g.
            // 30000 at a rate of 1 gives $30000; when that rate is zero, the base coin's own USD
            // price is shown instead.
            if (priceRate != 0) {
                // 现价USD（报价货币为USD）
                usd = MathHelper.multiply(priceRate, current);
                // 现价CNY（报价货币为USD）
                cny = MathHelper.multiply(cnyPriceRate, current);
            } else {
                // 现价USD（基准货币为USD）
                usd = baseRate;
                // 现价CNY（基准货币为USD）
                cny = cnyBaseRate;
            }
            // Both fiat values are rounded to two places and printed with the two-decimal format.
            usd = MathHelper.round(usd, 2);
            cny = MathHelper.round(cny, 2);
            String currentUsd = "$" + percentFormat.format(usd);
            String currentCny = "￥" + percentFormat.format(cny);
            // 现价
            itemHolder.spotCurrent.setText(priceFormat.format(current));
            // The price color follows the sign of the change rate rather than flashType, so it can
            // differ from the flash color.
            itemHolder.spotCurrent.setTextColor(chg >= 0 ? context.getResources().getColor(R.color.colorGreen) : context.getResources().getColor(R.color.colorRed));
            // 法币价格
            itemHolder.spotCurrentUsd.setText(LanguageHelper.INSTANCE.isChinese(context) ? (currentCny) : (currentUsd));
            // 涨跌幅
            itemHolder.spotChg.setBackgroundResource(chg >= 0 ? R.drawable.bg_corner_green : R.drawable.bg_corner_red);
            itemHolder.spotChg.setText(chg >= 0 ? "+" + percentFormat.format(chg) + "%" : percentFormat.format(chg) + "%");
            // A final copy is needed because ticker is assigned twice, and an anonymous listener
            // can only capture an effectively final local; all six views open the same spot
            // screen.
            SpotTicker finalTicker = ticker;
            itemHolder.spotName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startSpotTicker(finalTicker.getStockCode());
                }
            });
            itemHolder.spotVol.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startSpotTicker(finalTicker.getStockCode());
                }
            });
            itemHolder.spotCurrent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startSpotTicker(finalTicker.getStockCode());
                }
            });
            itemHolder.spotCurrentUsd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startSpotTicker(finalTicker.getStockCode());
                }
            });
            itemHolder.spotChg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startSpotTicker(finalTicker.getStockCode());
                }
            });
            itemHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startSpotTicker(finalTicker.getStockCode());
                }
            });
        } else {
            // Contract rows resolve the name to a ticker, then the ticker's contract id to a
            // Contract; if either lookup is missing, the row is cleared.
            contractTicker = LogicGlobal.getContractTickerBySymbol(collects.get(position).getName());
            // With no ticker or contract, the row is cleared instead of bound.
            if (null == contractTicker) {
                clearRow(itemHolder);
                return;
            }
            contract = LogicGlobal.getContractById(contractTicker.getContract_id());
            if (null == contract) {
                clearRow(itemHolder);
                return;
            }
            if (flashPosition == position) {
                if (flashType == 1) {// 涨
                    ValueAnimator valueAnimator = ObjectAnimator.ofInt(itemHolder.contentLayout, "backgroundColor", context.getResources().getColor(R.color.colorGreenTrans), context.getResources().getColor(R.color.transparent));
                    valueAnimator.setDuration(1000);
                    valueAnimator.setEvaluator(new ArgbEvaluator());
                    valueAnimator.setRepeatCount(0);
                    valueAnimator.start();
                } else if (flashType == 2) {// 跌
                    ValueAnimator valueAnimator = ObjectAnimator.ofInt(itemHolder.contentLayout, "backgroundColor", context.getResources().getColor(R.color.colorRedTrans), context.getResources().getColor(R.color.transparent));
                    valueAnimator.setDuration(1000);
                    valueAnimator.setEvaluator(new ArgbEvaluator());
                    valueAnimator.setRepeatCount(0);
                    valueAnimator.start();
                }
            }
            // Decimals come straight from the contract with no fallback, since a missing contract
            // has already returned.
            DecimalFormat volFormat = NumberUtil.getDecimalFormat(contract.getVolPrecision());
            DecimalFormat priceFormat = NumberUtil.getDecimalFormat(contract.getPriceDecimals());
            DecimalFormat percentFormat = NumberUtil.getDecimalFormat(2);
            // 币对名称
            String stockName = contractTicker.getSymbol();
            // Drops a bracketed suffix from the symbol, e.g. "BTCUSDT [PERP]" keeps "BTCUSDT"; the
            // second check catches a bracket with no space before it.
            if (stockName.contains(" [")) {
                int cutoff = stockName.indexOf(" [");
                stockName = stockName.substring(0, cutoff);
            }
            if (stockName.contains("[")) {
                int cutoff = stockName.indexOf("[");
                stockName = stockName.substring(0, cutoff);
                stockName.trim();
            }
            itemHolder.contractName.setText(stockName);
            itemHolder.stockType.setVisibility(View.VISIBLE);
            // Block 1 is labeled USDT, 4 simulation, and 2 or 3 inverse; any other block sets no
            // label text here.
            if (contract.getBlock() == 1) {
                itemHolder.stockType.setText("USDT");
            } else if (contract.getBlock() == 4) {
                itemHolder.stockType.setText(R.string.str_simulation);
            } else if (contract.getBlock() == 3 || contract.getBlock() == 2) {
                itemHolder.stockType.setText(R.string.str_inverse);
            }
            // 成交量
            double totalVol = MathHelper.toDouble(contractTicker.getTotalVolume());
            totalVol = MathHelper.round(totalVol, contract.getVolPrecision());
            itemHolder.contractVol.setText(context.getString(R.string.str_vol) + " " + NumberUtil.formatAmount(context, volFormat, totalVol));
            // 涨跌幅
            double chg = Double.parseDouble(contractTicker.getRise_fall_rate()) * 100;
            chg = MathHelper.round(chg, 2);
            // 现价
            double rate = MathHelper.toDouble(LogicGlobal.globalData.getCoin_price_usd(contract.getQuoteCoin()));
            rate = MathHelper.round(rate, 6);
            double cnyRate = rate * LogicGlobal.primaryRate;
            double current = MathHelper.round(contractTicker.getLast_price(), contract.getPriceDecimals());
            double cny = MathHelper.multiply(current, cnyRate);
            cny = MathHelper.round(cny, 2);
            // The price text gets a dollar sign only for USDT-quoted contracts and uses the
            // contract's price decimals, unlike the two-decimal ￥ line.
            String currentUsd = "" + (TextUtils.equals(contract.getQuoteCoin(), "USDT") ? "$" : "") + priceFormat.format(current);
            String currentCny = "￥" + percentFormat.format(cny);
            // 现价
            itemHolder.contractCurrent.setText(currentUsd);
            itemHolder.contractCurrent.setTextColor(chg >= 0 ? context.getResources().getColor(R.color.colorGreen) : context.getResources().getColor(R.color.colorRed));
            // 法币价格
            itemHolder.contractCurrentUsd.setText(currentCny);
            // 涨跌幅
            itemHolder.contractChg.setBackgroundResource(chg >= 0 ? R.drawable.bg_corner_green : R.drawable.bg_corner_red);
            itemHolder.contractChg.setText(chg >= 0 ? "+" + percentFormat.format(chg) + "%" : percentFormat.format(chg) + "%");
            // Captured for the listeners for the same reason as finalTicker; any of the six views
            // opens the contract screen by contract id.
            ContractTicker finalContractTicker = contractTicker;
            itemHolder.contractName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startContractTicker(finalContractTicker.getContract_id());
                }
            });
            itemHolder.contractVol.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startContractTicker(finalContractTicker.getContract_id());
                }
            });
            itemHolder.contractCurrent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startContractTicker(finalContractTicker.getContract_id());
                }
            });
            itemHolder.contractCurrentUsd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startContractTicker(finalContractTicker.getContract_id());
                }
            });
            itemHolder.contractChg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startContractTicker(finalContractTicker.getContract_id());
                }
            });
            itemHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startContractTicker(finalContractTicker.getContract_id());
                }
            });
        }
    }

    /**
     * Swaps the list without notifying, so the caller must call a notify method for RecyclerView
     * to rebind; flash settings from earlier calls stay in force.
     */
    public void setCollects(List<Collect> collects) {
        this.collects = collects;
    }

    /**
     * Swaps the list and sets which position flashes, and in which color, on its next bind; the
     * caller still has to notify the adapter.
     */
    public void setCollectsWithState(List<Collect> collects, int flashType, int flashPosition) {
        this.collects = collects;
        this.flashType = flashType;
        this.flashPosition = flashPosition;
    }

    @Override
    public int getItemCount() {
        return collects.size();
    }

    /**
     * Blanks every text view and drops every click listener so a recycled row shows no stale
     * values and opens nothing; the null checks cover the field group its view type never looked
     * up. Background and text colors are left as they were.
     */
    private void clearRow(SpotViewHolder holder) {
        TextView[] views = {holder.spotName, holder.spotVol, holder.spotCurrent, holder.spotCurrentUsd, holder.spotChg,
                holder.contractName, holder.stockType, holder.contractVol, holder.contractCurrent, holder.contractCurrentUsd, holder.contractChg};
        for (TextView view : views) {
            if (view != null) {
                view.setText("");
                view.setOnClickListener(null);
            }
        }
        if (holder.contentLayout != null) {
            holder.contentLayout.setOnClickListener(null);
        }
    }

    /**
     * Opens the spot screen with the pair code under "stock_code"; FLAG_ACTIVITY_NEW_TASK lets
     * this start from a non-Activity context.
     */
    private void startSpotTicker(String stockCode) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("stock_code", stockCode);
        intent.setClass(context, SpotTickerOneActivity.class);
        context.startActivity(intent);
    }

    /**
     * Works like startSpotTicker but passes the contract id as an int under "contract_id".
     */
    private void startContractTicker(int contractId) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("contract_id", contractId);
        intent.setClass(context, ContractTickerOneActivity.class);
        context.startActivity(intent);
    }

    /**
     * Inflates item_spot for type 0 and item_contract for type 1, without attaching to the parent
     * so RecyclerView can add the view itself.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = null;
        if (viewType == 0) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_spot, viewGroup, false);
        } else if (viewType == 1) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_contract, viewGroup, false);
        }
        return new SpotViewHolder(view, viewType);
    }

    /**
     * The id is the position itself, so an entry's id changes when rows above it are added or
     * removed.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * One holder serves both row kinds: the constructor looks up only the field group for its view
     * type and leaves the other group null, while contentLayout and collectIcon are looked up for
     * both.
     */
    public static class SpotViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout contentLayout;
        ImageView collectIcon;
        TextView spotName;
        TextView spotVol;
        TextView spotCurrent;
        TextView spotCurrentUsd;
        TextView spotChg;
        TextView contractName;
        TextView stockType;
        TextView contractVol;
        TextView contractCurrent;
        TextView contractCurrentUsd;
        TextView contractChg;

        public SpotViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);
            contentLayout = itemView.findViewById(R.id.rl_content);
            collectIcon = itemView.findViewById(R.id.iv_collect);
            if (viewType == 0) {
                spotName = itemView.findViewById(R.id.tv_spot_name);// 币对名称
                spotVol = itemView.findViewById(R.id.tv_spot_vol); // 成交量
                spotCurrent = itemView.findViewById(R.id.tv_spot_current); // 现价
                spotCurrentUsd = itemView.findViewById(R.id.tv_spot_current_usd); // 现价USD
                spotChg = itemView.findViewById(R.id.tv_spot_chg); // 涨跌幅
            } else if (viewType == 1) {
                contractName = itemView.findViewById(R.id.tv_contract_name);
                stockType = itemView.findViewById(R.id.tv_stock_type);
                contractVol = itemView.findViewById(R.id.tv_contract_vol);
                contractCurrent = itemView.findViewById(R.id.tv_contract_current);
                contractCurrentUsd = itemView.findViewById(R.id.tv_contract_current_usd);
                contractChg = itemView.findViewById(R.id.tv_contract_chg);
            }
        }
    }
}
