/*
 * Shows a full-screen confirmation popup for a planned contract order. The constructor inflates
 * the layout, and bindViews caches every row view, hides the title bar and all three buttons, and
 * wires the not-remind label to the checkbox. Callers fill rows through setContractInfo and
 * setTriggerInfo and reveal the title bar and buttons with showTitleBar, setTitleWithColor,
 * showOkButton and showCancelButton. They attach their own actions through the button getters and
 * read isNotRemindChecked after the user answers.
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

public class ContractPlanConfirmWindow extends PopupWindow implements View.OnClickListener {

    private LinearLayout frameLayout;

    private Button closeButton;
    private Button okButton;
    private Button cancelButton;
    private TextView titleText;
    private RelativeLayout titleParent;

    private TextView contractText;
    private TextView triggerPriceValue;
    private TextView executionPriceValue;
    private TextView amountValue;
    private TextView leverageValue;
    private TextView triggerPriceType;
    private TextView triggerTimeValue;

    private CheckBox notRemindCheckBox;

    private Context context;

    // constructor.
    public ContractPlanConfirmWindow(Context context) {
        super();

        // The context is kept because bindViews reads string resources from it to build the amount
        // label.
        this.context = context;

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If no inflater is returned, the constructor stops before setContentView and bindViews,
        // so every view field stays null and any later setter or getter call would throw
        // NullPointerException.
        if (layoutInflater == null) {
            return;
        }
        View root = layoutInflater.inflate(R.layout.dialog_contract_plan_confirm, null);
        setContentView(root);

        // Both dimensions match the parent, so the popup covers the whole window instead of sizing
        // to its content.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable lets the popup take key events such as back, and outside-touchable lets a
        // touch beyond its content dismiss it.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        update();

        // set background.
        setBackgroundDrawable(new BitmapDrawable());

        // bind views.
        bindViews(root);
    }

    /**
     * Reveals the OK button, which bindViews hid, and sets its label; the window attaches no click
     * action to it, so the caller adds one through getOkButton.
     */
    public void showOkButton(String text) {
        okButton.setVisibility(View.VISIBLE);
        okButton.setText(text);
    }

    public Button getOkButton() {
        return okButton;
    }

    /**
     * Reflects the current checkbox state, which either the checkbox itself or the tv_not_remind
     * label can change; nothing here resets it between showings.
     */
    public boolean isNotRemindChecked() {
        return notRemindCheckBox.isChecked();
    }

    /**
     * Reveals the close button and the title container but not titleText, which stays hidden until
     * setTitleWithColor runs.
     */
    public void showTitleBar() {
        closeButton.setVisibility(View.VISIBLE);
        titleParent.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Only the close button is registered with this listener in bindViews, so that branch is
        // the one that runs and it dismisses the popup.
        int id = v.getId();
        if (id == R.id.btn_close) {
            ContractPlanConfirmWindow.this.dismiss();
        } else if (id == R.id.btn_ok) {

        }
    }

    private void bindViews(View v) {
        frameLayout = (LinearLayout) v.findViewById(R.id.ll_frame);
        closeButton = (Button) v.findViewById(R.id.btn_close);
        // Close is the only button wired to this window's onClick; OK and cancel get their actions
        // from callers.
        closeButton.setOnClickListener(this);
        okButton = (Button) v.findViewById(R.id.btn_ok);
        cancelButton = (Button) v.findViewById(R.id.btn_cancel);
        titleText = v.findViewById(R.id.tv_title);
        titleParent = (RelativeLayout) v.findViewById(R.id.title_parent);

        contractText = v.findViewById(R.id.tv_contract);
        amountValue = v.findViewById(R.id.tv_amount_value);
        triggerPriceValue = v.findViewById(R.id.tv_trigger_price_value);
        executionPriceValue = v.findViewById(R.id.tv_execution_price_value);
        leverageValue = v.findViewById(R.id.tv_leverage_value);

        triggerPriceType = v.findViewById(R.id.tv_trigger_price_type);
        triggerTimeValue = v.findViewById(R.id.tv_str_trigger_time_value);

        notRemindCheckBox = (CheckBox)v.findViewById(R.id.cb_not_remind);
        notRemindCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        // Tapping the label flips the checkbox, so the text acts as a larger hit area: unchecked
        // becomes checked on the first tap and unchecked again on the second.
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

        TextView tvAmount = v.findViewById(R.id.tv_amount);
        // Builds the amount header as the amount string followed by the unit in parentheses, so if
        // they read Amount and Cont the label shows Amount(Cont).
        tvAmount.setText(context.getString(R.string.str_amount) + "(" + context.getString(R.string.str_contracts_unit) + ")");

        // Every optional part starts hidden and only the show and set methods make it visible
        // again, so a caller that never calls them gets a dialog with no buttons.
        titleParent.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
    }

    public Button getCloseButton() {
        return  closeButton;
    }

    /**
     * Unlike showTitleBar, this shows the title text itself and colours it, leaving the close
     * button as it was.
     */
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
     * Each argument is shown as given, so any number formatting or units must be applied by the
     * caller.
     */
    public void setContractInfo(String contract, String triggerPrice, String executionPrice, String amount) {
        // contract.
        contractText.setText(contract);

        // trigger price.
        triggerPriceValue.setText(triggerPrice);

        // execution price.
        executionPriceValue.setText(executionPrice);

        // amount
        amountValue.setText(amount);
    }

    /**
     * Fills the leverage, trigger price type and trigger time rows; the triggerPriceType parameter
     * shadows the field of the same name, hence the this qualifier.
     */
    public void setTriggerInfo(String leverage, String triggerPriceType, String triggerTime) {

        leverageValue.setText(leverage);

        this.triggerPriceType.setText(triggerPriceType);

        this.triggerTimeValue.setText(triggerTime);
    }

    public Button getCancelButton() {
        return  cancelButton;
    }


}
