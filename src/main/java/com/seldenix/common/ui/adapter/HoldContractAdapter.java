/*
 * Shows open contract positions in a RecyclerView and runs the actions each row offers. Binding
 * looks up the contract, its basic data and its ticker by contract id through SwapLogicGlobal. It
 * then formats price, PNL, volume and margin fields, picking current or fair figures from the PNL
 * calculation setting. Row buttons open an add-margin window, a share screen, or a close flow.
 * That flow confirms with a prompt and checks BTContract for pending orders on the closing side.
 * It then either lists those orders or submits a close order through ReqHelper. Every click
 * listener reads the shared positions list by row index when it fires, not when it is bound.
 */
package com.seldenix.common.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seldenix.common.R;
import com.seldenix.common.dialog.AddMarginWindow;
import com.seldenix.common.dialog.ClosePositionWindow;
import com.seldenix.common.dialog.CloseAllbyMarketPriceWindow;
import com.seldenix.common.dialog.PromptWindow;
import com.seldenix.common.helper.BTContract;
import com.seldenix.common.helper.ReqHelper;
import com.seldenix.common.model.Contract;
import com.seldenix.common.model.ContractBasic;
import com.seldenix.common.model.ContractOrder;
import com.seldenix.common.model.ContractPosition;
import com.seldenix.common.model.ContractTicker;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.ui.activity.PNLShareActivity;
import com.seldenix.common.uilogic.LogicContractSetting;
import com.seldenix.common.uilogic.SwapLogicGlobal;
import com.seldenix.common.utils.MathHelper;
import com.seldenix.common.utils.NumberUtil;
import com.seldenix.common.utils.ToastUtil;
import com.seldenix.common.utils.UtilSystem;
import com.seldenix.common.views.pswkeyboard.OnPasswordInputFinish;
import com.seldenix.common.views.pswkeyboard.widget.PopEnterPassword;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class HoldContractAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is held by reference and replaced by setPositions. Each click listener indexes into
     * it, so its contents at click time decide which position an action targets.
     */
    List<ContractPosition> positions = new ArrayList<>();

    Context context;

    public HoldContractAdapter(Context context) {
        this.context = context;
    }

    /**
     * Reads straight from the list with no bounds check, so an index outside the list throws.
     */
    public ContractPosition getPosition(int position) {
        return positions.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_hold_contract, viewGroup, false);
        // Holders are never reused across types, because getItemViewType always returns 0.
        return new HoldContractHolder(view, i);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        final HoldContractHolder holdContractHolder = (HoldContractHolder) viewHolder;
        // Any exception, such as a non-numeric ROE string, stops binding at that point and the
        // row's values and actions are cleared.
        try {
            // Rendering needs both the contract and its basic data; if either lookup fails,
            // nothing in the row is touched.
            final ContractBasic contractBasic = SwapLogicGlobal.findContractBasic(positions.get(index).getContract_id());
            final Contract contract = SwapLogicGlobal.findContract(positions.get(index).getContract_id());
            if (contract != null && contractBasic != null) {
                NumberUtil.createFormat(contract.getPriceDecimals());
                NumberUtil.createFormat(contract.getValueDecimals());
                DecimalFormat volFormat = NumberUtil.createFormat(contract.getVolPrecision());
                DecimalFormat roeFormat = NumberUtil.createFormat(-1);
                ContractTicker ticker = SwapLogicGlobal.findContractTicker(positions.get(index).getContract_id());

                // Without a ticker for the contract, the method returns before setting any view or
                // listener, even though no ticker value is read below.
                if (ticker == null) {
                    return;
                }

                ContractPosition position = positions.get(index);

                LogicContractSetting.getTriggerPriceType(context);
                // The PNL mode picks the source figures below: 0 uses the current ROE and
                // unrealized earnings, while 1 and any other value use the fair ones.
                int showPNLType = LogicContractSetting.getPnlCalculate(context);

                int positionType = positions.get(index).getPositionType();
                if (positionType == ContractPosition.POSITION_TYPE_LONG) {
                    holdContractHolder.typeText.setText(R.string.str_buy_open);
                    holdContractHolder.typeText.setTextColor(context.getResources().getColor(R.color.colorGreen));
                    holdContractHolder.typeText.setBackgroundResource(R.drawable.border_green);
                } else if (positionType == ContractPosition.POSITION_TYPE_SHORT) {
                    holdContractHolder.typeText.setText(R.string.str_sell_open);
                    holdContractHolder.typeText.setTextColor(context.getResources().getColor(R.color.colorRed));
                    holdContractHolder.typeText.setBackgroundResource(R.drawable.border_red);
                }

                int openType = position.getOpenType();
                // Open type 1 and 2 map to the two margin-mode labels; any other value leaves
                // whatever text the recycled holder already had.
                if(openType==1){
                    holdContractHolder.openTypeText.setText(R.string.str_gradually_position);
                }else if(openType==2){
                    holdContractHolder.openTypeText.setText(R.string.str_full_position);
                }

                holdContractHolder.contractNameText.setText(contract.getName());

                double holdAveragePrice = MathHelper.toDecimal(positions.get(index).getHoldAvgPrice(), contract.getPriceDecimals());

                double unrealizedPNLDouble = 0;
                double roe = 0;

                holdContractHolder.openPriceText.setText(roeFormat.format(holdAveragePrice) + contract.getQuoteCoin());
                if (showPNLType == 0) {
                    // The parsed raw ROE only decides the colour below, while the shown text is
                    // the ROE reduced to four decimals and multiplied by 100. A string of 0.0123
                    // becomes 1.23 before formatting and a %, and -0.05 turns the text red.
                    roe = Double.parseDouble(position.getCurrentRoe());
                    holdContractHolder.floatingGainsText.setText(roeFormat.format(100 * MathHelper.toDecimal(position.getCurrentRoe(), 4)) + "%");
                } else if (showPNLType == 1) {
                    roe = Double.parseDouble(position.getFairRoe());
                    holdContractHolder.floatingGainsText.setText(roeFormat.format(100 * MathHelper.toDecimal(position.getFairRoe(), 4)) + "%");
                } else {
                    roe = Double.parseDouble(position.getFairRoe());
                    holdContractHolder.floatingGainsText.setText(roeFormat.format(100 * MathHelper.toDecimal(position.getFairRoe(), 4)) + "%");
                }

                // Zero counts as a gain and is shown green.
                holdContractHolder.floatingGainsText.setTextColor(roe >= 0 ? context.getResources().getColor(R.color.colorGreen) : context.getResources().getColor(R.color.colorRed));

                if (showPNLType == 0) {
                    unrealizedPNLDouble = MathHelper.toDecimal(position.getCurrentUnEarnings(), contract.getValueDecimals());
                    holdContractHolder.floatingGainsBalanceText.setText(roeFormat.format(unrealizedPNLDouble) + contract.getSettleCoin());
                } else if (showPNLType == 1) {
                    unrealizedPNLDouble = MathHelper.toDecimal(position.getFairUnEarnings(), contract.getValueDecimals());
                    holdContractHolder.floatingGainsBalanceText.setText(roeFormat.format(unrealizedPNLDouble) + contract.getSettleCoin());
                } else {
                    unrealizedPNLDouble = MathHelper.toDecimal(position.getFairUnEarnings(), contract.getValueDecimals());
                    holdContractHolder.floatingGainsBalanceText.setText(roeFormat.format(unrealizedPNLDouble) + contract.getSettleCoin());
                }

                double holdVolDouble = MathHelper.toDouble(position.getHoldVol());
                // Holdings show only the held volume, while the next field adds the frozen volume
                // as well.
                holdContractHolder.holdingsText.setText(volFormat.format(holdVolDouble) + context.getString(R.string.str_contracts_unit));

                // The liquidatable amount is the hold volume combined with the freeze volume.
                // submitClosePosition uses the same total as the close order's size.
                double totalVol = MathHelper.totalVolume(positions.get(index).getHoldVol(), positions.get(index).getFreezeVol());
                holdContractHolder.liquidatableAmountText.setText(volFormat.format(totalVol) + context.getString(R.string.str_contracts_unit));

                double notionalValue = MathHelper.toDecimal(position.getNotionalValue(), contract.getValueDecimals());
                // The tag price field shows the position's notional value in the settle coin, not
                // a price.
                holdContractHolder.tagPriceText.setText(roeFormat.format(notionalValue) + contract.getSettleCoin());

                double initialMargin = MathHelper.toDecimal(positions.get(index).getInitialMargin(), contract.getValueDecimals());
                holdContractHolder.marginsText.setText(roeFormat.format(initialMargin) + contract.getSettleCoin());

                double leverage = MathHelper.toDecimal(position.getLeverage(), 2);
                holdContractHolder.leverageText.setText(roeFormat.format(leverage) + context.getString(R.string.str_bei));

                double holdEarnings = MathHelper.toDouble(positions.get(index).getEarnings());

                holdContractHolder.gainsBalanceText.setText(roeFormat.format(MathHelper.toDecimal(holdEarnings, contract.getValueDecimals())) + contract.getSettleCoin());

                String holdForceClosePriceStr = positions.get(index).getLiquidatePrice();
                double holdForceClosePriceDouble = MathHelper.toDecimal(holdForceClosePriceStr, contract.getPriceDecimals());

                holdContractHolder.forcedClosePriceText.setText(roeFormat.format(holdForceClosePriceDouble) + contract.getQuoteCoin());

                // Each listener captures the bind-time index and checks it against the current
                // list size, so a list that has shrunk since binding makes the click do nothing.
                holdContractHolder.adjustMarginsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (positions == null || positions.size() <= index) {
                            return;
                        }
                        AddMarginWindow adjustLeverageWindow = new AddMarginWindow(context);
                        adjustLeverageWindow.setPosition(positions.get(index));
                        adjustLeverageWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                    }
                });
                holdContractHolder.closePositionButton.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("StringFormatInvalid")
                    @Override
                    public void onClick(final View view) {
                        if (positions == null || positions.size() <= index) {
                            return;
                        }
                        final ClosePositionWindow closePositionWindow = new ClosePositionWindow(context);
                        closePositionWindow.bindPosition(positions.get(index));
                        closePositionWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

                        // Pressing the close window's cancel button dismisses it and starts the
                        // close-all-at-market confirmation for the same row.
                        closePositionWindow.getCancelButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                closePositionWindow.dismiss();
                                if (positions == null) {
                                    return;
                                }
                                int size = positions.size();
                                if (size <= index) {
                                    return;
                                }
                                // Only long positions take this branch; any other type is worded
                                // as a short ("sell open") position in the prompt.
                                if (positions.get(index).getPositionType() == ContractPosition.POSITION_TYPE_LONG) {
                                    String string_confirm = context.getString(R.string.str_close_all_by_market_price_tips);
                                    String string_buy_open = context.getString(R.string.str_buy_open);
                                    string_confirm = String.format(string_confirm, contract.getName() + string_buy_open);

                                    final PromptWindow promptWindow = new PromptWindow(context);
                                    promptWindow.setTitle(context.getString(R.string.str_close_all_by_market_price));
                                    promptWindow.setContent(string_confirm);
                                    promptWindow.setOkText(context.getString(R.string.str_confirm));
                                    promptWindow.setCancelText(context.getString(R.string.str_cancel));
                                    promptWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                                    promptWindow.getOkButton().setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // On confirm, resting orders on the closing side (way
                                            // 3 for long) go to the close-all window for review.
                                            // With none, the close is submitted directly with an
                                            // empty password.
                                            List<ContractOrder> orders = findMatchingOrders(positions.get(index));
                                            if (orders != null && orders.size() > 0) {
                                                showCloseAllWindow(view, positions.get(index), orders);
                                            } else {
                                                submitClosePosition(view, positions.get(index), "");
                                            }
                                            promptWindow.dismiss();
                                        }
                                    });
                                    promptWindow.getCancelButton().setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            promptWindow.dismiss();
                                        }
                                    });

                                } else {
                                    String string_confirm = context.getString(R.string.str_close_all_by_market_price_tips);
                                    String string_sell_open = context.getString(R.string.str_sell_open);
                                    string_confirm = String.format(string_confirm, contract.getName() + string_sell_open);
                                    final PromptWindow promptWindow = new PromptWindow(context);
                                    promptWindow.setTitle(context.getString(R.string.str_close_all_by_market_price));
                                    promptWindow.setContent(string_confirm);
                                    promptWindow.setOkText(context.getString(R.string.str_confirm));
                                    promptWindow.setCancelText(context.getString(R.string.str_cancel));
                                    promptWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                                    promptWindow.getOkButton().setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Same confirm handling as the long branch;
                                            // findMatchingOrders keeps way 2 orders for a short
                                            // position.
                                            List<ContractOrder> orders = findMatchingOrders(positions.get(index));
                                            if (orders != null && orders.size() > 0) {
                                                showCloseAllWindow(view, positions.get(index), orders);
                                            } else {
                                                submitClosePosition(view, positions.get(index), "");
                                            }
                                            promptWindow.dismiss();
                                        }
                                    });
                                    promptWindow.getCancelButton().setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            promptWindow.dismiss();
                                        }
                                    });

                                }
                            }
                        });
                    }
                });
                holdContractHolder.shareImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PNLShareActivity.class);
                        // A new-task flag lets the activity start even when the adapter's context
                        // is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("coin_code", contract.getSettleCoin());
                        intent.putExtra("position_id", positions.get(index).getPositionId());
                        context.startActivity(intent);
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
            clearRow(holdContractHolder);
        }
    }

    /**
     * Used when binding throws. It empties all 13 value texts and removes the three listeners, so
     * a half-bound recycled row cannot open windows for another position. Text colours and the
     * type background are left as they were.
     */
    private void clearRow(HoldContractHolder h) {
        TextView[] texts = {h.typeText, h.contractNameText, h.openTypeText, h.openPriceText,
                h.floatingGainsText, h.floatingGainsBalanceText, h.holdingsText, h.liquidatableAmountText,
                h.tagPriceText, h.forcedClosePriceText, h.marginsText, h.leverageText, h.gainsBalanceText};
        for (TextView t : texts) {
            t.setText("");
        }
        h.adjustMarginsButton.setOnClickListener(null);
        h.closePositionButton.setOnClickListener(null);
        h.shareImage.setOnClickListener(null);
    }

    /**
     * A null list is ignored and the old one kept. The new list is stored as given, and this
     * method does not notify the adapter, so redrawing is up to the caller.
     */
    public void setPositions(List<ContractPosition> positions) {
        if (positions == null) {
            return;
        }
        this.positions = positions;
    }

    @Override
    public long getItemId(int index) {
        // Ids are row positions, so they shift when the list changes.
        return index;
    }

    @Override
    public int getItemCount() {
        return positions.size();
    }

    /**
     * Returns null when the position is null or BTContract has no orders for its contract.
     * Otherwise it returns a list, which may be empty, of the orders on the side that closes this
     * position. A position that is neither long nor short gets an empty list.
     */
    private List<ContractOrder> findMatchingOrders(ContractPosition position) {

        if (position == null) {
            return null;
        }

        List<ContractOrder> orders = BTContract.getInstance().getOrders(position.getContract_id());
        List<ContractOrder> retOrders = null;
        if (orders != null && orders.size() > 0) {
            int positionType = position.getPositionType();
            retOrders = new ArrayList<ContractOrder>();
            for (int i = 0; i < orders.size(); i++) {
                ContractOrder order = orders.get(i);
                if (order == null) {
                    continue;
                }
                // long positions are closed by way 3, short positions by way 2
                if (positionType == ContractPosition.POSITION_TYPE_LONG) {
                    if (order.getWay() == 3) {
                        retOrders.add(order);
                    }
                } else if (positionType == ContractPosition.POSITION_TYPE_SHORT) {
                    if (order.getWay() == 2) {
                        retOrders.add(order);
                    }
                }
            }
        }

        return retOrders;
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    /**
     * Builds a close order for the whole position: hold plus freeze volume, formatted to the
     * contract's volume precision, way 3 for long or 2 for any other type, and category 2. The
     * nonce is the current time in milliseconds. Returns silently when the position, view or
     * contract is missing.
     */
    private void submitClosePosition(final View view, final ContractPosition position, String password) {

        if (position == null || view == null) {
            return;
        }

        final Contract contract = SwapLogicGlobal.findContract(position.getContract_id());
        if (contract == null) {
            return;
        }
        final DecimalFormat volFormat = NumberUtil.createFormat(contract.getVolPrecision());
        double totalVolume = MathHelper.totalVolume(position.getHoldVol(), position.getFreezeVol());
        ContractOrder contractOrder = new ContractOrder();
        contractOrder.setContract_id(position.getContract_id());
        contractOrder.setNonce(System.currentTimeMillis());
        contractOrder.setVol(volFormat.format(totalVolume));
        if (position.getPositionType() == ContractPosition.POSITION_TYPE_LONG) {
            contractOrder.setPositionId(position.getPositionId());
            contractOrder.setWay(3);
        } else {
            contractOrder.setPositionId(position.getPositionId());
            contractOrder.setWay(2);
        }
        contractOrder.setCategory(2);
        // The triggering view stays disabled until the response arrives, which blocks duplicate
        // submits from repeated taps.
        view.setEnabled(false);

        ReqHelper.instance.submitOrder(contractOrder, new IResponse<String>() {
            @Override
            public void onResponse(String data, String msg, String error_code) {
                view.setEnabled(true);
                // the server asks for the trading password; resubmit once it is entered
                if (TextUtils.equals(data, "ASSERT_PERMISSION_DENIED")) {
                    final PopEnterPassword popEnterPassword = new PopEnterPassword(context);
                    popEnterPassword.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    popEnterPassword.setOnPasswordInputFinish(new OnPasswordInputFinish() {
                        @Override
                        public void inputFinish(String password) {
                            // The entered password is encoded with UtilSystem.encode before the
                            // call repeats, with the same view and position.
                            submitClosePosition(view, position, UtilSystem.encode(password));
                            popEnterPassword.dismiss();
                        }
                    });
                    return;
                }
                // Success needs both data "OK" and msg "Success"; anything else shows the server
                // message as a toast. On success, accounts are requested again so balances update.
                if (!TextUtils.equals(data, "OK") || !TextUtils.equals(msg, "Success")) {
                    ToastUtil.showToast(SwapLogicGlobal.appContext, msg);
                } else {
                    ToastUtil.showToast(SwapLogicGlobal.appContext, SwapLogicGlobal.appContext.getString(R.string.str_order_submit_success));
                    ReqHelper.instance.accounts(null);
                }
            }
        });
    }

    /**
     * Shows the pending closing-side orders next to the position and offers a close-all action.
     */
    private void showCloseAllWindow(final View view, final ContractPosition closingPosition, List<ContractOrder> orders) {
        final CloseAllbyMarketPriceWindow window = new CloseAllbyMarketPriceWindow(context);
        window.bindPosition(closingPosition, orders);
        window.showAtLocation(view, Gravity.CENTER, 0, 0);
        window.getCloseAllButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is looked up again by contract id and side when the button is
                // pressed, so the order uses the holding as it is then. If the position no longer
                // exists, the window just closes.
                ContractPosition openingPosition = BTContract.getInstance().findPosition(closingPosition.getContract_id(), closingPosition.getPositionType());
                if (openingPosition != null) {
                    submitClosePosition(view, openingPosition, "");
                }
                window.dismiss();
            }
        });
    }

    /**
     * Caches the item layout's views once per inflated row so binding does not repeat the
     * findViewById lookups.
     */
    public static class HoldContractHolder extends RecyclerView.ViewHolder {

        TextView typeText;
        TextView contractNameText;
        TextView openTypeText;

        TextView openPriceText;
        TextView floatingGainsText;
        TextView floatingGainsBalanceText;
        TextView holdingsText;
        TextView liquidatableAmountText;
        TextView tagPriceText;
        TextView forcedClosePriceText;
        TextView marginsText;
        TextView leverageText;
        TextView gainsBalanceText;

        /**
         * The two action controls are TextViews used as buttons; the adapter attaches their click
         * listeners on each bind.
         */
        TextView adjustMarginsButton;
        TextView closePositionButton;
        ImageView shareImage;

        public HoldContractHolder(View view, int i) {
            super(view);
            typeText = view.findViewById(R.id.tv_type);
            contractNameText = view.findViewById(R.id.tv_contract_name);
            openTypeText = view.findViewById(R.id.tv_open_type);

            openPriceText = view.findViewById(R.id.tv_open_price_value);
            floatingGainsText = view.findViewById(R.id.tv_floating_gains_value);
            floatingGainsBalanceText = view.findViewById(R.id.tv_floating_gains_balance_value);
            holdingsText = view.findViewById(R.id.tv_holdings_value);
            liquidatableAmountText = view.findViewById(R.id.tv_amount_can_be_liquidated_value);
            tagPriceText = view.findViewById(R.id.tv_tag_price_value);
            forcedClosePriceText = view.findViewById(R.id.tv_forced_close_price_value);
            marginsText = view.findViewById(R.id.tv_margins_value);
            leverageText = view.findViewById(R.id.tv_leverage_value);
            gainsBalanceText = view.findViewById(R.id.tv_gains_balance_value);

            adjustMarginsButton = view.findViewById(R.id.tv_adjust_margins);
            closePositionButton = view.findViewById(R.id.tv_close_position);
            shareImage = view.findViewById(R.id.iv_share);
        }
    }

}
