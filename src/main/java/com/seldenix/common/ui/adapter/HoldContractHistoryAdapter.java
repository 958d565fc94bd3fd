/*
 * Shows a list of past contract positions in a RecyclerView, one row per position, with no click
 * actions. Each bind looks up the contract by id through SwapLogicGlobal and clears the row if it
 * is missing. Otherwise it fills side, margin mode, open and close average prices, realised
 * profit, earnings, closed volume and margin, all scaled to the contract's decimals. The tag price
 * is the one live value: it comes from the ticker's current fair price, or "0" when no ticker is
 * found.
 */
package com.seldenix.common.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seldenix.common.R;
import com.seldenix.common.model.Contract;
import com.seldenix.common.model.ContractPosition;
import com.seldenix.common.model.ContractTicker;
import com.seldenix.common.uilogic.SwapLogicGlobal;
import com.seldenix.common.utils.MathHelper;
import com.seldenix.common.utils.NumberUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class HoldContractHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is replaced by reference in setPositions and read by index during binding.
     */
    private List<ContractPosition> positions = new ArrayList<>();

    private Context context;

    public HoldContractHistoryAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list is ignored so the adapter keeps its previous data. The list is not copied, and
     * no change notification is sent here.
     */
    public void setPositions(List<ContractPosition> positions) {
        if (positions == null) {
            return;
        }
        this.positions = positions;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_hold_contract_history, viewGroup, false);
        return new HoldContractHistoryHolder(view, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        final HoldContractHistoryHolder holdContractHolder = (HoldContractHistoryHolder) viewHolder;

        // Without the contract, the recycled holder's previous values are cleared.
        final Contract contract = SwapLogicGlobal.findContract(positions.get(index).getContract_id());
        if (contract == null) {
            holdContractHolder.typeText.setText("");
            holdContractHolder.typeText.setBackgroundResource(0);
            holdContractHolder.openTypeText.setText("");
            holdContractHolder.contractNameText.setText("");
            holdContractHolder.openPriceText.setText("");
            holdContractHolder.gainsText.setText("");
            holdContractHolder.gainsBalanceText.setText("");
            holdContractHolder.liquidatedAmountText.setText("");
            holdContractHolder.tagPriceText.setText("");
            holdContractHolder.forcedClosePriceText.setText("");
            holdContractHolder.marginsText.setText("");
            return;
        }
        // Every numeric field is formatted with this one formatter after MathHelper.toDecimal has
        // scaled it to the contract's price or value decimals. Only the closed volume uses the
        // precision-based volFormat.
        DecimalFormat numberFormat = NumberUtil.createFormat(-1);
        NumberUtil.createFormat(contract.getPriceDecimals());
        NumberUtil.createFormat(contract.getValueDecimals());
        DecimalFormat volFormat = NumberUtil.createFormat(contract.getVolPrecision());
        ContractTicker ticker = SwapLogicGlobal.findContractTicker(positions.get(index).getContract_id());

        int positionType = positions.get(index).getPositionType();
        // Types other than long or short leave the recycled holder's previous side label, colour
        // and background.
        if (positionType == ContractPosition.POSITION_TYPE_LONG) {
            holdContractHolder.typeText.setText(R.string.str_buy_open);
            holdContractHolder.typeText.setTextColor(context.getResources().getColor(R.color.colorGreen));
            holdContractHolder.typeText.setBackgroundResource(R.drawable.border_green);
        } else if (positionType == ContractPosition.POSITION_TYPE_SHORT) {
            holdContractHolder.typeText.setText(R.string.str_sell_open);
            holdContractHolder.typeText.setTextColor(context.getResources().getColor(R.color.colorRed));
            holdContractHolder.typeText.setBackgroundResource(R.drawable.border_red);
        }

        int openType = positions.get(index).getOpenType();
        // As in the open-position list, values other than 1 and 2 keep the old text.
        if(openType==1){
            holdContractHolder.openTypeText.setText(R.string.str_gradually_position);
        }else if(openType==2){
            holdContractHolder.openTypeText.setText(R.string.str_full_position);
        }

        holdContractHolder.contractNameText.setText(contract.getName());

        double openPriceValue = MathHelper.toDecimal(positions.get(index).getHoldAvgPrice(), contract.getPriceDecimals());
        String openPriceText = numberFormat.format(openPriceValue);
        holdContractHolder.openPriceText.setText(openPriceText + contract.getQuoteCoin());

        // Realised profit decides the colour, green for zero or more and red below zero, and is
        // shown without a coin suffix. Earnings get the settle coin appended.
        double realisedProfitDouble = MathHelper.toDouble(positions.get(index).getRealisedProfit());

        double holdEarnings = MathHelper.toDouble(positions.get(index).getEarnings());

        holdContractHolder.gainsText.setText(numberFormat.format(MathHelper.toDecimal(realisedProfitDouble, contract.getValueDecimals())));
        holdContractHolder.gainsText.setTextColor(realisedProfitDouble >= 0 ? context.getResources().getColor(R.color.colorGreen) : context.getResources().getColor(R.color.colorRed));
        holdContractHolder.gainsBalanceText.setText(numberFormat.format(MathHelper.toDecimal(holdEarnings, contract.getValueDecimals())) + contract.getSettleCoin());

        double closeVolDouble = MathHelper.toDouble(positions.get(index).getCloseVol());
        // The closed volume is shown in the layout's liquidated-amount field.
        holdContractHolder.liquidatedAmountText.setText(volFormat.format(closeVolDouble) + context.getString(R.string.str_contracts_unit));

        String triggerPriceText = "0";
        // The ticker is optional here; without one the tag price shows "0" plus the quote coin.
        if (ticker != null) {
            triggerPriceText = numberFormat.format(MathHelper.toDecimal(ticker.getFairPrice(), contract.getPriceDecimals()));
        }
        holdContractHolder.tagPriceText.setText(triggerPriceText + contract.getQuoteCoin());

        // The close average price is shown in the field whose id names the forced close price.
        double closePriceValue = MathHelper.toDecimal(positions.get(index).getCloseAvgPrice(), contract.getPriceDecimals());
        String closePriceText = numberFormat.format(closePriceValue) + contract.getQuoteCoin();
        holdContractHolder.forcedClosePriceText.setText(closePriceText);

        String margins = positions.get(index).getInitialMargin();
        double marginsDouble = MathHelper.toDecimal(margins, contract.getValueDecimals());
        holdContractHolder.marginsText.setText(numberFormat.format(marginsDouble) + contract.getSettleCoin());

    }

    public ContractPosition getPosition(int position) {
        // Indexes the list directly, with no bounds check.
        return positions.get(position);
    }

    @Override
    public long getItemId(int index) {
        // Row positions serve as ids, so they change whenever the list changes.
        return index;
    }

    @Override
    public int getItemCount() {
        return positions.size();
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }


    public static class HoldContractHistoryHolder extends RecyclerView.ViewHolder {

        TextView typeText;
        TextView contractNameText;
        TextView openTypeText;

        TextView openPriceText;
        TextView gainsText;
        TextView gainsBalanceText;
        TextView liquidatedAmountText;
        TextView tagPriceText;
        TextView forcedClosePriceText;
        TextView marginsText;

        public HoldContractHistoryHolder(View view, int i) {
            super(view);
            typeText = view.findViewById(R.id.tv_type);
            contractNameText = view.findViewById(R.id.tv_contract_name);
            openTypeText = view.findViewById(R.id.tv_open_type);

            openPriceText = view.findViewById(R.id.tv_open_price_value);
            gainsText = view.findViewById(R.id.tv_gains_value);
            gainsBalanceText = view.findViewById(R.id.tv_gains_balance_value);
            liquidatedAmountText = view.findViewById(R.id.tv_amount_liquidated_value);
            tagPriceText = view.findViewById(R.id.tv_tag_price_value);
            forcedClosePriceText = view.findViewById(R.id.tv_forced_close_price_value);
            marginsText = view.findViewById(R.id.tv_margins_value);
        }
    }
}
