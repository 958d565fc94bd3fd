/*
 * Shows a full-screen popup that sums up a position's pending orders as one line (closing side,
 * contract name, remaining volume at average price) and cancels them all with one request. Callers
 * first call bindPosition, which stores the position and a copy of the orders, then showAnimation
 * to slide and fade the frame in. The cancel-orders button sends every non-null stored order
 * through ReqHelper.cancelOrders and switches the status panels from tips to cancelling. The reply
 * then either returns to tips and asks for a password, shows the cancelled panel with the
 * close-all button, or shows a toast and dismisses.
 */
package com.seldenix.common.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldenix.common.R;
import com.seldenix.common.helper.ReqHelper;
import com.seldenix.common.model.Contract;
import com.seldenix.common.model.ContractCalculate;
import com.seldenix.common.model.ContractOrder;
import com.seldenix.common.model.ContractOrders;
import com.seldenix.common.model.ContractPosition;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.uilogic.SwapLogicGlobal;
import com.seldenix.common.utils.MathHelper;
import com.seldenix.common.utils.ToastUtil;
import com.seldenix.common.utils.UtilSystem;
import com.seldenix.common.views.pswkeyboard.OnPasswordInputFinish;
import com.seldenix.common.views.pswkeyboard.widget.PopEnterPassword;

import java.util.ArrayList;
import java.util.List;

public class CloseAllbyMarketPriceWindow extends PopupWindow implements View.OnClickListener {

    private static final int DEFAULT_ANIM_DURATION = 700;
    private long animDuration = DEFAULT_ANIM_DURATION;
    private AnimatorSet animatorSet;

    /**
     * Filled by bindPosition with clear and addAll and never reassigned, so it is never null;
     * submitCancelOrders and bindPosition both read it.
     */
    private List<ContractOrder> orders = new ArrayList<>();
    /**
     * Set by bindPosition; submitCancelOrders does nothing while it is null.
     */
    private ContractPosition position;

    private LinearLayout frameLayout;
    private Button closeButton;
    private Button cancelOrdersButton;
    private Button cancelButton;
    private Button closeAllButton;
    private TextView typeText;
    private TextView contractNameText;
    private TextView volumeText;
    private ImageView loadingImage;
    private AnimationDrawable loadingAnimation;
    /**
     * Three status panels; every state change in this class shows exactly one of them and hides
     * the other two.
     */
    private RelativeLayout cancelTipsLayout;
    private RelativeLayout cancellingLayout;
    private RelativeLayout cancelledLayout;
    private Context context;

    public CloseAllbyMarketPriceWindow(Context context) {
        this.context = context;

        // With no inflater the constructor returns before any content view is set, and every view
        // field stays null.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }

        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.dialog_close_all_by_market_price, null);
        setContentView(view);
        setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();

        // PopupWindow uses its background drawable to handle outside touches, so this empty
        // drawable works with setOutsideTouchable above.
        setBackgroundDrawable(new BitmapDrawable());

        initViews(view);
    }

    @Override
    public void onClick(View view) {
        // Acts only on btn_close by id; initViews registers separate anonymous listeners on the
        // buttons rather than this one.
        int id = view.getId();
        if (id == R.id.btn_close) {
            dismiss();
        } else if (id == R.id.btn_ok) {

        }
    }

    /**
     * Makes the cancel-orders button visible with the given label; needs the views set up by the
     * constructor.
     */
    public void setCancelOrdersText(final String text) {
        cancelOrdersButton.setVisibility(View.VISIBLE);
        cancelOrdersButton.setText(text);
    }

    public Button getCloseAllButton() {
        return closeAllButton;
    }

    /**
     * Property names are resolved by setter name on the frame view, which is why the lint check is
     * suppressed. The fade runs 1.5 times as long as the slide: 700 ms slide, 1050 ms fade.
     */
    @SuppressLint("ObjectAnimatorBinding")
    public void showAnimation() {
        animatorSet = new AnimatorSet();
        // The frame starts 300 pixels below its laid-out position and moves up to it.
        ObjectAnimator animYTrans = ObjectAnimator.ofFloat(frameLayout, "translationY", 300, 0);
        animYTrans.setDuration(animDuration);

        ObjectAnimator animAlpha = ObjectAnimator.ofFloat(frameLayout, "alpha", 0.0f, 1.0f);
        animAlpha.setDuration(animDuration * 3 / 2);

        animatorSet.playTogether(animYTrans, animAlpha);
        animatorSet.start();
    }

    /**
     * Called with an empty string by the cancel-orders button and with an encoded password after a
     * permission-denied reply.
     */
    private void submitCancelOrders(String password) {
        if (position == null) {
            return;
        }

        if (orders == null) {
            return;
        }

        // Builds the request from a snapshot of the field; the local ContractOrders declared below
        // shadows the field named orders.
        List<ContractOrder> ordersCopied = new ArrayList<>();
        ordersCopied.addAll(orders);
        ContractOrders orders = new ContractOrders();
        orders.setContract_id(position.getContract_id());
        // Null entries are skipped, so a list of [a, null, b] sends two orders.
        for (int i = 0; i < ordersCopied.size(); i++) {
            ContractOrder order = ordersCopied.get(i);
            if (order == null) {
                continue;
            }
            orders.getOrders().add(order);
        }

        // Enters the cancelling state: progress panel shown, cancel-orders button visible but
        // disabled so it cannot be pressed again while the request is pending, close-all hidden.
        cancelTipsLayout.setVisibility(View.GONE);
        cancellingLayout.setVisibility(View.VISIBLE);
        cancelledLayout.setVisibility(View.GONE);
        cancelOrdersButton.setVisibility(View.VISIBLE);
        cancelOrdersButton.setEnabled(false);
        closeAllButton.setVisibility(View.GONE);

        IResponse<List<Long>> cb = new IResponse<List<Long>>() {
            @Override
            public void onResponse(String code, String msg, List<Long> successIds) {
                // A permission-denied reply restores the tips state with the button enabled, then
                // shows the password popup at the bottom centre and resubmits with the encoded
                // password.
                if (TextUtils.equals(code, "ASSERT_PERMISSION_DENIED")) {
                    cancelTipsLayout.setVisibility(View.VISIBLE);
                    cancellingLayout.setVisibility(View.GONE);
                    cancelledLayout.setVisibility(View.GONE);
                    cancelOrdersButton.setVisibility(View.VISIBLE);
                    cancelOrdersButton.setEnabled(true);
                    closeAllButton.setVisibility(View.GONE);

                    PopEnterPassword p = new PopEnterPassword(context);
                    p.showAtLocation(cancelOrdersButton, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    p.setOnPasswordInputFinish(new OnPasswordInputFinish() {
                        @Override
                        public void inputFinish(String psw) {
                            submitCancelOrders(UtilSystem.encodePassword(psw));
                            p.dismiss();
                        }
                    });
                } else if (TextUtils.equals(code, "OK") && TextUtils.equals(msg, "Success")) {
                    // On OK with Success, a non-empty successIds list shows the partial-failure
                    // toast and dismisses; a null or empty list shows the cancelled panel and the
                    // close-all button. Positions are requested again in both cases.
                    if (successIds != null && successIds.size() > 0) {
                        ToastUtil.show(SwapLogicGlobal.appContext, SwapLogicGlobal.appContext.getString(R.string.str_some_orders_cancel_failed));
                        dismiss();
                    } else {
                        cancelTipsLayout.setVisibility(View.GONE);
                        cancellingLayout.setVisibility(View.GONE);
                        cancelledLayout.setVisibility(View.VISIBLE);
                        cancelOrdersButton.setVisibility(View.GONE);
                        cancelOrdersButton.setEnabled(true);
                        closeAllButton.setVisibility(View.VISIBLE);
                    }

                    //刷新仓位
                    ReqHelper.instance.userPositions(position.getContract_id(), 1, 0, 0, new IResponse<List<ContractPosition>>() {
                        @Override
                        public void onResponse(String s, String s1, List<ContractPosition> contractPositions) {
                        }
                    });
                } else {
                    // Any other code shows the server message and closes the window.
                    ToastUtil.show(SwapLogicGlobal.appContext, msg);
                    dismiss();
                }
            }
        };
        ReqHelper.instance.cancelOrders(orders, cb);
    }

    /**
     * Returns without touching the views if the position is null or its contract is unknown; a
     * null order list clears the stored orders and also returns before the labels are filled, so
     * earlier text stays on screen.
     */
    public void bindPosition(ContractPosition position, List<ContractOrder> orders) {
        if (position == null) {
            return;
        }

        this.position = position;

        Contract c = SwapLogicGlobal.findContract(this.position.getContract_id());
        if (c == null) {
            return;
        }

        if (orders == null) {
            this.orders.clear();
            return;
        } else {
            this.orders.clear();
            this.orders.addAll(orders);
        }

        contractNameText.setText(c.getName());

        // A long position is closed by selling (red), a short one by buying (green); any other
        // type leaves the label as it was.
        if (this.position.getPositionType() == ContractPosition.POSITION_TYPE_LONG) {
            typeText.setText(R.string.str_sell_close);
            typeText.setTextColor(context.getResources().getColor(R.color.colorRed));
            typeText.setBackgroundResource(R.drawable.border_red);
        } else if (this.position.getPositionType() == ContractPosition.POSITION_TYPE_SHORT) {
            typeText.setText(R.string.str_buy_close);
            typeText.setTextColor(context.getResources().getColor(R.color.colorGreen));
            typeText.setBackgroundResource(R.drawable.border_green);
        }

        double tat = 0000;
        double tav = 0000;
        double dtav = 0000;
        // Sums the unfilled volume of each order and that volume times its price. Example: 10 at
        // 100 with 4 done and 5 at 110 with none done give tav = 6 + 5 = 11 and dtav = 600 + 550 =
        // 1150.
        for (int i = 0; i < this.orders.size(); i++) {
            ContractOrder o = this.orders.get(i);
            if (o == null) {
                continue;
            }
            // Unfilled volume of this order only; overwritten on every pass.
            tat = MathHelper.sub(o.getVol(), o.getDoneVol());
            tav += tat;
            dtav += MathHelper.mul(tat, MathHelper.toDouble(o.getPrice()));
        }

        // Turns the weighted sum into the volume-weighted average price: 1150 / 11 ≈ 104.55 in the
        // example above.
        dtav = MathHelper.div(dtav, tav);

        // The label shows the total unfilled volume together with the average price, formatted for
        // this contract.
        volumeText.setText(ContractCalculate.formatVolume(c, tav, dtav));
    }

    public Button getCloseButton() {
        return closeButton;
    }

    /**
     * Looks up every view once; all setters and getters of this class read these fields, so this
     * must run first.
     */
    private void initViews(View parent) {
        frameLayout = parent.findViewById(R.id.ll_frame);

        closeButton = parent.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        cancelOrdersButton = parent.findViewById(R.id.btn_cancel_orders);
        cancelOrdersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first attempt carries no password; a permission-denied reply leads to the
                // password retry.
                submitCancelOrders("");
            }
        });

        cancelButton = parent.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        closeAllButton = parent.findViewById(R.id.btn_close_all);
        typeText = parent.findViewById(R.id.tv_type);
        contractNameText = parent.findViewById(R.id.tv_contract_name);
        volumeText = parent.findViewById(R.id.tv_volume_value);
        loadingImage = parent.findViewById(R.id.iv_loading);
        // The loading frames are started once here and this class never stops them.
        loadingImage.setImageResource(R.drawable.anim_loading);
        loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
        loadingAnimation.start();
        cancelTipsLayout = parent.findViewById(R.id.rl_cancel_tips);
        cancellingLayout = parent.findViewById(R.id.rl_cancelling);
        cancelledLayout = parent.findViewById(R.id.rl_cancelled);
    }

    /**
     * Makes the dismiss button visible with the given label.
     */
    public void setCancelText(final String text) {
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(text);
    }

    public Button getCancelButton() {
        return cancelButton;
    }
}
