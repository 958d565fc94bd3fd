/*
 * Shows one OTC order, fetched by the id passed in the intent, and lets the user act on it.
 * onCreate reads orderId and calls initView, which binds the views, wires the click handlers,
 * shows a loading overlay, selects the bank tab and calls loadOrder. loadOrder's reply stores the
 * order, then fills texts, colours and button visibility by trade side and status, and fills or
 * hides each payment method. The payType chosen through selectPayType is what confirmTransfer
 * sends. cancelOrder, confirmTransfer and confirmReceipt each send orderId to BTAccount, and each
 * closes the screen on an OK/Success reply.
 */
package com.mellenia.oem.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellenia.oem.R;
import com.mellenia.oem.data.OTCOrder;
import com.mellenia.oem.dialog.QRCodeWindow;
import com.mellenia.oem.helper.BTAccount;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.bumptech.glide.Glide;
import com.seldenix.common.base.SwipeBaseActivity;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.uilogic.LogicLoadAnimation;
import com.seldenix.common.utils.MathHelper;
import com.seldenix.common.utils.NumberUtil;
import com.seldenix.common.utils.ToastUtil;
import com.seldenix.common.utils.UtilSystem;
import com.seldenix.common.views.pswkeyboard.OnPasswordInputFinish;
import com.seldenix.common.views.pswkeyboard.widget.PopEnterPassword;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class OTCOrderDetailActivity extends SwipeBaseActivity {

    private ImageView backButton;
    private TextView type;
    private TextView orderIdText;
    private TextView openType;
    private TextView detail;
    private TextView createdTime;
    private TextView singlePrice;
    private TextView volume;
    private TextView totalAmount;
    private TextView payWay;
    private TextView receiptAccount;
    private TextView paymentMethod;
    private TextView buyInfo;
    private TextView sellInfo;
    private Button cancelOrderButton;
    private Button transferButton;
    private Button receiveButton;
    private Button stateButton;

    private RadioButton bankTab;
    private RadioButton wechatTab;
    private RadioButton alipayTab;

    /**
     * Selected payment method: 1 bank tab, 2 alipay tab, 3 wechat tab, as set by selectPayType. It
     * starts at 1 to match the selectPayType(1) call in initView, and it is the value
     * confirmTransfer sends.
     */
    private int payType = 1;

    private RelativeLayout bankLayout;
    private TextView bankName;
    private TextView bankNameCopy;
    private TextView bankValue;
    private TextView bankCopy;
    private TextView accountValue;
    private TextView accountCopy;

    private RelativeLayout wechatLayout;
    private TextView wechatName;
    private TextView wechatNameCopy;
    private TextView wechatValue;
    private TextView wechatCopy;
    private ImageView wechatQr;

    private RelativeLayout alipayLayout;
    private TextView alipayName;
    private TextView alipayNameCopy;
    private TextView alipayValue;
    private TextView alipayCopy;
    private ImageView alipayQr;
    private TextView feedback;

    /**
     * Order id from the "orderId" extra, or 0 when the extra is absent. Every BTAccount call in
     * this class uses it.
     */
    private long orderId;

    /**
     * Shared by every copy button; each click replaces it with a fresh plain-text clip before
     * setting it on the clipboard.
     */
    private ClipData clipData;
    private ClipboardManager clipboardManager;

    /**
     * Overlay shown at the end of initView and hidden when loadOrder gets any reply, success or
     * not.
     */
    private LogicLoadAnimation loadAnimation = new LogicLoadAnimation();

    /**
     * Last order from a successful loadOrder reply. It stays null until then, so the QR click
     * handlers return without showing anything.
     */
    private OTCOrder order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otc_order_detail);

        // Fetched once before initView, so that the copy listeners wired there all use this one
        // manager.
        clipboardManager = (ClipboardManager) getSystemService(OTCOrderDetailActivity.CLIPBOARD_SERVICE);

        try {
            // getLongExtra returns the default 0 when the extra is missing; any exception is
            // swallowed and orderId stays 0.
            orderId = getIntent().getLongExtra("orderId", 0);
        } catch (Exception e) {}

        // initView looks up every view by id, so it must run after setContentView; it also starts
        // the first load.
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        try {
            // Only the field changes here and the shown order is not reloaded, so later cancel,
            // transfer and receipt calls use the new id.
            orderId = intent.getLongExtra("orderId", 0);
        } catch (Exception e) {}
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void initView() {
        super.initView();

        backButton = findViewById(R.id.iv_left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        type = findViewById(R.id.tv_type);
        orderIdText = findViewById(R.id.tv_order_id);
        openType = findViewById(R.id.tv_open_type);
        detail = findViewById(R.id.tv_detail);
        createdTime = findViewById(R.id.tv_time);
        singlePrice = findViewById(R.id.tv_single_price_value);
        volume = findViewById(R.id.tv_volume_value);
        totalAmount = findViewById(R.id.tv_total_amount_value);
        payWay = findViewById(R.id.tv_pay_way_value);
        receiptAccount = findViewById(R.id.tv_receipt_account);
        paymentMethod = findViewById(R.id.tv_payment_method);
        buyInfo = findViewById(R.id.tv_trade_info_buy);
        sellInfo = findViewById(R.id.tv_trade_info_sell);
        cancelOrderButton = findViewById(R.id.btn_cancel_order);
        cancelOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the cancel without a password; cancelOrder asks for one only if the
                // server replies ASSERT_PERMISSION_DENIED.
                cancelOrder("");
            }
        });
        transferButton = findViewById(R.id.btn_transfer_money);
        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmTransfer();
            }
        });
        receiveButton = findViewById(R.id.btn_receive_money);
        receiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmReceipt();
            }
        });
        // stateButton gets no click handler; loadOrder sets only its text and visibility so that
        // it shows the current state.
        stateButton = findViewById(R.id.btn_state_info);

        // Tab codes are bank 1, wechat 3 and alipay 2, the same codes that selectPayType and the
        // paid_type branch in loadOrder use.
        bankTab = findViewById(R.id.tab_bank);
        bankTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPayType(1);
            }
        });

        wechatTab = findViewById(R.id.tab_wechat);
        wechatTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPayType(3);
            }
        });

        alipayTab = findViewById(R.id.tab_alipay);
        alipayTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPayType(2);
            }
        });

        bankLayout = findViewById(R.id.rl_bank);
        bankName = findViewById(R.id.tv_name_bank_value);
        bankNameCopy = findViewById(R.id.iv_name_bank_copy);
        // Each copy button puts the current text of its neighbouring value on the clipboard as
        // plain text labelled "text" and shows a toast. The same pattern repeats for every bank,
        // wechat and alipay row below.
        bankNameCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clipData = ClipData.newPlainText("text", bankName.getText());
                clipboardManager.setPrimaryClip(clipData);

                ToastUtil.showToast(LogicGlobal.appContext, getString(R.string.str_copy_succeed));
            }
        });
        bankValue = findViewById(R.id.tv_bank_value);
        bankCopy = findViewById(R.id.iv_bank_copy);
        bankCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clipData = ClipData.newPlainText("text", bankValue.getText());
                clipboardManager.setPrimaryClip(clipData);

                ToastUtil.showToast(LogicGlobal.appContext, getString(R.string.str_copy_succeed));
            }
        });
        accountValue = findViewById(R.id.tv_account_value);
        accountCopy = findViewById(R.id.iv_account_copy);
        accountCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clipData = ClipData.newPlainText("text", accountValue.getText());
                clipboardManager.setPrimaryClip(clipData);

                ToastUtil.showToast(LogicGlobal.appContext, getString(R.string.str_copy_succeed));
            }
        });

        wechatLayout = findViewById(R.id.rl_wechat);
        wechatName = findViewById(R.id.tv_name_wechat_value);
        wechatNameCopy = findViewById(R.id.iv_name_wechat_copy);
        wechatNameCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clipData = ClipData.newPlainText("text", wechatName.getText());
                clipboardManager.setPrimaryClip(clipData);

                ToastUtil.showToast(LogicGlobal.appContext, getString(R.string.str_copy_succeed));
            }
        });
        wechatValue = findViewById(R.id.tv_wechat_value);
        wechatCopy = findViewById(R.id.iv_wechat_copy);
        wechatCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clipData = ClipData.newPlainText("text", wechatValue.getText());
                clipboardManager.setPrimaryClip(clipData);

                ToastUtil.showToast(LogicGlobal.appContext, getString(R.string.str_copy_succeed));
            }
        });
        wechatQr = findViewById(R.id.iv_wechat_qr);
        // The wechat QR popup reads the pay_info paypal entry, the same entry loadOrder loads into
        // wechatQr and the wechat text views. The guard makes the click do nothing until loadOrder
        // has stored an order that has that entry.
        wechatQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (order == null || order.getPay_info() == null
                        || order.getPay_info().getPaypal() == null) return;

                QRCodeWindow qr = new QRCodeWindow(OTCOrderDetailActivity.this);
                // The "https:" prefix matches the one loadOrder puts on the same qr value for
                // Glide, so the popup and the thumbnail load one URL.
                qr.showQrCode("https:"+order.getPay_info().getPaypal().getQr());
                qr.showAtLocation(alipayQr, Gravity.CENTER, 0, 0);
            }
        });

        alipayLayout = findViewById(R.id.rl_alipay);
        alipayName = findViewById(R.id.tv_name_alipay_value);
        alipayNameCopy = findViewById(R.id.iv_name_alipay_copy);
        alipayNameCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clipData = ClipData.newPlainText("text", alipayName.getText());
                clipboardManager.setPrimaryClip(clipData);

                ToastUtil.showToast(LogicGlobal.appContext, getString(R.string.str_copy_succeed));
            }
        });
        alipayValue = findViewById(R.id.tv_alipay_value);
        alipayCopy = findViewById(R.id.iv_alipay_copy);
        alipayCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clipData = ClipData.newPlainText("text", alipayValue.getText());
                clipboardManager.setPrimaryClip(clipData);

                ToastUtil.showToast(LogicGlobal.appContext, getString(R.string.str_copy_succeed));
            }
        });
        alipayQr = findViewById(R.id.iv_alipay_qr);
        // Same guard and popup as the wechat QR, but reading the pay_info ali_pay entry.
        alipayQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (order == null || order.getPay_info() == null
                        || order.getPay_info().getAli_pay() == null) return;

                QRCodeWindow qr = new QRCodeWindow(OTCOrderDetailActivity.this);
                qr.showQrCode("https:"+order.getPay_info().getAli_pay().getQr());
                qr.showAtLocation(alipayQr, Gravity.CENTER, 0, 0);
            }
        });
        feedback = findViewById(R.id.tv_feedback);
        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // The overlay is attached to the parent of the nsv view so it covers the content while the
        // order loads; loadOrder's callback hides it.
        loadAnimation.show(this, ((ViewGroup)(findViewById(R.id.nsv)).getParent()));

        // Selects the bank tab before any data arrives, so one layout is visible and payType
        // matches its default; loadOrder may switch it based on the order's paid_type.
        selectPayType(1);
        loadOrder();
    }

    /**
     * Reports the buyer's payment using the currently selected payType. The button for it is
     * visible only for a buy order in the pay state. On an OK/Success reply the screen closes;
     * otherwise the server message is toasted.
     */
    private void confirmTransfer() {
        BTAccount.getInstance().payOTCOrder(orderId, payType, new IResponse<OTCOrder>() {
            @Override
            public void onResponse(String code, String message, OTCOrder data) {
                if (TextUtils.equals(code, "OK")
                        && TextUtils.equals(message, "Success")) {
                    ToastUtil.showToast(LogicGlobal.appContext, getString(R.string.str_submit_success));
                    finish();
                } else {
                    ToastUtil.showToast(LogicGlobal.appContext, message);
                }
            }
        });
    }

    /**
     * Fetches the order by orderId and renders it in one pass: side, amounts, paid-type tab,
     * creation time, status and buttons, and then each payment method. An OK reply with null data
     * changes nothing and shows no toast.
     */
    private void loadOrder() {
        BTAccount.getInstance().getOTCOrder(orderId, new IResponse<OTCOrder>() {
            @Override
            public void onResponse(String code, String message, OTCOrder data) {
                // The loading overlay from initView comes down on every reply.
                if (loadAnimation.isShowing()) {
                    loadAnimation.hide();
                }
                // Success needs both code "OK" and message "Success"; any other reply only toasts
                // the server message.
                if (TextUtils.equals(code, "OK")
                        && TextUtils.equals(message, "Success")) {
                    if (data != null) {
                        order = data;
                        boolean hasBank = false;
                        boolean hasAlipay = false;

                        // good_way: 2 = buy, 1 = sell
                        int goodWay = data.getGood_way();
                        // Buy side: green colours, the payment-method section and buy info are
                        // shown, and the receipt account is hidden. The sell branch below mirrors
                        // it in red. Any other good_way value leaves these views untouched.
                        if (goodWay == OTCOrder.ORDER_WAY_BUY) {
                            type.setText(getString(R.string.str_buy) + data.getCoin_code());
                            type.setTextColor(getResources().getColor(R.color.colorGreen));

                            // This label is looked up again on every reply instead of being kept
                            // as a field.
                            TextView tv_total_amount = findViewById(R.id.tv_total_amount);
                            tv_total_amount.setTextColor(getResources().getColor(R.color.colorGreen));
                            totalAmount.setTextColor(getResources().getColor(R.color.colorGreen));
                            receiptAccount.setVisibility(View.GONE);
                            paymentMethod.setVisibility(View.VISIBLE);
                            buyInfo.setVisibility(View.VISIBLE);
                            sellInfo.setVisibility(View.GONE);
                        } else if (goodWay == OTCOrder.ORDER_WAY_SELL) {
                            type.setText(getString(R.string.str_sell) + data.getCoin_code());
                            type.setTextColor(getResources().getColor(R.color.colorRed));

                            TextView tv_total_amount = findViewById(R.id.tv_total_amount);
                            tv_total_amount.setTextColor(getResources().getColor(R.color.colorRed));
                            totalAmount.setTextColor(getResources().getColor(R.color.colorRed));
                            receiptAccount.setVisibility(View.VISIBLE);
                            paymentMethod.setVisibility(View.GONE);
                            buyInfo.setVisibility(View.GONE);
                            sellInfo.setVisibility(View.VISIBLE);
                        }
                        orderIdText.setText(getString(R.string.str_order_id_mao) + data.getOrder_id());
                        singlePrice.setText(data.getPrice() + " " + data.getCurrency());
                        volume.setText(data.getVol());
                        // The total is computed here as MathHelper.mul(price, vol); for example,
                        // price 6.5 and volume 3 give 19.5. The result is then formatted by
                        // NumberUtil.getDecimalFormat(2) and followed by the currency.
                        totalAmount.setText(NumberUtil.getDecimalFormat(2).format(MathHelper.mul(data.getPrice(), data.getVol())) + " " + data.getCurrency());
                        payWay.setText(data.getTrade_code() + getString(R.string.str_otc_order_id_info));
                        // This local shadows the payType field for the rest of the callback, while
                        // selectPayType still writes the field. A value outside 1 to 3 selects
                        // nothing here.
                        int payType = data.getPaid_type();
                        if (payType == 1) {
                            selectPayType(1);
                        } else if (payType == 2) {
                            selectPayType(2);
                        } else if (payType == 3) {
                            selectPayType(3);
                        }

                        // created_at is UTC with fractional seconds; drop them before parsing
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                        // Parsing in GMT makes the trailing literal Z read as UTC. The display
                        // format below has no zone set, so it prints in the device's default time
                        // zone.
                        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                        Date date = null;
                        try {
                            String dateString = data.getCreated_at();
                            // Cutting at the last dot and re-adding Z turns a value shaped like
                            // HH:mm:ss.fffZ into HH:mm:ssZ, which the pattern expects; a value
                            // without a dot is parsed as it is. On ParseException, createdTime
                            // keeps its previous text.
                            if (dateString.contains(".")) dateString = dateString.substring(0, dateString.lastIndexOf(".")) + "Z";
                            date = simpleDateFormat.parse(dateString);
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            createdTime.setText(format.format(date));
                        } catch (ParseException e) {}

                        // Status picks the label and the action button. While paying, the buyer
                        // gets cancel and transfer, and the seller gets only a state label. In the
                        // receive state, the seller gets the receipt button and the buyer gets a
                        // state label.
                        int status = data.getStatus();
                        if (status == OTCOrder.ORDER_STATE_PAY) {
                            if (goodWay == OTCOrder.ORDER_WAY_BUY) {
                                openType.setText(R.string.str_otc_buystate1);
                                openType.setTextColor(getResources().getColor(R.color.colorTextSelector));

                                cancelOrderButton.setVisibility(View.VISIBLE);
                                transferButton.setVisibility(View.VISIBLE);
                                receiveButton.setVisibility(View.GONE);
                                stateButton.setVisibility(View.GONE);
                            } else if (goodWay == OTCOrder.ORDER_WAY_SELL) {
                                openType.setText(R.string.str_otc_sellstate1);
                                openType.setTextColor(getResources().getColor(R.color.colorTextSelector));

                                cancelOrderButton.setVisibility(View.GONE);
                                transferButton.setVisibility(View.GONE);
                                receiveButton.setVisibility(View.GONE);
                                stateButton.setVisibility(View.VISIBLE);
                                stateButton.setText(R.string.str_otc_sellstate1);
                            }
                        } else if (status == OTCOrder.ORDER_STATE_RECEIVE) {
                            if (goodWay == OTCOrder.ORDER_WAY_BUY) {
                                openType.setText(R.string.str_otc_buystate2);
                                openType.setTextColor(getResources().getColor(R.color.colorTextSelector));

                                cancelOrderButton.setVisibility(View.GONE);
                                transferButton.setVisibility(View.GONE);
                                receiveButton.setVisibility(View.GONE);
                                stateButton.setVisibility(View.VISIBLE);
                                stateButton.setText(R.string.str_otc_buystate2);
                            } else if (goodWay == OTCOrder.ORDER_WAY_SELL) {
                                openType.setText(R.string.str_otc_sellstate2);
                                openType.setTextColor(getResources().getColor(R.color.colorTextSelector));

                                cancelOrderButton.setVisibility(View.GONE);
                                transferButton.setVisibility(View.GONE);
                                receiveButton.setVisibility(View.VISIBLE);
                                stateButton.setVisibility(View.GONE);
                            }
                        } else if (status == OTCOrder.ORDER_STATE_CANCEL) {
                            // The canceled and complete states change only texts and colours, not
                            // which buttons are visible.
                            openType.setText(R.string.str_order_canceled);
                            openType.setTextColor(getResources().getColor(R.color.colorRed));

                            stateButton.setText(R.string.str_order_canceled);
                        } else if (status == OTCOrder.ORDER_STATE_COMPLETE) {
                            openType.setText(R.string.str_order_complete);
                            openType.setTextColor(getResources().getColor(R.color.colorYellowNormal));

                            stateButton.setText(R.string.str_order_complete);
                        }

                        // Each payment method is filled when present in pay_info; otherwise its
                        // tab and layout are hidden. This runs after the paid-type selection
                        // above, so a hidden layout stays hidden even if that type was just
                        // selected.
                        if (data.getPay_info() != null && data.getPay_info().getBank() != null) {
                            hasBank = true;

                            bankName.setText(data.getPay_info().getBank().getAccount_name());
                            accountValue.setText(data.getPay_info().getBank().getNumber());
                            // Bank name and branch name are joined with no separator between them.
                            bankValue.setText(data.getPay_info().getBank().getBank_name() + data.getPay_info().getBank().getBranch_name());
                        } else {
                            bankTab.setVisibility(View.GONE);
                            bankLayout.setVisibility(View.GONE);
                        }

                        if (data.getPay_info() != null && data.getPay_info().getAli_pay() != null) {
                            hasAlipay = true;

                            alipayName.setText(data.getPay_info().getAli_pay().getAccount_name());
                            alipayValue.setText(data.getPay_info().getAli_pay().getAccount());
                            // Glide is given the application context, so this load is not bound to
                            // the activity's lifecycle.
                            Glide.with(LogicGlobal.appContext).load("https:"+data.getPay_info().getAli_pay().getQr()).into(alipayQr);
                        } else {
                            alipayTab.setVisibility(View.GONE);
                            alipayLayout.setVisibility(View.GONE);
                        }

                        if (data.getPay_info() != null && data.getPay_info().getPaypal() != null) {
                            // The wechat views show the pay_info paypal entry. No has-flag is kept
                            // for it, because the fallback below picks wechat last in any case.
                            wechatName.setText(data.getPay_info().getPaypal().getAccount_name());
                            wechatValue.setText(data.getPay_info().getPaypal().getAccount());
                            Glide.with(LogicGlobal.appContext).load("https:"+data.getPay_info().getPaypal().getQr()).into(wechatQr);
                        } else {
                            wechatTab.setVisibility(View.GONE);
                            wechatLayout.setVisibility(View.GONE);
                        }

                        // No pay type chosen yet: show the first available method
                        if (payType == 0) {
                            // payType here is the local paid_type, not the field, so this fallback
                            // runs only when the order reports 0. It tries bank first, then
                            // alipay, and otherwise picks the wechat tab.
                            if (hasBank) {
                                selectPayType(1);
                            } else if (hasAlipay) {
                                selectPayType(2);
                            } else {
                                selectPayType(3);
                            }
                        }
                    }
                } else {
                    // Failure path: the overlay is already hidden and the views keep what initView
                    // set.
                    ToastUtil.showToast(LogicGlobal.appContext, message);
                }
            }
        });
    }

    /**
     * Cancels in up to two rounds. An empty pwd calls cancelOTCOrder. If the server answers
     * ASSERT_PERMISSION_DENIED, a password keyboard pops up, and the finished input goes through
     * UtilSystem.encodePassword into a second call, which uses cancelOTCOrderWithValidate.
     */
    private void cancelOrder(String pwd) {
        IResponse<OTCOrder> iResponse = new IResponse<OTCOrder>() {
            @Override
            public void onResponse(String code, String message, OTCOrder data) {
                if (TextUtils.equals(code, "ASSERT_PERMISSION_DENIED")) {
                    final PopEnterPassword popEnterPassword = new PopEnterPassword(OTCOrderDetailActivity.this);
                    popEnterPassword.showAtLocation(cancelOrderButton, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    popEnterPassword.setOnPasswordInputFinish(new OnPasswordInputFinish() {
                        @Override
                        public void inputFinish(String pwd) {
                            // Recursion with a non-empty pwd routes this call to the validated
                            // cancel; the keyboard is dismissed right after the request is sent.
                            cancelOrder(UtilSystem.encodePassword(pwd));
                            popEnterPassword.dismiss();
                        }
                    });
                    // Returning skips the toast below, since asking for the password handles the
                    // denied reply. A denied reply to the validated call opens the keyboard again.
                    return;
                }

                if (TextUtils.equals(code, "OK")
                        && TextUtils.equals(message, "Success")) {
                    ToastUtil.showToast(LogicGlobal.appContext, getString(R.string.str_order_canceled));
                    finish();
                } else {
                    ToastUtil.showToast(LogicGlobal.appContext, message);
                }
            }
        };

        // Only a null or empty pwd selects the unvalidated call.
        if (TextUtils.isEmpty(pwd)) {
            BTAccount.getInstance().cancelOTCOrder(orderId, iResponse);
        } else {
            BTAccount.getInstance().cancelOTCOrderWithValidate(orderId, pwd, iResponse);
        }
    }

    /**
     * Checks the tab and shows only the matching layout: 1 bank, 2 alipay, 3 wechat. Any other
     * value only sets payType and changes no views. Tabs are never hidden here; loadOrder hides
     * them for missing methods.
     */
    private void selectPayType(int type) {
        payType = type;
        if(type == 1){
            bankTab.setChecked(true);
            bankLayout.setVisibility(View.VISIBLE);
            wechatLayout.setVisibility(View.GONE);
            alipayLayout.setVisibility(View.GONE);
        }else if(type == 2){
            alipayTab.setChecked(true);
            bankLayout.setVisibility(View.GONE);
            wechatLayout.setVisibility(View.GONE);
            alipayLayout.setVisibility(View.VISIBLE);
        }else if(type == 3){
            wechatTab.setChecked(true);
            bankLayout.setVisibility(View.GONE);
            wechatLayout.setVisibility(View.VISIBLE);
            alipayLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Confirms that the seller received the payment. The button for it is shown only for a sell
     * order in the receive state. The reply is handled like confirmTransfer: close on OK/Success,
     * otherwise toast the message.
     */
    private void confirmReceipt() {
        BTAccount.getInstance().confirmOTCOrderReceipt(orderId, new IResponse<OTCOrder>() {
            @Override
            public void onResponse(String code, String message, OTCOrder data) {
                if (TextUtils.equals(code, "OK")
                        && TextUtils.equals(message, "Success")) {
                    ToastUtil.showToast(LogicGlobal.appContext, getString(R.string.str_submit_success));
                    finish();
                } else {
                    ToastUtil.showToast(LogicGlobal.appContext, message);
                }
            }
        });
    }
}
