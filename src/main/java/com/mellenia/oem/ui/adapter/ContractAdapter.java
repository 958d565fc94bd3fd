/*
 * Binds a list of contract tickers to rows. Each row looks up its contract in LogicGlobal for
 * precision, block and quote coin, then shows the name, market type, volume, last price, its yuan
 * value and the change. setData replaces the list without a flash. updateData also marks one
 * position and colour, which bindings of that position then animate. Tapping a row opens the
 * ticker screen for that contract.
 */
package com.mellenia.oem.ui.adapter;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mellenia.oem.R;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.seldenix.common.model.Collect;
import com.seldenix.common.model.Contract;
import com.seldenix.common.model.ContractTicker;
import com.seldenix.common.ui.activity.ContractTickerOneActivity;
import com.seldenix.common.uilogic.LogicCollects;
import com.seldenix.common.utils.MathHelper;
import com.seldenix.common.utils.NumberUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the contract ticker lists of the market tab (USDT, coin-margined, simulation). Like
 * SpotAdapter it can flash one row green or red for a price move, and a tap on a row opens that
 * contract's ticker screen.
 */
public class ContractAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is held as given, not copied. Callers must call notifyDataSetChanged themselves
     * after the setters.
     */
    private List<ContractTicker> tickers = new ArrayList<>();
    private Context context;

    private int changeType = 0;// 0 - 不变色； 1 - 绿； 2 - 红
    /**
     * Used only while changeType is 1 or 2. setData leaves it as it is but turns the flash off.
     */
    private int highlightPosition = 0;

    public ContractAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * Resets changeType so that binding after a plain replacement does not flash any row.
     */
    public void setData(List<ContractTicker> tickers) {
        this.tickers = tickers;
        this.changeType = 0;
    }

    /**
     * The flash stays set until the next setData, so every rebinding of that position while the
     * values are unchanged flashes it again.
     */
    public void updateData(List<ContractTicker> tickers, int changeType, int position) {
        this.tickers = tickers;
        this.changeType = changeType;
        this.highlightPosition = position;
    }

    public void setTickers(List<ContractTicker> tickers) {
        setData(tickers);
    }

    public void setTickersWithHighlight(List<ContractTicker> tickers, int changeType, int position) {
        updateData(tickers, changeType, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_contract, parent, false);
        return new ContractViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ContractViewHolder viewHolder = (ContractViewHolder) holder;
        // Falls back to the application context when none was given.
        if (context == null) {
            context = LogicGlobal.appContext;
        }
        final ContractTicker ticker = tickers.get(position);
        Contract contract = LogicGlobal.getContractById(ticker.getContract_id());
        // A ticker whose contract is not known yet gets a name-only row. Its click listener is
        // removed so a recycled holder does not open the previous row's contract.
        if (contract == null) {
            viewHolder.tvContractName.setText(ticker.getSymbol());
            viewHolder.tvStockType.setText("");
            viewHolder.tvContractVol.setText("");
            viewHolder.tvContractCurrent.setText("");
            viewHolder.tvContractCurrentUsd.setText("");
            viewHolder.tvContractChg.setText("");
            viewHolder.rlContent.setOnClickListener(null);
            return;
        }
        // The background fades from the translucent green or red to transparent over 1000 ms.
        // ArgbEvaluator blends the colour channels rather than the raw integers.
        if (highlightPosition == position && (changeType == 1 || changeType == 2)) {
            int from = context.getResources().getColor(changeType == 1 ? R.color.colorGreenTrans : R.color.colorRedTrans);
            ValueAnimator colorAnim = ObjectAnimator.ofInt(viewHolder.rlContent,
                    "backgroundColor", from, context.getResources().getColor(R.color.transparent));
            colorAnim.setDuration(1000);
            colorAnim.setEvaluator(new ArgbEvaluator());
            colorAnim.start();
        }

        Collect collect = LogicCollects.getInstance().getCollect(ticker.getSymbol());
        // The marker is shown only when the symbol is in the user's collect list.
        viewHolder.ivCollect.setVisibility(collect == null ? View.GONE : View.VISIBLE);

        DecimalFormat volFormat = NumberUtil.getDecimalFormat(contract.getVolPrecision());
        DecimalFormat priceFormat = NumberUtil.getDecimalFormat(contract.getPriceDecimals());
        DecimalFormat percentFormat = NumberUtil.getDecimalFormat(2);

        // 合约名称: "BTCUSD [Perp]" is shown as "BTCUSD"
        String name = ticker.getSymbol();
        // Only text before the first '[' is kept, and trailing spaces are trimmed.
        if (name.contains("[")) {
            name = name.substring(0, name.indexOf("[")).trim();
        }
        viewHolder.tvContractName.setText(name);
        // Block 1 is labelled USDT, block 4 simulation, and blocks 2 and 3 inverse. Any other
        // block sets no label.
        if (contract.getBlock() == 1) {
            viewHolder.tvStockType.setText("USDT");
        } else if (contract.getBlock() == 4) {
            viewHolder.tvStockType.setText(R.string.str_simulation);
        } else if (contract.getBlock() == 3 || contract.getBlock() == 2) {
            viewHolder.tvStockType.setText(R.string.str_inverse);
        }

        // 成交量
        double totalVol = MathHelper.round(ticker.getTotalVolume(), contract.getVolPrecision());
        viewHolder.tvContractVol.setText(context.getString(R.string.str_vol) + " " + NumberUtil.formatAmount(context, volFormat, totalVol));

        // 涨跌幅
        double chg = Double.parseDouble(ticker.getRise_fall_rate()) * 100;
        chg = MathHelper.round(chg, 2);

        // 现价 and its CNY value
        double rate = MathHelper.round(LogicGlobal.globalData.getCoin_price_usd(contract.getQuoteCoin()), 6);
        double cnyRate = rate * LogicGlobal.primaryRate;
        double current = MathHelper.round(ticker.getLast_price(), contract.getPriceDecimals());
        double cny = MathHelper.round(MathHelper.multiply(current, cnyRate), 2);
        // Only USDT-quoted contracts get a "$" prefix. Other quote coins show the bare number.
        String currentUsd = (TextUtils.equals(contract.getQuoteCoin(), "USDT") ? "$" : "") + priceFormat.format(current);
        viewHolder.tvContractCurrent.setText(currentUsd);
        // A change of exactly 0 counts as a rise, so it is green with a "+" sign.
        viewHolder.tvContractCurrent.setTextColor(chg >= 0 ?
                context.getResources().getColor(R.color.colorGreen) : context.getResources().getColor(R.color.colorRed));
        viewHolder.tvContractCurrentUsd.setText("\uffe5" + percentFormat.format(cny));

        viewHolder.tvContractChg.setBackgroundResource(chg >= 0 ? R.drawable.bg_corner_green : R.drawable.bg_corner_red);
        viewHolder.tvContractChg.setText((chg >= 0 ? "+" : "") + percentFormat.format(chg) + "%");

        viewHolder.rlContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openContractTicker(ticker.getContract_id());
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list, which the setters accept, shows no rows.
        return tickers == null ? 0 : tickers.size();
    }

    private void openContractTicker(int contractId) {
        Intent intent = new Intent();
        // NEW_TASK is added because the context may be the application context, which cannot start
        // an activity without it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("contract_id", contractId);
        intent.setClass(context, ContractTickerOneActivity.class);
        context.startActivity(intent);
    }

    public static class ContractViewHolder extends RecyclerView.ViewHolder {

        /**
         * Each view is looked up once here, so binding avoids findViewById.
         */
        RelativeLayout rlContent;
        ImageView ivCollect;
        TextView tvContractName;
        TextView tvStockType;
        TextView tvContractVol;
        TextView tvContractCurrent;
        TextView tvContractCurrentUsd;
        TextView tvContractChg;

        public ContractViewHolder(View itemView) {
            super(itemView);
            rlContent = itemView.findViewById(R.id.rl_content);
            ivCollect = itemView.findViewById(R.id.iv_collect);
            tvContractName = itemView.findViewById(R.id.tv_contract_name);
            tvStockType = itemView.findViewById(R.id.tv_stock_type);
            tvContractVol = itemView.findViewById(R.id.tv_contract_vol);
            tvContractCurrent = itemView.findViewById(R.id.tv_contract_current);
            tvContractCurrentUsd = itemView.findViewById(R.id.tv_contract_current_usd);
            tvContractChg = itemView.findViewById(R.id.tv_contract_chg);
        }
    }
}
