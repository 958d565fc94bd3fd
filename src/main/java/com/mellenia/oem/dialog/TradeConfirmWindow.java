/*
 * Shows a full-screen popup that asks the user to confirm a trade, listing price, volume, amount
 * and fee, each with a code label beside its value. The constructor inflates the layout and hands
 * it to initViews, which caches every view and hides the title bar and all three buttons, so a
 * caller turns on only the parts it needs through the show methods. Callers fill in values with
 * setOrderDetails and setCodeTexts, then adjust the rows for the order type with updatePriceLabel.
 * They attach their own listeners to the buttons returned by the getters and read the "not remind"
 * choice through isNotRemindChecked.
 */
package com.mellenia.oem.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellenia.oem.R;
import com.seldenix.common.uilogic.LogicBuySell;

public class TradeConfirmWindow extends PopupWindow implements View.OnClickListener {

    private Context context;
    private LinearLayout frame;
    private Button closeButton;
    private Button okButton;
    private Button cancelButton;
    private TextView titleText;
    private RelativeLayout titleParent;
    private RelativeLayout priceLayout;
    private RelativeLayout volumeLayout;
    private RelativeLayout amountLayout;
    private RelativeLayout feeLayout;

    private TextView priceText;
    private TextView volumeText;
    private TextView amountText;
    private TextView feeText;

    private TextView priceCodeText;
    private TextView volumeCodeText;
    private TextView amountCodeText;
    private TextView feeCodeText;

    private CheckBox notRemindCheckBox;

    /**
     * If the system returns no inflater, the constructor stops before setting content or caching
     * views, so every view field stays null and the public methods must not be called on such an
     * instance.
     */
    public TradeConfirmWindow(Context context) {
        this.context = context;
        LayoutInflater mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mLayoutInflater == null) {
            return;
        }
        View contentView = mLayoutInflater.inflate(R.layout.dialog_trade_confirm,
                null);
        setContentView(contentView);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();

        // An empty drawable still gives the popup a non-null background; on older platform
        // versions PopupWindow reacts to outside touches and the back key only when a background
        // is set.
        setBackgroundDrawable(new BitmapDrawable());

        initViews(contentView);
    }

    /**
     * Reveals the confirm button with the given label; the caller registers the click handler on
     * the button obtained from getOkButton.
     */
    public void showOkButton(String ok) {
        okButton.setVisibility(View.VISIBLE);
        okButton.setText(ok);
    }

    public Button getOkButton() {
        return okButton;
    }

    public boolean isNotRemindChecked() {
        return notRemindCheckBox.isChecked();
    }

    /**
     * Unhides the close button and the title container but not the title text, which stays hidden
     * until showTitle is called.
     */
    public void showTitleBar() {
        closeButton.setVisibility(View.VISIBLE);
        titleParent.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Only the close button id is acted on; any other view passed here is ignored.
        int i = v.getId();
        if (i == R.id.btn_close) {
            dismiss();
        }
    }

    private void initViews(View view) {
        frame = (LinearLayout) view.findViewById(R.id.ll_frame);
        closeButton = (Button) view.findViewById(R.id.btn_close);
        okButton = (Button) view.findViewById(R.id.btn_ok);
        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        titleText = (TextView) view.findViewById(R.id.tv_title);
        titleParent = (RelativeLayout) view.findViewById(R.id.title_parent);

        priceLayout = (RelativeLayout) view.findViewById(R.id.rl_price);
        volumeLayout = (RelativeLayout) view.findViewById(R.id.rl_volume);
        amountLayout = (RelativeLayout) view.findViewById(R.id.rl_amount);
        feeLayout = (RelativeLayout) view.findViewById(R.id.rl_fee);

        priceText = (TextView) view.findViewById(R.id.tv_price);
        volumeText = (TextView) view.findViewById(R.id.tv_volume);
        amountText = (TextView) view.findViewById(R.id.tv_amount);
        feeText = (TextView) view.findViewById(R.id.tv_fee);

        priceCodeText = (TextView) view.findViewById(R.id.tv_price_code);
        volumeCodeText = (TextView) view.findViewById(R.id.tv_volume_code);
        amountCodeText = (TextView) view.findViewById(R.id.tv_amount_code);
        feeCodeText = (TextView) view.findViewById(R.id.tv_fee_code);

        notRemindCheckBox = (CheckBox) view.findViewById(R.id.cb_not_remind);
        notRemindCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

            }
        });
        // Tapping the label beside the checkbox flips its checked state, so the text works as a
        // larger touch target for the same option.
        view.findViewById(R.id.tv_not_remind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (notRemindCheckBox.isChecked()) {
                    notRemindCheckBox.setChecked(false);
                } else {
                    notRemindCheckBox.setChecked(true);
                }
            }
        });

        // Every optional part starts hidden; callers opt in through showTitle, showTitleBar,
        // showOkButton and showCancelButton.
        titleParent.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
    }

    /**
     * Writes the strings as given, with no formatting. For non-limit orders, call updatePriceLabel
     * after this method, because it overwrites the price text and a later call here would put the
     * numeric price back.
     */
    public void setOrderDetails(String priceVal, String volumeVal, String amountVal, String feeVal) {
        priceText.setText(priceVal);
        volumeText.setText(volumeVal);
        amountText.setText(amountVal);
        feeText.setText(feeVal);
    }

    public Button getCloseButton() {
        return closeButton;
    }

    /**
     * Shows both the title container and its text; color is a resolved color int passed straight
     * to setTextColor, not a resource id.
     */
    public void showTitle(String title, int color) {
        titleText.setVisibility(View.VISIBLE);
        titleParent.setVisibility(View.VISIBLE);
        titleText.setText(title);
        titleText.setTextColor(color);
    }

    public void showCancelButton(String cancel) {
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(cancel);
    }

    /**
     * Chooses the rows by order type. A limit order shows the amount and fee rows and leaves the
     * price text alone, while each of the other three matched modes hides both rows and replaces
     * the price with a fixed string resource. For example, ENTRUST_MARKET hides amount and fee and
     * shows the short market-price label. A value matching no branch changes nothing, so the rows
     * keep whatever visibility they had.
     */
    public void updatePriceLabel(int entrustMode) {
        if (entrustMode == LogicBuySell.ENTRUST_LIMIT) {
            amountLayout.setVisibility(View.VISIBLE);
            feeLayout.setVisibility(View.VISIBLE);
        } else if (entrustMode == LogicBuySell.ENTRUST_MARKET) {
            amountLayout.setVisibility(View.GONE);
            feeLayout.setVisibility(View.GONE);
            priceText.setText(R.string.str_market_price_simple);
        } else if (entrustMode == LogicBuySell.ENTRUST_STOP) {
            amountLayout.setVisibility(View.GONE);
            feeLayout.setVisibility(View.GONE);
            priceText.setText(R.string.str_buy1_price);
        } else if (entrustMode == LogicBuySell.maxRows) {
            amountLayout.setVisibility(View.GONE);
            feeLayout.setVisibility(View.GONE);
            priceText.setText(R.string.str_sell1_price);
        }
    }

    /**
     * Sets the label shown next to each value, in the same order of arguments as setOrderDetails.
     */
    public void setCodeTexts(String priceCode, String volumeCode, String amountCode, String feeCode) {
        priceCodeText.setText(priceCode);
        volumeCodeText.setText(volumeCode);
        amountCodeText.setText(amountCode);
        feeCodeText.setText(feeCode);
    }

    public Button getCancelButton() {
        return cancelButton;
    }
}
