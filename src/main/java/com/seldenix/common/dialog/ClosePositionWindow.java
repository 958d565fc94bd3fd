/*
 * Shows a full-screen popup for closing one contract position at a price and volume the user
 * enters. bindPosition stores the position, fills the unit labels and the maximum closable volume
 * (hold minus frozen) and prefills the price with the cached last price. One text watcher on both
 * fields trims price and volume to the contract's decimals and moves the seek bar to match the
 * volume. Moving the bar writes a whole-number volume, and a tag on the volume field keeps the two
 * from feeding back. The confirm button builds a closing order, sends it through
 * ReqHelper.submitOrder and dismisses; OrderSubmitCallback handles the reply and any password
 * retry.
 */
package com.seldenix.common.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.seldenix.common.R;
import com.seldenix.common.helper.ReqHelper;
import com.seldenix.common.model.Contract;
import com.seldenix.common.model.ContractOrder;
import com.seldenix.common.model.ContractPosition;
import com.seldenix.common.model.ContractTicker;
import com.seldenix.common.uilogic.SwapLogicGlobal;
import com.seldenix.common.utils.MathHelper;
import com.seldenix.common.utils.ToastUtil;
import com.seldenix.common.views.bubble.BubbleSeekBar;

public class ClosePositionWindow extends PopupWindow implements View.OnClickListener {

    private static final int DEFAULT_ANIM_DURATION = 700;
    private long animDuration = DEFAULT_ANIM_DURATION;
    private AnimatorSet animatorSet;

    private ContractPosition position;

    private LinearLayout frameLayout;
    private Button closeButton;
    private Button cancelButton;
    /**
     * Package-private so OrderSubmitCallback can re-enable it and anchor the password popup to it.
     */
    Button okButton;
    private EditText priceEdit;
    private EditText volumeEdit;
    private TextView priceUnitText;
    private TextView volumeUnitText;
    private TextView maxCloseText;
    private BubbleSeekBar seekBar;
    /**
     * Package-private so OrderSubmitCallback can build the password popup from it.
     */
    Context context;

    /**
     * Shared by both edit fields, so any edit runs both trimming steps; their setText calls fire
     * this watcher again, and that pass ends once the text no longer needs trimming.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            trimPriceDecimals();
            updateSeekBarFromVolume();
        }
    };


    public ClosePositionWindow(Context context) {
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }

        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.dialog_close_position, null);
        setContentView(view);
        setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();

        setBackgroundDrawable(new BitmapDrawable());

        initViews(view);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_close) {
            dismiss();
        } else if (id == R.id.btn_ok) {

        }
    }

    /**
     * Trims the volume to the contract's volume decimals, then, unless the text came from the seek
     * bar, sets the bar to the volume as a percentage of hold minus frozen volume, capped at 100.
     */
    private void updateSeekBarFromVolume() {
        // A comma is read as a decimal point in this local copy; the field text is only rewritten
        // when trimming occurs.
        String volume = volumeEdit.getText().toString().replace(",", ".");
        if (TextUtils.isEmpty(volume)) {
            return;
        }

        //位数控制
        int volumeDecimals = 0000;
        int pos02 = 0000;

        if (position == null) {
            return;
        }

        Contract contract = SwapLogicGlobal.findContract(position.getContract_id());
        if (contract == null) {
            return;
        }

        //数量
        String volumeUnit = contract.getVolUnit();
        if (volumeUnit.contains(".")) {
            // Counts the dot with the fractional digits: a unit of "0.01" gives 3, so "1.2345" is
            // cut at dot index 1 + 3 = 4 to "1.23".
            volumeDecimals = volumeUnit.length() - volumeUnit.indexOf(".");
            if (volume.contains(".")) {
                pos02 = volume.indexOf(".") + volumeDecimals;

                if (pos02 < volume.length()) {
                    volume = volume.substring(0, pos02);
                    volumeEdit.setText(volume);
                }
            }
        } else {
            // With a whole-number unit every dot is removed, so "12.5" becomes "125".
            if (volume.contains(".")) {
                volume = volume.replace(".", "");
                volumeEdit.setText(volume);
            }
        }

        if (volume.equals(".")) {
            volume = "0";
            volumeEdit.setText("0");
        }

        // Keeps the cursor at the end after any rewrite.
        volumeEdit.setSelection(volume.length());

        // Tag 1 means the volume was just set from the seek bar
        if (volumeEdit.getTag() != null && (int) volumeEdit.getTag() == 1) {

        } else {
            // Example: 30 typed with hold 100 and frozen 20 gives 30 / 80 * 100 = 37.5; any volume
            // above 80 is capped at 100.
            double d = MathHelper.div(MathHelper.toDouble(volume), MathHelper.sub(position.getHoldVol(), position.getFreezeVol())) * 100;
            float tmpProgress = (float) (Math.min(d, 100));
            seekBar.setProgress(tmpProgress);
        }
    }

    /**
     * Same trimming as the volume path but against getPriceUnit2, with no seek bar update.
     */
    private void trimPriceDecimals() {
        String pricePrecision = priceEdit.getText().toString().replace(",", ".");
        if (TextUtils.isEmpty(pricePrecision)) {
            return;
        }

        //位数控制
        int priceDecimals = 0000;
        int pos01 = 0000;

        if (position == null) {
            return;
        }

        Contract contract = SwapLogicGlobal.findContract(position.getContract_id());
        if (contract == null) {
            return;
        }

        //价格
        String priceUnit = contract.getPriceUnit2();
        if (priceUnit.contains(".")) {
            // Digits after the dot plus the dot itself, for example 3 for "0.01".
            priceDecimals = priceUnit.length() - priceUnit.indexOf(".");

            // A unit ending in a dot yields 1; setting it to 0 makes the cut index equal the dot
            // position, so "5.7" becomes "5".
            if (priceDecimals == 1) {
                priceDecimals = 0;
            }

            if (pricePrecision.contains(".")) {
                // With unit "0.01" and "12.345" the dot is at 2 and the cut at 2 + 3 = 5, giving
                // "12.34".
                pos01 = pricePrecision.indexOf(".") + priceDecimals;

                if (pos01 < pricePrecision.length()) {
                    pricePrecision = pricePrecision.substring(0, pos01);
                    priceEdit.setText(pricePrecision);
                }
            }
        } else {
            if (pricePrecision.contains(".")) {
                pricePrecision = pricePrecision.replace(".", "");
                priceEdit.setText(pricePrecision);
            }
        }

        if (pricePrecision.equals(".")) {
            pricePrecision = "0";
            priceEdit.setText("0");
        }

        priceEdit.setSelection(pricePrecision.length());
    }

    public void setOkButtonText(final String text) {
        okButton.setVisibility(View.VISIBLE);
        okButton.setText(text);
    }

    public Button getOkButton() {
        return okButton;
    }

    /**
     * Returns the raw field text, which may still hold a comma as decimal separator because the
     * watcher only rewrites the field when it trims.
     */
    public String getPriceText() {
        return priceEdit.getText().toString();
    }

    public String getVolumeText() {
        return volumeEdit.getText().toString();
    }

    /**
     * Same motion as the market-price window, using the nineoldandroids animator classes: 300
     * pixels up over 700 ms and a fade in over 1050 ms.
     */
    public void showAnimation() {
        animatorSet = new AnimatorSet();
        ObjectAnimator animYTrans = ObjectAnimator.ofFloat(frameLayout, "translationY", 300, 0);
        animYTrans.setDuration(animDuration);

        ObjectAnimator animAlpha = ObjectAnimator.ofFloat(frameLayout, "alpha", 0.0f, 1.0f);
        animAlpha.setDuration(animDuration * 3 / 2);

        animatorSet.playTogether(animYTrans, animAlpha);
        animatorSet.start();
    }

    /**
     * Returns without changing the labels if the position is null or its contract is unknown.
     */
    public void bindPosition(ContractPosition position) {
        if (position == null) {
            return;
        }

        this.position = position;

        Contract c = SwapLogicGlobal.findContract(this.position.getContract_id());
        if (c == null) {
            return;
        }

        priceUnitText.setText(c.getQuoteCoin());
        volumeUnitText.setText(context.getString(R.string.str_contracts_unit));
        // Hold minus frozen volume rounded to 0 decimals: hold 100 and frozen 20 show 80.
        maxCloseText.setText(context.getString(R.string.str_max_close) + MathHelper.round(MathHelper.sub(this.position.getHoldVol(), this.position.getFreezeVol()), 0) + context.getString(R.string.str_contracts_unit));

        // The price is only prefilled when a ticker is cached; setText fires the watcher, which
        // can trim it now that the position is stored.
        ContractTicker tk = SwapLogicGlobal.findContractTicker(this.position.getContract_id());
        if (tk != null) {
            priceEdit.setText(tk.getLast_price());
        }
    }

    public Button getCloseButton() {
        return closeButton;
    }

    private void initViews(View parent) {
        frameLayout = parent.findViewById(R.id.ll_frame);

        closeButton = parent.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        okButton = parent.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String volume;
                String price;
                // Empty fields are read as 0; a volume of 0 or less stops here with a toast, while
                // a price of 0 is still sent.
                if (TextUtils.isEmpty(volumeEdit.getText().toString())) {
                    volume = "0";
                } else {
                    volume = volumeEdit.getText().toString();
                }

                if (TextUtils.isEmpty(priceEdit.getText().toString())) {
                    price = "0";
                } else {
                    price = priceEdit.getText().toString();
                }

                if (MathHelper.toDouble(volume) <= 0) {
                    ToastUtil.show(context, context.getString(R.string.str_volume_too_low));
                    return;
                }

                // The window is dismissed right after sending, before any reply; the callback
                // keeps its own reference to this window.
                submitOrder(price, volume, "");

                dismiss();
            }
        });

        cancelButton = parent.findViewById(R.id.btn_cancel);

        priceEdit = parent.findViewById(R.id.et_price);
        volumeEdit = parent.findViewById(R.id.et_volume);

        // Both fields share one watcher, see textWatcher.
        priceEdit.addTextChangedListener(textWatcher);
        volumeEdit.addTextChangedListener(textWatcher);

        priceUnitText = parent.findViewById(R.id.tv_price_unit);
        volumeUnitText = parent.findViewById(R.id.tv_volume_unit);
        maxCloseText = parent.findViewById(R.id.tv_max_close);

        seekBar = parent.findViewById(R.id.sb_seekbar);
        seekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressActionUp(BubbleSeekBar bubbleSeekBar, int i, float v) {
                // Clears the tag when the finger lifts so later typing moves the bar again.
                volumeEdit.setTag(0);
            }

            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int i, float v) {
                // Marks the coming setText as set from the bar so updateSeekBarFromVolume does not
                // move the bar back.
                volumeEdit.setTag(1);

                double temProgress = MathHelper.sub(position.getHoldVol(), position.getFreezeVol());
                // Volume is the closable amount times the bar percentage, cut to an int: 80
                // closable at 37 gives 29.6, shown as 29.
                double vol = MathHelper.mul(temProgress, MathHelper.div(i, 100.0));
                volumeEdit.setText("" + (int) vol);
            }

            @Override
            public void onProgressFinally(BubbleSeekBar bubbleSeekBar, int i, float v) {

            }
        });
    }

    public void setCancelText(final String text) {
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(text);
    }

    public Button getCancelButton() {
        return cancelButton;
    }

    /**
     * Builds a closing order for the stored position and sends it; OrderSubmitCallback also calls
     * it with an encoded password after a permission-denied reply.
     */
    final void submitOrder(String price, String volume, String password) {
        if (position == null) {
            return;
        }

        Contract c = SwapLogicGlobal.findContract(position.getContract_id());
        if (c == null) {
            return;
        }

        ContractOrder order = new ContractOrder();
        order.setContract_id(this.position.getContract_id());
        // The current time in milliseconds serves as the nonce.
        order.setNonce(System.currentTimeMillis());
        order.setVol(volume);

        // A long position is closed with way 3 and any other type with way 2; both carry the
        // position id.
        if (position.getPositionType() == ContractPosition.POSITION_TYPE_LONG) {
            order.setPositionId(position.getPositionId());
            order.setWay(3);
        } else {
            order.setPositionId(position.getPositionId());
            order.setWay(2);
        }

        order.setPrice(price);
        order.setCategory(1);

        // Stays disabled until OrderSubmitCallback runs, which re-enables it for every reply.
        okButton.setEnabled(false);

        OrderSubmitCallback cb = new OrderSubmitCallback(this, price, volume);
        if (TextUtils.isEmpty(password)) {
            ReqHelper.instance.submitOrder(order, cb);
        } else {
            ReqHelper.instance.submitOrder(order, cb);
        }
    }
}
