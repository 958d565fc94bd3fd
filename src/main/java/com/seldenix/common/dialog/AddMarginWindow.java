/*
 * Full-screen popup for adding margin to, or reducing margin from, one contract position.
 * setPosition must run first: it stores the position and derives the available balance, the
 * current liquidation price and the maximum reducible amount from the shared contract, ticker and
 * account lookups. Each edit of the input field, and each tab switch, runs refreshAmounts, which
 * trims the input, checks it against the limit for the current mode and previews the liquidation
 * price. The confirm button calls submit, which sends the amount and mode to the server. The mode
 * field is shared state read by all three paths.
 */
package com.seldenix.common.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.seldenix.common.R;
import com.seldenix.common.helper.BTContract;
import com.seldenix.common.helper.ReqHelper;
import com.seldenix.common.model.Contract;
import com.seldenix.common.model.ContractAccount;
import com.seldenix.common.model.ContractBasic;
import com.seldenix.common.model.ContractCalculate;
import com.seldenix.common.model.ContractPosition;
import com.seldenix.common.model.ContractTicker;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.uilogic.SwapLogicGlobal;
import com.seldenix.common.utils.MathHelper;
import com.seldenix.common.utils.NumberUtil;
import com.seldenix.common.utils.ToastUtil;

import java.text.DecimalFormat;

public class AddMarginWindow extends PopupWindow implements View.OnClickListener {

    private Context context;
    private LinearLayout frameLayout;
    private Button closeButton;
    private Button confirmButton;
    private EditText priceInput;

    private TextView holdingsValue;
    private TextView marginsValue;
    private TextView availableValue;
    private TextView forcedClosePriceValue;

    private RadioButton addMarginTab;
    private RadioButton reduceMarginTab;

    private TextView expectPriceValue;

    private TextView limitInfo;

    private TextView maxButton;

    private ContractPosition position;

    private AnimatorSet animatorSet;
    //动画默认时长 单位：毫秒
    private static final int defaultDuration = 700;
    //动画时长
    private long animationDuration = defaultDuration;

    /**
     * 1 means add margin and 2 means reduce; set by the tab click handlers and passed unchanged to
     * the server in submit.
     */
    private int mode = 1;
    /**
     * Holds the liquidation price calculated in setPosition, which refreshAmounts uses as the
     * baseline for its preview delta.
     */
    private double currentMargin = 0;
    /**
     * Settle-coin available balance loaded in setPosition; the upper limit for add mode and 0 when
     * no account is found.
     */
    private double availableBalance = 0;
    /**
     * Upper limit for reduce mode, derived in setPosition from initial margin, maintenance margin
     * and account profit.
     */
    private double maxReducible = 0;

    public AddMarginWindow(Context ctx) {
        context = ctx;
        LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater the window has no content and no views are bound, so later calls
        // that touch views would fail.
        if (layoutInflater == null) {
            return;
        }

        //全屏
        View DialogView = layoutInflater.inflate(R.layout.dialog_add_margin, null);
        setContentView(DialogView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        //窗口是否自动获得焦点 false 不获得焦点
        setFocusable(true);

        setOutsideTouchable(true);

        update();
        //透明背景
        setBackgroundDrawable(new BitmapDrawable());

        // Binding views last means initViews can already attach the text watcher and call
        // refreshAmounts.
        initViews(DialogView);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_close) {
            dismiss();
        } else if (v.getId() == R.id.btn_ok) {
        }
    }

    /**
     * Needs position set and its contract cached; otherwise nothing is sent.
     */
    private void submit() {
        if (position == null) {
            return;
        }
        Contract contract = SwapLogicGlobal.findContract(position.getContract_id());
        if (contract == null) {
            return;
        }
        String inputMargin = priceInput.getText().toString();
        // Disabled while the request is in flight so a second tap cannot send the same adjustment
        // twice; re-enabled on any response.
        confirmButton.setEnabled(false);
        ReqHelper.instance.marginOper(contract.getContract_id(), position.getPositionId(), inputMargin, mode, new IResponse<Void>() {
            @Override
            public void onResponse(String status, String message, Void data) {
                confirmButton.setEnabled(true);
                // Success requires both the status and the message to match exactly; anything else
                // shows the server message and leaves the window open.
                if (TextUtils.equals(status, "OK") && TextUtils.equals(message, "Success")) {
                    // Reloads accounts so balances reflect the moved margin.
                    ReqHelper.instance.accounts(null);
                    ToastUtil.showToast(context,context.getString(R.string.str_adjust_succeed));
                    dismiss();
                } else {
                    ToastUtil.showToast(SwapLogicGlobal.appContext, message);
                }
            }
        });
    }

    /**
     * Recomputes the limit text, confirm state and expected liquidation price from the current
     * input. It is called by the text watcher, both tabs and initViews, and returns early when
     * position or any of its cached contract data is missing.
     */
    private void refreshAmounts() {
        //当前数量 用户调整后的数量
        String inputMargin = priceInput.getText().toString();

        if (position == null) {
            return;
        }

        ContractBasic basic = SwapLogicGlobal.findContractBasic(position.getContract_id());
        Contract contract = SwapLogicGlobal.findContract(position.getContract_id());
        ContractTicker ticker = SwapLogicGlobal.findContractTicker(position.getContract_id());
        if (contract == null || basic == null || ticker == null) {
            return;
        }

        // Allowed characters after the dot plus one for the dot itself. With valueDecimals 2,
        // input "1.2345" has the dot at index 1; 1 + 3 = 4 is less than 6, so it becomes "1.23".
        int decimalPointInt = contract.getValueDecimals() + 1;

        //校验小数点
        if (inputMargin.contains(".")) {
            int decimalPoint = inputMargin.indexOf(".");
            if (decimalPoint + decimalPointInt < inputMargin.length()) {
                inputMargin = inputMargin.substring(0, decimalPoint + decimalPointInt);
                // setText re-fires the watcher, so refreshAmounts runs again on the trimmed text
                // before this call continues with the same value.
                priceInput.setText(inputMargin);
                priceInput.setSelection(inputMargin.length());
            }
        }
        if (TextUtils.equals(inputMargin, ".")) {
            // A lone dot becomes "0." with the cursor after it, so parsing sees a number.
            inputMargin = "0.";
            priceInput.setText(inputMargin);
            priceInput.setSelection(2);
        }

        DecimalFormat decimalFormat = NumberUtil.getDecimalFormat(-1);
        DecimalFormat amountPriceDecimal = NumberUtil.getDecimalFormat(contract.getValueDecimals());
        // Empty input shows the current price with a zero delta and is then treated as 0, which
        // disables confirm and returns at the zero check below.
        if (TextUtils.isEmpty(inputMargin)) {
            inputMargin = "0";
            String amount = "(0)";
            expectPriceValue.setText(decimalFormat.format(MathHelper.round(currentMargin, contract.getPriceDecimals())) + amount + contract.getQuoteCoin());
        }
        confirmButton.setEnabled(MathHelper.parseDouble(inputMargin) > 0);

        double expectTargetMargin = 0, targetMargin;
        if (mode == 1) {
            // The limit text reuses the already formatted available label; above the limit the max
            // shortcut is hidden and confirm is disabled.
            if (MathHelper.parseDouble(inputMargin) <= availableBalance) {
                limitInfo.setText(context.getString(R.string.str_max_increase) + availableValue.getText());
                limitInfo.setTextColor(context.getResources().getColor(R.color.grayText));
                maxButton.setVisibility(View.VISIBLE);
                confirmButton.setEnabled(MathHelper.parseDouble(inputMargin) > 0);
            } else {
                limitInfo.setText(context.getString(R.string.str_exceed_max_increase));
                limitInfo.setTextColor(context.getResources().getColor(R.color.colorRed));
                maxButton.setVisibility(View.GONE);
                confirmButton.setEnabled(false);
            }
            // New initial margin is the current one plus the input in add mode, and minus the
            // input in reduce mode.
            expectTargetMargin = MathHelper.addStrings(position.getInitialMargin(), inputMargin);
        } else if (mode == 2) {
            if (MathHelper.parseDouble(inputMargin) <= maxReducible) {
                limitInfo.setText(context.getString(R.string.str_max_reduce) + maxReducible);
                limitInfo.setTextColor(context.getResources().getColor(R.color.grayText));
                confirmButton.setEnabled(MathHelper.parseDouble(inputMargin) > 0);
            } else {
                limitInfo.setText(context.getString(R.string.str_exceed_max_reduce));
                limitInfo.setTextColor(context.getResources().getColor(R.color.colorRed));
                confirmButton.setEnabled(false);
            }
            expectTargetMargin = MathHelper.subtract(position.getInitialMargin(), inputMargin);
        }
        // Zero or negative input keeps whatever preview was shown last.
        if (MathHelper.parseDouble(inputMargin) <= 0) {
            return;
        }
        // The preview works on a JSON round-trip copy so the real position's initial margin is not
        // changed.
        ContractPosition targetPosition = new ContractPosition();
        targetPosition.fromJson(position.toJson());
        targetPosition.setInitialMargin(amountPriceDecimal.format(expectTargetMargin));
        // Isolated (open type 1) recomputes the price from the adjusted copy. Cross (2) keeps
        // currentMargin, so its delta is always 0. Other types show 0.
        if (position.getOpenType() == 1) {
            targetMargin = ContractCalculate.calcLiquidationPriceByAccount(targetPosition, null, basic);
        } else if (position.getOpenType() == 2) {
            targetMargin = currentMargin;
        } else {
            targetMargin = 0;
        }

        // Example: a current price of 1000 and a target of 950 give a delta of -50, shown as
        // 950(-50) followed by the quote coin.
        double expectMarginDelta = targetMargin - currentMargin;


        String amount = "(" + decimalFormat.format(MathHelper.round(expectMarginDelta, contract.getPriceDecimals())) + ")";
        expectPriceValue.setText(decimalFormat.format(MathHelper.round(targetMargin, contract.getPriceDecimals())) + amount + contract.getQuoteCoin());
    }

    public Button getConfirmButton() {
        return confirmButton;
    }

    public String getInputText() {
        return priceInput.getText().toString();
    }

    /**
     * 播放进入动画
     */
    public void playEnterAnimation() {
        // A new set is built on each call; the panel slides up 300 px over 700 ms while fading in
        // over 1050 ms (3 * 700 / 2).
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(frameLayout, "translationY", 300, 0)
                        .setDuration(animationDuration),
                ObjectAnimator.ofFloat(frameLayout, "alpha", 0, 1)
                        .setDuration(3 * animationDuration / 2));
        animatorSet.start();
    }

    public void setPosition(ContractPosition position) {
        // A null position is ignored and the previous one is kept.
        if (position == null) {
            return;
        }

        this.position = position;

        ContractBasic basic = SwapLogicGlobal.findContractBasic(position.getContract_id());
        Contract contract = SwapLogicGlobal.findContract(position.getContract_id());
        ContractTicker ticker = SwapLogicGlobal.findContractTicker(position.getContract_id());
        // If any cached contract data is missing, the position is stored but labels and limits
        // keep their earlier values.
        if (contract == null || basic == null || ticker == null) {
            return;
        }

        DecimalFormat amountDecimal = NumberUtil.getDecimalFormat(-1);
        NumberUtil.getDecimalFormat(contract.getValueDecimals());
        NumberUtil.getDecimalFormat(contract.getPriceDecimals());

        //可用资产
        String available = amountDecimal.format(0.0);
        //可用资金
        ContractAccount account = BTContract.getInstance().getContractAccount(contract.getSettleCoin());
        if (account != null) {
            // Parsed once here; refreshAmounts compares add amounts against this number, not
            // against the label text.
            availableBalance = MathHelper.toDouble(account.getAvailableBalance());
            available = amountDecimal.format(MathHelper.round(availableBalance, contract.getValueDecimals())) + contract.getSettleCoin();
        }


        //设置可用
        availableValue.setText(available);
        //保证金
        marginsValue.setText(amountDecimal.format(MathHelper.round(position.getInitialMargin(), contract.getValueDecimals())) + contract.getSettleCoin());

        // Formats the held volume with a unit using the latest ticker price.
        holdingsValue.setText(ContractCalculate.formatAmountWithUnit(contract, position.getHoldVol(), ticker.getLast_price(), context));

        //当前保证金
        if (position.getOpenType() == 1) {
            // Isolated (open type 1) is computed without the account. Cross (2) needs it, and
            // without an account currentMargin keeps its earlier value (0 at first).
            currentMargin = ContractCalculate.calcLiquidationPriceByAccount(position, null, basic);
        } else if (position.getOpenType() == 2 && account != null) {
            currentMargin = ContractCalculate.calcLiquidationPriceByAccount(position, account, basic);
        }
        limitInfo.setText(context.getString(R.string.str_max_increase) + available);
        maxButton.setVisibility(View.VISIBLE);
        ContractCalculate.calcPositionRiskRatio(position, contract, basic.getRiskLimit());

        ContractCalculate.calcTradeValue(position.getHoldVol(), position.getHoldAvgPrice(), contract);


        forcedClosePriceValue.setText(amountDecimal.format(MathHelper.round(currentMargin, contract.getPriceDecimals())) + contract.getQuoteCoin());
        String amount = "(0)";//初始情况下，delta=0
        expectPriceValue.setText(amountDecimal.format(MathHelper.round(currentMargin, contract.getPriceDecimals())) + amount + contract.getQuoteCoin());


        //提高保证金数量 = 当前用户可用资金

        double positiveInfinity = account == null ? 0 : account.getTotalPositionProfit();
        // Example: initial margin 100 and maintenance margin 10 with profit -5 give 100 - 20 - 5 =
        // 75; with profit 0 or more the result is 80. Without an account the profit counts as 0.
        if (positiveInfinity < 0) {
            maxReducible = Double.parseDouble(position.getInitialMargin()) -
                    Double.parseDouble(position.getMaintenanceMargin()) * 2 + positiveInfinity;
        } else {
            maxReducible = Double.parseDouble(position.getInitialMargin()) -
                    Double.parseDouble(position.getMaintenanceMargin()) * 2;
        }


    }

    /**
     * Binds views and attaches listeners; the constructor calls it before setPosition, so the
     * closing refreshAmounts call returns early on the null position.
     */
    private void initViews(View view) {


        //主框架
        frameLayout = (LinearLayout) view.findViewById(R.id.ll_frame);

        closeButton = (Button) view.findViewById(R.id.btn_close);
        // 关闭
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 确定按钮
        confirmButton = (Button) view.findViewById(R.id.btn_ok);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        //输入框
        priceInput = (EditText) view.findViewById(R.id.et_price);
        // Every text change, including programmatic setText from the max button and the tabs, runs
        // refreshAmounts.
        priceInput.addTextChangedListener(priceWatcher);

        holdingsValue = view.findViewById(R.id.tv_holdings_value);
        marginsValue = view.findViewById(R.id.tv_margins_value);
        availableValue = view.findViewById(R.id.tv_available_value);
        forcedClosePriceValue = view.findViewById(R.id.tv_forced_close_price_value);

        expectPriceValue = view.findViewById(R.id.tv_expect_price_value);

        limitInfo = (TextView) view.findViewById(R.id.tv_limit_info);

        maxButton = view.findViewById(R.id.tv_all);
        maxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Assumes setPosition has stored a position; tapping before that would dereference
                // null.
                Contract contract = SwapLogicGlobal.findContract(position.getContract_id());
                if (contract == null) {
                    return;
                }

                DecimalFormat amountDecimal = NumberUtil.getDecimalFormat(-1);
                String available = amountDecimal.format(0.0);
                ContractAccount account = BTContract.getInstance().getContractAccount(contract.getSettleCoin());
                if (account != null) {
                    // Fills in the live available balance rounded to value decimals, with no coin
                    // suffix, so the field stays numeric.
                    available = amountDecimal.format(MathHelper.round(account.getAvailableBalance(), contract.getValueDecimals()));
                }
                priceInput.setText(available);
            }
        });

        addMarginTab = (RadioButton) view.findViewById(R.id.tab_add_margin);
        addMarginTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching tabs clears the input, which refreshes the amounts for the new mode
                // through the watcher and then once more directly.
                mode = 1;
                limitInfo.setText(context.getString(R.string.str_max_increase) + availableValue.getText());
                maxButton.setVisibility(View.VISIBLE);
                priceInput.setHint(R.string.str_add_margin);
                priceInput.setText("");
                refreshAmounts();
                // Re-enables input in case the reduce tab disabled it.
                priceInput.setEnabled(true);
            }
        });

        reduceMarginTab = (RadioButton) view.findViewById(R.id.tab_reduce_margin);
        reduceMarginTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mode = 2;
                Contract contract = SwapLogicGlobal.findContract(position.getContract_id());
                if (contract == null) {
                    return;
                }
                // Rounded to value decimals for display; the unrounded field stays the limit used
                // in refreshAmounts.
                double maxReducible2 = MathHelper.round(maxReducible, contract.getValueDecimals());
                limitInfo.setText(context.getString(R.string.str_max_reduce) + maxReducible2 + contract.getSettleCoin());
                maxButton.setVisibility(View.GONE);
                priceInput.setHint(R.string.str_reduce_margin);
                priceInput.setText("");
                refreshAmounts();
                // When nothing can be reduced, input is locked until the add tab is chosen again.
                if (maxReducible2 <= 0) {
                    priceInput.setEnabled(false);
                }
            }
        });
        refreshAmounts();
    }

    /**
     * Only afterTextChanged acts, so the check sees the final text of each edit.
     */
    private TextWatcher priceWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshAmounts();
        }
    };

    /**
     * Also makes the button visible, so calling it shows confirm even if the layout hid it.
     */
    public void setConfirmText(String text) {
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setText(text);
    }

    /**
     * Exposed so callers can add their own close handling; replacing its listener drops the
     * built-in dismiss.
     */
    public Button getCloseButton() {
        return closeButton;
    }
}
