/*
 * Shows a full-screen confirmation popup for a contract trade, with contract, price, amount and
 * leverage rows plus a position block for entrust value, cost, available balance, positions, tag
 * price and forced-close price. bindViews caches every view, hides the title bar and all buttons,
 * and makes the not-remind label toggle its checkbox. Callers fill text through setContractInfo,
 * setPositionInfo and setCodeLabels and may collapse rows for market orders with
 * applyMarketPriceMode or applyMarketModeWithoutLeverage. They reveal the title bar and buttons
 * with the show methods and read isNotRemindChecked afterwards. The collapse methods only hide
 * views and change two texts, so their order relative to the setters decides which text ends up in
 * the hidden rows.
 */
package com.seldenix.common.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldenix.common.R;
import com.seldenix.common.uilogic.LogicBuySell;

public class ContractTradeConfirmWindow extends PopupWindow implements View.OnClickListener {

    private LinearLayout frameLayout;

    private Button closeButton;
    private Button okButton;
    private Button cancelButton;
    private TextView titleText;
    private RelativeLayout titleParent;
    private TextView warningText;

    private TextView contractText;
    private TextView priceText;
    private TextView amountText;
    private TextView priceValue;
    private TextView amountValue;
    private TextView leverageValue;
    private RelativeLayout leverageLayout;
    private View leverageLine;
    private RelativeLayout entrustValueLayout;
    private RelativeLayout costLayout;
    private RelativeLayout availableBalanceLayout;
    private RelativeLayout positionLayout;
    private TextView entrustValueText;
    private TextView costText;
    private TextView availableBalanceText;
    private TextView positionsText;
    private TextView tagPriceText;
    private TextView forcedClosePriceText;
    private TextView tagRatioForceCloseText;
    private TextView entrustValueCode;
    private TextView costCode;
    private TextView availableBalanceCode;

    private CheckBox notRemindCheckBox;

    private Context context;

    // constructor.
    public ContractTradeConfirmWindow(Context context) {
        super();

        this.context = context;

        // Without an inflater the constructor returns early and no view is bound, so every later
        // method would hit a null field.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater == null) {
            return;
        }
        View root = layoutInflater.inflate(R.layout.dialog_contract_trade_confirm, null);
        setContentView(root);

        // The popup fills the parent in both directions and is focusable and outside-touchable, so
        // a back press or an outside touch can dismiss it.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        update();

        // set background.
        setBackgroundDrawable(new BitmapDrawable());

        // bind views.
        bindViews(root);
    }

    /**
     * OK starts hidden; this shows it with the given label, and its action comes from the caller
     * through getOkButton.
     */
    public void showOkButton(String text) {
        okButton.setVisibility(View.VISIBLE);
        okButton.setText(text);
    }

    /**
     * bindViews leaves the warning row alone, so its initial visibility comes from the layout;
     * this forces it visible with the given text.
     */
    public void showWarning(String text) {
        warningText.setVisibility(View.VISIBLE);
        warningText.setText(text);
    }

    public boolean isNotRemindChecked() {
        return notRemindCheckBox.isChecked();
    }

    public void showTitleBar() {
        closeButton.setVisibility(View.VISIBLE);
        titleParent.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dismisses on btn_close; other ids, including btn_ok, fall through without effect.
        if (id == R.id.btn_close) {
            ContractTradeConfirmWindow.this.dismiss();
        } else if (id == R.id.btn_ok) {

        }
    }

    private void bindViews(View v) {
        frameLayout = (LinearLayout) v.findViewById(R.id.ll_frame);
        // No listener is attached to the close button here, so onClick fires for it only if a
        // caller registers this window on it.
        closeButton = (Button) v.findViewById(R.id.btn_close);
        okButton = (Button) v.findViewById(R.id.btn_ok);
        cancelButton = (Button) v.findViewById(R.id.btn_cancel);
        titleText = v.findViewById(R.id.tv_title);
        titleParent = (RelativeLayout) v.findViewById(R.id.title_parent);

        contractText = v.findViewById(R.id.tv_contract);
        priceText = v.findViewById(R.id.tv_price);
        amountText = v.findViewById(R.id.tv_amount);
        priceValue = v.findViewById(R.id.tv_price_value);
        amountValue = v.findViewById(R.id.tv_amount_value);
        leverageValue = v.findViewById(R.id.tv_leverage_value);
        leverageLayout = (RelativeLayout) v.findViewById(R.id.rl_leverage);
        leverageLine = v.findViewById(R.id.vLeverageLine);
        entrustValueLayout = (RelativeLayout) v.findViewById(R.id.rl_entrust_value);
        costLayout = (RelativeLayout) v.findViewById(R.id.rl_cost);
        availableBalanceLayout = (RelativeLayout) v.findViewById(R.id.rl_available_balance);
        positionLayout = (RelativeLayout) v.findViewById(R.id.rl_position);
        entrustValueText = v.findViewById(R.id.tv_entrust_value);
        costText = v.findViewById(R.id.tv_cost);
        availableBalanceText = v.findViewById(R.id.tv_available_balance);
        positionsText = v.findViewById(R.id.tv_positions);
        tagPriceText = v.findViewById(R.id.tv_tag_price);
        forcedClosePriceText = v.findViewById(R.id.tv_forced_close_price);
        tagRatioForceCloseText = v.findViewById(R.id.tv_tag_ratio_force_close);

        // These hold the unit labels shown beside entrust value, cost and available balance,
        // filled by setCodeLabels.
        entrustValueCode = v.findViewById(R.id.tv_entrust_value_code);
        costCode = v.findViewById(R.id.tv_cost_code);
        availableBalanceCode = v.findViewById(R.id.tv_available_balance_code);

        warningText =v.findViewById(R.id.tv_warning);

        notRemindCheckBox = (CheckBox)v.findViewById(R.id.cb_not_remind);
        notRemindCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        // Tapping the label flips the checkbox, so the text behaves like part of the checkbox.
        v.findViewById(R.id.tv_not_remind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notRemindCheckBox.isChecked()) {
                    notRemindCheckBox.setChecked(false);
                }
                else {
                    notRemindCheckBox.setChecked(true);
                }
            }
        });

        // Title, close, OK and cancel start hidden, while the warning and data rows keep their
        // layout visibility.
        titleParent.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
    }

    /**
     * When value equals LogicBuySell.ENTRUST_MARKET, this replaces the entrust value and cost text
     * with the market-price label and hides the entrust value, cost, available balance and
     * position rows, leaving leverage visible. Any other value changes nothing, and no method here
     * shows those rows again, so a reused window keeps them hidden.
     */
    public void applyMarketPriceMode(int value) {
        if (value == LogicBuySell.ENTRUST_MARKET) {
            entrustValueText.setText(R.string.str_market_price_simple);
            costText.setText(R.string.str_market_price_simple);
            entrustValueLayout.setVisibility(View.GONE);
            costLayout.setVisibility(View.GONE);
            availableBalanceLayout.setVisibility(View.GONE);
            positionLayout.setVisibility(View.GONE);
        }
    }

    public Button getCloseButton() {
        return  closeButton;
    }


    public Button getOkButton() {
        return okButton;
    }

    public void setTitleWithColor(String title, int color) {
        titleText.setVisibility(View.VISIBLE);
        titleParent.setVisibility(View.VISIBLE);
        titleText.setText(title);
        titleText.setTextColor(color);
    }

    public void showCancelButton(String text) {
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(text);
    }

    /**
     * Performs the same collapse as applyMarketPriceMode, but is triggered by the literal value 2
     * and also hides the leverage row and its divider line. Rows hidden by either method are not
     * restored by any method in this class.
     */
    public void applyMarketModeWithoutLeverage(int value) {
        if (value == 2) {
            entrustValueText.setText(R.string.str_market_price_simple);
            costText.setText(R.string.str_market_price_simple);
            entrustValueLayout.setVisibility(View.GONE);
            costLayout.setVisibility(View.GONE);
            availableBalanceLayout.setVisibility(View.GONE);
            positionLayout.setVisibility(View.GONE);

            leverageLayout.setVisibility(View.GONE);
            leverageLine.setVisibility(View.GONE);
        }
    }

    /**
     * priceConfirmText and amountConfirmText set the row labels, so callers can change their
     * wording per order, while price, amount and leverage set the values; all are shown as given.
     */
    public void setContractInfo(String contract, String priceConfirmText, String price, String amountConfirmText, String amount, String leverage) {

        // contract.
        contractText.setText(contract);

        // price.
        priceText.setText(priceConfirmText);
        priceValue.setText(price);

        // amount
        amountText.setText(amountConfirmText);
        amountValue.setText(amount);

        // leverage
        leverageValue.setText(leverage);
    }

    /**
     * Overwrites entrustValueText and costText, so calling this after a market-mode collapse
     * replaces the market-price label, although those rows stay hidden.
     */
    public void setPositionInfo(String entrustValue, String cost, String availableBalance, String positions,
                                String tagPrice, String forceClosePrice, String tagRatio) {

        // entrust value.
        entrustValueText.setText(entrustValue);

        // cost.
        costText.setText(cost);

        // available balance.
        availableBalanceText.setText(availableBalance);

        // positions.
        positionsText.setText(positions);

        // tag price.
        tagPriceText.setText(tagPrice);

        // force close price.
        forcedClosePriceText.setText(forceClosePrice);

        // The last argument fills the force-close ratio text and, like the others, is shown
        // unformatted.
        tagRatioForceCloseText.setText(tagRatio);
    }

    /**
     * Sets the three unit labels in the same order as the parameters.
     */
    public void setCodeLabels(String entrustValueCodeLabel, String costCodeLabel, String availableBalanceCodeLabel) {
        entrustValueCode.setText(entrustValueCodeLabel);
        costCode.setText(costCodeLabel);
        availableBalanceCode.setText(availableBalanceCodeLabel);
    }

    public Button getCancelButton() {
        return  cancelButton;
    }


}
