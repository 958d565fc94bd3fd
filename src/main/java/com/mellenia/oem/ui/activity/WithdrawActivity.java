/*
 * Runs the withdrawal form: the user picks a coin, a destination address or user id, an amount and
 * a verification code (plus an asset password when one is set), and the screen shows the available
 * balance, the fee and the net amount before sending the request through BTAccount. onCreate reads
 * the coin code, initView wires every view and picks the verification channel, and refreshBalance
 * fills the balance, fee and notice from LogicGlobal data. Each edit to the inputs reruns
 * updateConfirmState, which trims the amount, recomputes the net amount and enables the confirm
 * button; onConfirmClick then leads to submitWithdraw. The child screens report back through
 * onActivityResult, which rewrites the shared state (coinCode, spotCoin, addressType) and calls
 * refreshBalance again. initView must run before refreshBalance, because refreshBalance writes
 * into views that initView looks up and reads the spotCoin that initView sets.
 */
package com.mellenia.oem.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.mellenia.oem.R;
import com.mellenia.oem.data.CDWithdraw;
import com.mellenia.oem.data.UserAccount;
import com.mellenia.oem.helper.BTAccount;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.mellenia.oem.utils.verify.GeeVerifyUtils;
import com.bumptech.glide.Glide;
import com.seldenix.common.base.SwipeBaseActivity;
import com.seldenix.common.dialog.PromptWindow;
import com.seldenix.common.model.CoinNotice;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.model.SpotCoin;
import com.seldenix.common.model.TextWatcherImpl;
import com.seldenix.common.model.UserAsset;
import com.seldenix.common.model.WithdrawalConfig;
import com.seldenix.common.utils.MathHelper;
import com.seldenix.common.utils.ToastUtil;
import com.seldenix.common.utils.UtilSystem;
import com.seldenix.common.views.pswkeyboard.OnPasswordInputFinish;
import com.seldenix.common.views.pswkeyboard.widget.PopEnterPassword;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WithdrawActivity extends SwipeBaseActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Decides the hint, the fee text, whether the net amount subtracts the fee and the request
     * type (2 or 6). It changes only when AddressTypeActivity or AddressManagerActivity returns a
     * type.
     */
    private int addressType = 1; //1 提币地址， 2 内部转账
    /**
     * Chooses both where the code is sent (email or phone) and which request field receives it
     * (email_code or sms_code). The dropdown sets it straight from the list position, so index 0
     * must stay email and index 1 phone.
     */
    private int verifyType = 0; //0 email  1 sms
    /**
     * Key for every LogicGlobal and wallet lookup and the suffix added to each amount shown. It is
     * null when the starting intent carries no coin_code extra.
     */
    private String coinCode;

    /**
     * Fee rounded to 8 places from WithdrawalConfig in refreshBalance. It starts at 0 and keeps
     * its previous value when no config is found for the coin.
     */
    private double fee;
    /**
     * Coin metadata. Its volScale drives the amount trimming and the balance rounding; when it is
     * null, balances round to 8 places and the amount is not trimmed.
     */
    private SpotCoin spotCoin;
    /**
     * Supplies the fee and the minimum withdrawal volume. While it is null the minimum check uses
     * 0.
     */
    private WithdrawalConfig withdrawalConfig;

    private TextView limitBalanceText;
    private TextView factBalanceText;
    private EditText addressInput;
    private EditText amountInput;
    private EditText feeInput;
    private LinearLayout passwordLayout;
    private EditText passwordInput;
    private EditText codeInput;
    private TextView getCodeButton;
    private TextView allButton;
    private Button confirmButton;
    private ImageView codeTypeIcon;
    private TextView codeTypeText;
    private RelativeLayout selectCoinLayout;
    private RelativeLayout addressTypeLayout;
    private TextView addressTypeText;
    private TextView coinNameText;
    private ImageView coinIcon;
    private TextView recordButton;
    private ImageView backButton;
    private TextView feedbackText;
    private ImageView qrcodeButton;
    private ImageView addressManagerButton;
    private LinearLayout feeLayout;
    private TextView tipsText;
    private LinearLayout addressTagLayout;
    private EditText addressTagInput;
    private TextView addressTagTip;
    private ImageView feeInfoIcon;
    private RadioGroup protocolGroup;
    /**
     * 1, 2 or 3 for the omni, erc20 and trc20 tabs, set in onCheckedChanged. Only getChainName
     * reads it, and only when the coin is USDT.
     */
    private int chainType = 2;
    private PopupWindow dropdownWindow;
    private View dropdownView;
    private ListView dropdownList;
    /**
     * Built on the first dropdown and then reused, so its item list is fixed from that first
     * build.
     */
    private TextItemAdapter adapter;
    private GeeVerifyUtils geeVerify;
    /**
     * The 60-second cooldown that starts after a code is sent; onDestroy cancels it.
     */
    private CodeCountDownTimer codeTimer;
    /**
     * Rotation applied to codeTypeIcon when the dropdown opens and again when it is dismissed;
     * fillAfter is switched between the two uses.
     */
    private Animation animation;

    /**
     * Shared by the five text inputs, so any edit recomputes the net amount and the confirm button
     * state.
     */
    private TextWatcherImpl textWatcher = new TextWatcherImpl() {
        @Override
        public void afterTextChanged(Editable s) {
            updateConfirmState();
        }
    };

    /**
     * Request codes that onActivityResult uses to tell which child screen answered.
     */
    private static final int COIN_SELECT_REQUEST = 101;
    private static final int SCAN_REQUEST = 102;
    private static final int ADDRESS_MANAGER_REQUEST = 103;
    private static final int ADDRESS_TYPE_REQUEST = 104;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);

        // The extra may be missing, in which case coinCode stays null.
        try {
            coinCode = getIntent().getStringExtra("coin_code");
        } catch (Exception ex) {

        }

        // Order matters: initView looks up the views and spotCoin, and refreshBalance writes into
        // both.
        initView();
        this.refreshBalance();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so onTick and onFinish don't touch getCodeButton after the activity is
        // gone.
        if (codeTimer != null) {
            codeTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only coinCode is replaced here. The coin label, balance and fee shown stay unchanged
        // until a later path calls refreshBalance.
        try {
            coinCode = intent.getStringExtra("coin_code");
        } catch (Exception ex) {

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void initView() {
        super.initView();

        //返回键
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Runs after coinCode is read in onCreate, because the group's first visibility depends on
        // it.
        initProtocolGroup();

        //交易记录
        recordButton = findViewById(R.id.tv_record);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("title", getString(R.string.str_withdraw_record));
                intent.putExtra("coin_code", coinCode);
                // Type 2 is the value DwRecordActivity gets for this screen's records, together
                // with the current coin.
                intent.putExtra("type", 2);
                intent.setClass(WithdrawActivity.this, DwRecordActivity.class);
                WithdrawActivity.this.startActivity(intent);
            }
        });

        //扫码
        qrcodeButton = findViewById(R.id.iv_qrcode);
        qrcodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WithdrawActivity.this, SimpleCaptureActivity.class);
                // The scanned text comes back under SCAN_REQUEST and is put into the address
                // field.
                ActivityCompat.startActivityForResult(WithdrawActivity.this, intent, SCAN_REQUEST, null);
            }
        });

        //个人地址管理
        addressManagerButton = findViewById(R.id.iv_address_manager);
        addressManagerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WithdrawActivity.this, AddressManagerActivity.class);
                // Sends the coin name as displayed and the current chain. It sends the typed
                // address only when it is not empty, so the manager has an entry to mark.
                intent.putExtra("coin_code", coinNameText.getText().toString());
                intent.putExtra("coin_flag", chainType);
                String address = addressInput.getText().toString();
                if (!TextUtils.isEmpty(address)) {
                    intent.putExtra("checked_address", address);
                }
                ActivityCompat.startActivityForResult(WithdrawActivity.this, intent, ADDRESS_MANAGER_REQUEST, null);
            }
        });

        //意见反馈
        feedbackText = findViewById(R.id.tv_feedback);
        feedbackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        //选择币种
        selectCoinLayout = findViewById(R.id.rl_select_coin);
        selectCoinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WithdrawActivity.this, SelectCoinActivity.class);
                // The selected coin returns under COIN_SELECT_REQUEST as a coin_code extra.
                intent.putExtra("coin_code", coinNameText.getText().toString());
                intent.putExtra("type", 2);
                ActivityCompat.startActivityForResult(WithdrawActivity.this, intent, COIN_SELECT_REQUEST, null);
            }
        });
        coinNameText = findViewById(R.id.tv_coin);
        coinIcon = findViewById(R.id.iv_coin);

        feeLayout = findViewById(R.id.rl_fee);

        //地址类型
        addressTypeLayout = findViewById(R.id.rl_address_type);
        addressTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WithdrawActivity.this, AddressTypeActivity.class);
                // AddressTypeActivity returns its choice as the result code itself (1 or 2), not
                // in an extra.
                intent.putExtra("address_type", addressType);
                ActivityCompat.startActivityForResult(WithdrawActivity.this, intent, ADDRESS_TYPE_REQUEST, null);
            }
        });
        addressTypeText = findViewById(R.id.tv_address_type);
        // Matches the default addressType of 1.
        addressTypeText.setText(R.string.str_external_address);

        addressTagLayout = findViewById(R.id.ll_address_tag);
        addressTagInput = findViewById(R.id.et_address_tag);
        addressTagTip = findViewById(R.id.tv_address_tag_tip);

        // Coins in the EOS or XRP group need a memo, so the tag input and its tip are shown only
        // for those groups.
        spotCoin = LogicGlobal.globalData.getSpotCoin(coinCode);
        if (spotCoin != null) {
            coinNameText.setText(spotCoin.getName());
            Glide.with(this).load(spotCoin.getBig()).into(coinIcon);

            if (TextUtils.equals(spotCoin.getGroup(), "EOS") || TextUtils.equals(spotCoin.getGroup(), "XRP")) {
                addressTagLayout.setVisibility(View.VISIBLE);
                addressTagTip.setVisibility(View.VISIBLE);
            } else {
                addressTagLayout.setVisibility(View.GONE);
                addressTagTip.setVisibility(View.GONE);
            }
        }

        //验证码
        getCodeButton = findViewById(R.id.tv_get_code);
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendVerifyCode();
            }
        });

        //确认
        confirmButton = findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onConfirmClick();
            }
        });

        //可用余额
        limitBalanceText = findViewById(R.id.tv_limit_balance_value);
        //实际到账
        factBalanceText = findViewById(R.id.tv_fact_balance_value);

        //全部
        allButton = findViewById(R.id.tv_all);
        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The tag holds the plain formatted balance without the coin suffix;
                    // refreshBalance sets it only when a wallet asset exists. With no tag, or a
                    // balance of 0 or less, the tap does nothing. Setting the text fires the
                    // watcher, which trims extra decimals.
                    String limitBalance = (String) limitBalanceText.getTag();
                    if (TextUtils.isEmpty(limitBalance)) {
                        return;
                    }
                    double currentLimitBalance = Double.parseDouble(limitBalance);
                    if (currentLimitBalance > 0) {
                        amountInput.setText(limitBalance);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });


        feeInfoIcon = findViewById(R.id.iv_fee_info);
        feeInfoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Informational popup about the miner fee; its OK button only closes it.
                PromptWindow promptWindow = new PromptWindow(WithdrawActivity.this);
                promptWindow.setTitle(getString(R.string.str_miner_fee));
                promptWindow.setContent(getString(R.string.str_fee_tips));
                promptWindow.setOkText(getString(R.string.str_confirm));
                promptWindow.showAtLocation((View) WithdrawActivity.this.findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
                promptWindow.getOkButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        promptWindow.dismiss();
                    }
                });
            }
        });

        //提示tips
        tipsText = findViewById(R.id.tv_tips);

        //提币地址
        addressInput = findViewById(R.id.et_withdraw_address);
        // The fee field is also watched, although refreshBalance is what fills it.
        addressInput.addTextChangedListener(textWatcher);

        //提币数量
        amountInput = findViewById(R.id.et_withdrawal);
        amountInput.addTextChangedListener(textWatcher);

        //矿工费
        feeInput = findViewById(R.id.et_fee);
        feeInput.addTextChangedListener(textWatcher);

        //验证码
        codeInput = findViewById(R.id.et_code);
        codeInput.addTextChangedListener(textWatcher);

        //交易密码
        passwordInput = findViewById(R.id.et_password);
        passwordInput.addTextChangedListener(textWatcher);

        passwordLayout = findViewById(R.id.ll_password);

        codeTypeText = findViewById(R.id.tv_code_type);
        codeTypeIcon = findViewById(R.id.iv_code_type);

        // Set up once here and passed to every sendVerifyCode call.
        geeVerify = new GeeVerifyUtils();
        geeVerify.init(WithdrawActivity.this);

        //预加载
        animation = AnimationUtils.loadAnimation(this, R.anim.array_rotate);
        animation.setInterpolator(new LinearInterpolator());

        // With both a phone and an email and a status other than 1, SMS is the default and the
        // icon stays visible so the user can switch. With a phone only, SMS is fixed. With an
        // email only and a status other than 1, email is fixed. When none of these match,
        // verifyType stays 0 and the icon keeps its layout state. Example: an account with a
        // phone, an email and status 1 takes the second branch and gets a fixed SMS code.
        UserAccount account = BTAccount.getInstance().getUserAccount();
        if (account != null) {
            String phone = account.getPhone();
            String email = account.getEmail();
            int status = account.getStatus();

            if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(email) && status != 1) {
                verifyType = 1;
                codeTypeIcon.setVisibility(View.VISIBLE);
                codeTypeText.setText(R.string.str_phone_code);
            } else if (!TextUtils.isEmpty(phone)) {
                verifyType = 1;
                codeTypeIcon.setVisibility(View.INVISIBLE);
                codeTypeText.setText(R.string.str_phone_code);
            } else if (!TextUtils.isEmpty(email) && status != 1) {
                verifyType = 0;
                codeTypeIcon.setVisibility(View.INVISIBLE);
                codeTypeText.setText(R.string.str_email_code);

            }

            // The field is hidden only for -2. updateConfirmState and submitWithdraw demand the
            // password only when the value is 0 or more, so other negative values show the field
            // without requiring it.
            boolean hasAssetPassword = !(account.getAsset_password_effective_time() == -2); //-2  未设置,
            passwordLayout.setVisibility(hasAssetPassword ? View.VISIBLE : View.GONE);
        }

        //可切换验证码类型时响应点击
        if (codeTypeIcon.getVisibility() == View.VISIBLE) {
            codeTypeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCodeTypeDropdown();
                }
            });
            codeTypeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCodeTypeDropdown();
                }
            });
        }

        // Sets the starting state: with empty inputs the net amount shows 0.00 and confirm is
        // disabled.
        this.updateConfirmState();
    }

    /**
     * Sends the code to the account's email or phone, chosen by verifyType, and leaves the other
     * argument empty. The send counts as a success only when status is "OK" and message is
     * "Success"; any other reply shows the server message and leaves the button enabled.
     */
    private void sendVerifyCode() {
        if (verifyType == 0) {
            UserAccount account = BTAccount.getInstance().getUserAccount();
            String email = "";
            if (account != null) {
                email = account.getEmail();
            }
            BTAccount.getInstance().sendVerifyCode(geeVerify, email, "", "WithdrawVerifyCode", new IResponse<Void>() {
                @Override
                public void onResponse(String status, String message, Void result) {
                    if (TextUtils.equals(status, "OK") && TextUtils.equals(message, "Success")) {
                        getCodeButton.setEnabled(false);
                        // 60 seconds with one-second ticks. The button stays disabled until
                        // onFinish turns it back on.
                        codeTimer = new CodeCountDownTimer(60 * 1000, 1000);
                        codeTimer.start();
                        ToastUtil.showToast(WithdrawActivity.this, getString(R.string.str_verify_code_send));
                    } else {
                        ToastUtil.showToast(WithdrawActivity.this, message);
                    }
                }
            });
        } else {
            // Phone branch; same success handling as the email branch.
            UserAccount account = BTAccount.getInstance().getUserAccount();
            String phone = "";
            if (account != null) {
                phone = account.getPhone();
            }
            BTAccount.getInstance().sendVerifyCode(geeVerify, "", phone, "WithdrawVerifyCode", new IResponse<Void>() {
                @Override
                public void onResponse(String status, String message, Void result) {
                    if (TextUtils.equals(status, "OK") && TextUtils.equals(message, "Success")) {
                        getCodeButton.setEnabled(false);
                        codeTimer = new CodeCountDownTimer(60 * 1000, 1000);
                        codeTimer.start();
                        ToastUtil.showToast(WithdrawActivity.this, getString(R.string.str_verify_code_send));
                    } else {
                        ToastUtil.showToast(WithdrawActivity.this, message);
                    }
                }
            });
        }
    }

    /**
     * Positions outside 0 and 1 would change verifyType but leave the label as it was. The
     * two-entry list only ever produces 0 or 1.
     */
    private void setVerifyType(int verifyType) {
        this.verifyType = verifyType;

        if (verifyType == 0) {
            this.codeTypeText.setText(R.string.str_email_code);
        } else if (verifyType == 1) {
            this.codeTypeText.setText(R.string.str_phone_code);
        }
    }

    /**
     * Only shows the group for USDT and never hides it here, so for other coins the layout's own
     * visibility applies.
     */
    private void initProtocolGroup() {
        protocolGroup = findViewById(R.id.usdtView);
        protocolGroup.setOnCheckedChangeListener(this);
        if (!TextUtils.isEmpty(coinCode) && "USDT".equals(coinCode)) {
            protocolGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a new popup on each open and closes one already showing first. The height is the
     * number of items times 40dp plus two 5dp margins, clamped between one item and ten items. For
     * example, two items give 2×40 + 10 = 90dp, which lies between 50dp and 400dp. The width is
     * 1.5 times the label's width.
     */
    private void showCodeTypeDropdown() {
        List<String> datas = new ArrayList<>();
        datas.add(getResources().getString(R.string.str_email_code));
        datas.add(getResources().getString(R.string.str_phone_code));

        if (dropdownWindow != null && dropdownWindow.isShowing()) {
            dropdownWindow.dismiss();
        }

        if (adapter == null) {
            adapter = new TextItemAdapter(this, R.layout.item_drop_text, datas);
        }

        dropdownView = LayoutInflater.from(this).inflate(R.layout.view_dropdown, null);
        dropdownList = dropdownView.findViewById(R.id.lv_dropdown);
        dropdownList.setAdapter(adapter);

        dropdownList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (dropdownWindow != null) {
                    // The position is used directly as verifyType, which relies on the list order
                    // email then phone.
                    setVerifyType(position);
                    dropdownWindow.dismiss();
                }
            }
        });

        int margin = UtilSystem.dip2px(this, 5);
        int itemHeight = UtilSystem.dip2px(this, 40);
        int listHeight = datas.size() * itemHeight + margin * 2;
        int minHeight = itemHeight + margin * 2;
        int maxHeight = 10 * itemHeight;
        if (listHeight > maxHeight) {
            listHeight = maxHeight;
        } else if (listHeight < minHeight) {
            listHeight = minHeight;
        }
        dropdownWindow = new PopupWindow(dropdownView, (int) (1.5 * codeTypeText.getWidth()), listHeight);

        //设置点击外部的时候自动销毁
        dropdownWindow.setOutsideTouchable(true);
        // Outside touches dismiss the popup only with a background drawable set, which older
        // Android releases require.
        dropdownWindow.setBackgroundDrawable(new BitmapDrawable());

        dropdownWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Plays the rotation again with fillAfter off, so the icon drops back to its
                // resting pose after the close.
                animation.setFillAfter(false);
                codeTypeIcon.startAnimation(animation);
            }
        });

        // fillAfter keeps the icon in its rotated pose while the list is open.
        animation.setFillAfter(true);
        codeTypeIcon.startAnimation(animation);
        // Focus lets the popup take the back key and outside taps so it closes.
        dropdownWindow.setFocusable(true);
        dropdownWindow.showAsDropDown(codeTypeText, 0, 2);
    }

    private void updateProtocolVisibility() {
        // Unlike initProtocolGroup, this also hides the group for coins other than USDT.
        if ("USDT".equals(coinCode)) {
            protocolGroup.setVisibility(View.VISIBLE);
        } else {
            protocolGroup.setVisibility(View.GONE);
        }
    }

    /** TRC20 waives the fee only while it is checked and the USDT network tabs are shown. */
    private boolean isTrc20FeeWaived() {
        return protocolGroup.getVisibility() == View.VISIBLE && ((RadioButton) findViewById(R.id.tab_trc20)).isChecked();
    }

    /**
     * Recomputes the net amount for display and enables confirm only when every check passes. It
     * reads the current inputs, spotCoin, fee, addressType and the TRC20 state, so each change to
     * any of these calls it.
     */
    private void updateConfirmState() {
        String code = codeInput.getText().toString();
        String amount = amountInput.getText().toString();
        String address = addressInput.getText().toString();
        String password = passwordInput.getText().toString();
        double factBalanceValue = 0;

        if (spotCoin != null) {
            int volumeDecimalCount = spotCoin.getVolScale();

            // The extra 1 counts the decimal point. Example: volScale 4 and "1.234567" give point
            // 1 and end 6; 6 < 8, so the text becomes "1.2345". setText fires the watcher again,
            // but that pass finds nothing left to cut, so it stops.
            int decimalCount = volumeDecimalCount + 1;
            if (amount.contains(".")) {
                int pointIndex = amount.indexOf(".");
                int finishIndex = pointIndex + decimalCount;
                if (finishIndex < amount.length()) {
                    amount = amount.substring(0, finishIndex);
                    amountInput.setText(amount);
                    amountInput.setSelection(amount.length());
                }
            }
        }

        // A lone "." becomes "0." with the cursor after both characters, so the amount still
        // parses.
        if (TextUtils.equals(".", amount)) {
            amount = "0.";

            amountInput.setText("0.");
            amountInput.setSelection(2);
        }

        // Length over 6 is the only address check, the same rule submitWithdraw applies.
        boolean legitAddress = address.length() > 6;
        boolean verifyPassword = false;
        // With no account, verifyPassword stays false and confirm stays disabled. The password
        // needs 6 characters only when the effective time is 0 or more.
        UserAccount account = BTAccount.getInstance().getUserAccount();
        if (account != null) {
            boolean hasAssetPassword = account.getAsset_password_effective_time() >= 0;
            verifyPassword = !hasAssetPassword || password.length() >= 6;
        }

        // US symbols keep "." as the decimal separator in any locale. The pattern has no grouping
        // and at most 11 fraction digits.
        DecimalFormat df = new DecimalFormat("###################.###########", new DecimalFormatSymbols(new Locale("en", "US")));
        if (!TextUtils.isEmpty(amount)) {
            double limitBalanceValue = MathHelper.round(amount, 10);

            // Example: amount 10 and fee 0.5 give 9.5. Amount 0.3 and fee 0.5 clamp to 0, which
            // keeps confirm disabled.
            factBalanceValue = MathHelper.round(Math.max(0, MathHelper.sub(limitBalanceValue, fee)), 10);
            // TRC20 deducts no fee, matching the hidden fee row and the amount sent in
            // submitWithdraw.
            if (isTrc20FeeWaived()) {
                factBalanceValue = limitBalanceValue;
            }
            if (addressType == 2) { //内部转账
                // Internal transfers show the whole amount in Double's default text, for example
                // 10.0, while factBalanceValue below still holds the fee-reduced figure.
                factBalanceText.setText(limitBalanceValue + coinCode);
            } else {
                factBalanceText.setText(df.format(factBalanceValue) + coinCode);
            }
        } else {
            factBalanceText.setText("0.00" + coinCode);
        }

        // All four must hold: net amount above 0, code of at least 6 characters, address longer
        // than 6, and the password rule.
        if (factBalanceValue > 0 && code.length() >= 6 && legitAddress && verifyPassword) {
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setEnabled(false);
        }
    }

    /**
     * Shows the available balance rounded to volScale (8 when spotCoin is null) with the coin
     * suffix, and puts the plain number in the tag the All button reads. With no wallet asset the
     * text is the bare "0" and the tag keeps whatever it held before. It then loads the fee, the
     * notice text and clears the address and amount.
     */
    private void refreshBalance() {
        DecimalFormat df = new DecimalFormat("###################.###########", new DecimalFormatSymbols(new Locale("en", "US")));
        String limitBalanceValue = df.format(0);

        UserAccount account = BTAccount.getInstance().getUserAccount();
        if (account != null) {
            UserAsset userAsset = account.getWalletAsset(coinCode);
            if (userAsset != null) {
                double value = MathHelper.round(userAsset.getAvailableVol(), spotCoin == null ? 8 : spotCoin.getVolScale());
                limitBalanceValue = df.format(value) + coinCode;
                limitBalanceText.setTag(df.format(value));
            }
        }
        limitBalanceText.setText(limitBalanceValue);
        factBalanceText.setText("0.00" + coinCode);

        withdrawalConfig = LogicGlobal.globalData.getWithdrawalConfig(coinCode);
        if (withdrawalConfig != null) {
            // The fee field is display only; the stored fee is what updateConfirmState and
            // submitWithdraw subtract.
            this.fee = MathHelper.round(withdrawalConfig.getFee(), 8);
            feeInput.setText(df.format(fee) + coinCode);
        } else {
            feeInput.setText("--" + coinCode);
        }

        // For internal transfers only the displayed fee becomes 0; the stored fee stays as loaded.
        if (addressType == 2) { //内部转账
            feeInput.setText("0" + coinCode);
        }

        CoinNotice coinNotice = LogicGlobal.globalData.getCoinnotice(coinCode);
        if (coinNotice != null) {
            this.tipsText.setText(coinNotice.getWithdraw());
            findViewById(R.id.rl_tips).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rl_tips).setVisibility(View.GONE);
        }

        // Clearing fires the watcher and resets the net amount. It also wipes any address typed
        // earlier, so callers that want an address must set it after this call.
        addressInput.setText("");
        amountInput.setText("");
    }

    /**
     * Dropdown rows showing a single text; each row holds a ViewHolder in its tag so recycled
     * views skip findViewById.
     */
    class TextItemAdapter extends ArrayAdapter<String> {
        private Context context;
        private int layoutResId;
        private List<String> items;

        public TextItemAdapter(Context context, int resId, List<String> datas) {
            super(context, resId, datas);
            this.context = context;
            this.layoutResId = resId;
            this.items = datas;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            TextItemAdapter.ViewHolder holder;
            if (convertView == null) {
                holder = new TextItemAdapter.ViewHolder();
                convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);

                holder.textView = convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            }
            // Reads the holder from the tag for both new and recycled rows; for new rows it was
            // stored just above.
            holder = (TextItemAdapter.ViewHolder) convertView.getTag();
            String item = getItem(position);
            holder.textView.setText(item);
            return convertView;
        }

        class ViewHolder {
            TextView textView;
        }
    }

    /**
     * When ga_key is "unbound", or there is no account, the request goes out with an empty extra
     * code. Otherwise a non-cancelable keypad popup collects the code and submits it once input
     * finishes.
     */
    private void onConfirmClick() {
        UserAccount account = BTAccount.getInstance().getUserAccount();
        if (account != null) {
            boolean hasGoogle = !TextUtils.equals(account.getGa_key(), "unbound");
            if (!hasGoogle) {
                submitWithdraw("");
            } else {
                PopEnterPassword popEnterPassword = new PopEnterPassword(this);
                popEnterPassword.setTitle(getString(R.string.str_input_google_code));
                popEnterPassword.setCancelable(false);
                popEnterPassword.showAtLocation(confirmButton, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                popEnterPassword.setOnPasswordInputFinish(new OnPasswordInputFinish() {
                    @Override
                    public void inputFinish(String password) {
                        submitWithdraw(password);
                        popEnterPassword.dismiss();
                    }
                });
            }
        } else {
            submitWithdraw("");
        }
    }

    /**
     * Returns a group name only for USDT: 1 gives "USDT", 2 gives "ETH", 3 gives "TRX". Any other
     * coin or chainType gives null.
     */
    private String getChainName() {
        String chainName = null;
        if (!TextUtils.isEmpty(coinCode) && "USDT".equals(coinCode)) {
            if (chainType == 1) {
                chainName = "USDT";
            } else if (chainType == 2) {
                chainName = "ETH";
            } else if (chainType == 3) {
                chainName = "TRX";
            }
        }

        return chainName;
    }

    /**
     * Rechecks the inputs itself rather than trusting the button state. It then derives the volume
     * to send, checks the balance and the minimum, builds a CDWithdraw and sends it through one of
     * two BTAccount calls.
     */
    private void submitWithdraw(String googleCode) {
        String amount = amountInput.getText().toString();
        String code = codeInput.getText().toString();
        String toAddress = addressInput.getText().toString();
        String password = passwordInput.getText().toString();
        String addressTag = addressTagInput.getText().toString();

        boolean legitAddress = toAddress.length() > 6;
        if (!legitAddress) {
            ToastUtil.showToast(this, getString(R.string.str_not_legal_address));
            return;
        }

        double realLimitBalance = 0.00;
        double realVolValue = 0.00;
        if (!TextUtils.isEmpty(amount)) {
            double limitBalanceValue = MathHelper.round(amount, 10);

            // The net amount is sent, except for internal or TRC20 transfers, which send the full
            // amount. Example: amount 5 and fee 0.01 send 4.99.
            double factBalanceValue = Math.max(0, MathHelper.sub(limitBalanceValue, fee));
            realVolValue = MathHelper.round(factBalanceValue, 10);
            realLimitBalance = limitBalanceValue;
            if (addressType == 2) {
                realVolValue = realLimitBalance;
            }
            if (isTrc20FeeWaived()) {
                realVolValue = realLimitBalance;
            }
        }

        //最小提币额校验
        double minWithdraw = 0.0;
        if (withdrawalConfig != null) {
            minWithdraw = MathHelper.round(withdrawalConfig.getMinVol(), 8);
        }

        // The password path depends on the effective time being 0 or more, matching
        // updateConfirmState.
        boolean assetPasswordGood = false;
        UserAccount account = BTAccount.getInstance().getUserAccount();
        if (account != null) {
            assetPasswordGood = account.getAsset_password_effective_time() >= 0;
            UserAsset userAsset = account.getWalletAsset(coinCode);
            if (userAsset == null) {
                ToastUtil.showToast(this, getString(R.string.str_not_surricient_funds));
                return;
            }

            //交易数量最大值校验
            double sumMax = MathHelper.round(userAsset.getAvailableVol(), spotCoin == null ? 8 : spotCoin.getVolScale());
            if (sumMax < realLimitBalance) {
                ToastUtil.showToast(this, getString(R.string.str_not_surricient_funds));
                return;
            }
        }

        //最小提币额校验
        if (realVolValue < minWithdraw) {
            DecimalFormat df = new DecimalFormat("###################.###########", new DecimalFormatSymbols(new Locale("en", "US")));
            String minimumWithdraw = df.format(minWithdraw) + coinCode;
            ToastUtil.showToast(this, getString(R.string.str_minium_withdraw) + " " + minimumWithdraw);
            return;
        }
        // Records the analytics event ss_wd once all checks pass.
        MobclickAgent.onEvent(LogicGlobal.appContext, "ss_wd");

        CDWithdraw cdWithdraw = new CDWithdraw();
        cdWithdraw.setCoin_code(coinCode); //币种

        //chainName 为空时， 使用默认线路
        String chainName = getChainName();
        if (!TextUtils.isEmpty(chainName)) {
            cdWithdraw.setGroup(chainName); //币种线路
        }

        //nonce
        cdWithdraw.setNonce(System.currentTimeMillis()); //时间戳

        //交易数量
        cdWithdraw.setVol(Double.toString(realVolValue));

        //提币地址
        cdWithdraw.setTo_address(toAddress);

        if (verifyType == 0) { //邮箱验证码
            cdWithdraw.setEmail_code(code); //验证码
        } else if (verifyType == 1) { //手机验证码
            cdWithdraw.setSms_code(code); //验证码
        }

        //谷歌认证码
        if (!TextUtils.isEmpty(googleCode)) {
            cdWithdraw.setGa_code(Long.parseLong(googleCode));
        }

        //标签
        if (!TextUtils.isEmpty(addressTag)) {
            cdWithdraw.setMemo(addressTag);
        }

        //提币类型 addressType 1 普通提币， 2内部转账
        if (addressType == 2) { //内部用户
            cdWithdraw.setType(6);                                                       //内部用户
        } else {
            cdWithdraw.setType(2);
        }

        // Blocks double submits while the request is pending; the response turns the button back
        // on whatever the outcome.
        confirmButton.setEnabled(false);

        IResponse<Void> response = new IResponse<Void>() {
            @Override
            public void onResponse(String status, String message, Void result) {
                confirmButton.setEnabled(true);

                // On success, OK closes the prompt, asks for the user record again with a callback
                // that does nothing, and finishes the screen. Any other reply shows the server
                // message and leaves the form as it is.
                if (TextUtils.equals(status, "OK") && TextUtils.equals(message, "Success")) {
                    PromptWindow promptWindow = new PromptWindow(WithdrawActivity.this);
                    promptWindow.setTitle(getString(R.string.str_tips));
                    promptWindow.setContent(getString(R.string.str_withdraw_succeed_tips));
                    promptWindow.setOkText(getString(R.string.str_confirm));
                    promptWindow.showAtLocation((View) WithdrawActivity.this.findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
                    promptWindow.getOkButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            promptWindow.dismiss();

                            BTAccount.getInstance().getUserMe(new IResponse<UserAccount>() {
                                @Override
                                public void onResponse(String status, String message, UserAccount result) {

                                }
                            });
                            finish();
                        }
                    });
                } else {
                    ToastUtil.showToast(WithdrawActivity.this, message);
                }
            }
        };

        // With an asset password, the encoded password goes along through withdrawWithValidate;
        // otherwise plain withdraw is used.
        if (assetPasswordGood) {
            BTAccount.getInstance().withdrawWithValidate(cdWithdraw, UtilSystem.encodePassword(password), response);
        } else {
            BTAccount.getInstance().withdraw(cdWithdraw, response);

        }
    }

    /**
     * The coin, scan and address manager screens answer with result code 0 and a data intent. 0 is
     * also Activity.RESULT_CANCELED, so the null check on data is what skips a plain back press.
     * The address type screen returns its choice as the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == COIN_SELECT_REQUEST) {
            if (resultCode == 0) {
                if (data != null) {
                    this.coinCode = data.getStringExtra("coin_code");

                    // This first sets visibility from coinCode; the spotCoin check below then
                    // overrides it. The group is shown only for external addresses in the USDT
                    // group.
                    updateProtocolVisibility();

                    spotCoin = LogicGlobal.globalData.getSpotCoin(coinCode);
                    if (spotCoin != null) {
                        coinNameText.setText(spotCoin.getName());
                        Glide.with(this).load(spotCoin.getBig()).into(coinIcon);

                        if (addressType == 1) {
                            if (TextUtils.equals(spotCoin.getGroup(), "USDT")) {
                                protocolGroup.setVisibility(View.VISIBLE);
                            } else {
                                protocolGroup.setVisibility(View.GONE);
                            }
                        } else {
                            protocolGroup.setVisibility(View.GONE);
                        }

                        if (TextUtils.equals(spotCoin.getGroup(), "EOS") || TextUtils.equals(spotCoin.getGroup(), "XRP")) {
                            if (addressType == 1) {
                                addressTagLayout.setVisibility(View.VISIBLE);
                                addressTagTip.setVisibility(View.VISIBLE);
                            } else if (addressType == 2) {
                                addressTagLayout.setVisibility(View.GONE);
                                addressTagTip.setVisibility(View.GONE);
                            }
                        } else {
                            addressTagLayout.setVisibility(View.GONE);
                            addressTagTip.setVisibility(View.GONE);
                        }
                    }

                    // Runs last so the balance, fee and notice match the new coin; it also clears
                    // the address and amount.
                    this.refreshBalance();

                }
            }
        } else if (requestCode == SCAN_REQUEST) {
            if (resultCode == 0) {
                if (data != null) {
                    String scanResult = data.getStringExtra("result_string");
                    // Removes the "ethereum:" prefix that scanned payment codes can carry, leaving
                    // the bare address.
                    scanResult = scanResult.replace("ethereum:", "");

                    addressInput.setText(scanResult);
                }
            }
        } else if (requestCode == ADDRESS_MANAGER_REQUEST) {
            if (resultCode == 0) {
                if (data != null) {
                    // Returns the coin, address, memo and address type, with type 1 when the extra
                    // is missing. Every field of the form is updated from it.
                    this.coinCode = data.getStringExtra("coin_code");

                    updateProtocolVisibility();

                    String address = data.getStringExtra("address");
                    String memo = data.getStringExtra("memo");
                    int type = data.getIntExtra("type", 1);

                    if (type == 1) {
                        this.addressType = type;
                        addressInput.setHint(R.string.str_input_withdraw_address);
                        addressTypeText.setText(R.string.str_external_address);

                        updateProtocolVisibility();
                    } else if (type == 2) {
                        this.addressType = type;
                        addressInput.setHint(R.string.str_input_uid);
                        addressTypeText.setText(R.string.str_internal_address);

                        protocolGroup.setVisibility(View.GONE);
                    }

                    spotCoin = LogicGlobal.globalData.getSpotCoin(coinCode);
                    if (spotCoin != null) {
                        coinNameText.setText(spotCoin.getName());
                        Glide.with(this).load(spotCoin.getBig()).into(coinIcon);

                        if (TextUtils.equals(spotCoin.getGroup(), "EOS") || TextUtils.equals(spotCoin.getGroup(), "XRP")) {
                            if (addressType == 1) {
                                addressTagLayout.setVisibility(View.VISIBLE);
                                addressTagTip.setVisibility(View.VISIBLE);
                            } else if (addressType == 2) {
                                addressTagLayout.setVisibility(View.GONE);
                                addressTagTip.setVisibility(View.GONE);
                            }

                            // The memo is applied only to EOS or XRP coins; for other coins the
                            // tag input is emptied.
                            if (!TextUtils.isEmpty(memo)) {
                                addressTagInput.setText(memo);
                            }
                        } else {
                            addressTagLayout.setVisibility(View.GONE);
                            addressTagInput.setText("");
                            addressTagTip.setVisibility(View.GONE);
                        }
                    }

                    this.refreshBalance();

                    //auto fill
                    addressInput.setText(address);
                }
            }
        } else if (requestCode == ADDRESS_TYPE_REQUEST) {
            // Any result code other than 1 or 2, including a cancel, leaves the form unchanged.
            if (resultCode == 1) {
                this.addressType = resultCode;
                addressInput.setHint(R.string.str_input_withdraw_address);
                addressTypeText.setText(R.string.str_external_address);

                updateProtocolVisibility();

                if (spotCoin != null) {
                    if (TextUtils.equals(spotCoin.getGroup(), "EOS") || TextUtils.equals(spotCoin.getGroup(), "XRP")) {
                        addressTagLayout.setVisibility(View.VISIBLE);
                        addressTagTip.setVisibility(View.VISIBLE);
                    } else {
                        addressTagLayout.setVisibility(View.GONE);
                        addressTagTip.setVisibility(View.GONE);
                    }
                }
                this.refreshBalance();
            } else if (resultCode == 2) {
                this.addressType = resultCode;
                addressInput.setHint(R.string.str_input_uid);
                addressTypeText.setText(R.string.str_internal_address);

                // Internal transfers use no protocol choice, so the group is hidden whatever the
                // coin.
                protocolGroup.setVisibility(View.GONE);

                if (spotCoin != null) {
                    if (TextUtils.equals(spotCoin.getGroup(), "EOS") || TextUtils.equals(spotCoin.getGroup(), "XRP")) {
                        addressTagLayout.setVisibility(View.GONE);
                        addressTagTip.setVisibility(View.GONE);
                    } else {
                        addressTagLayout.setVisibility(View.GONE);
                        addressTagTip.setVisibility(View.GONE);
                    }
                }

                this.refreshBalance();
            }
        }
    }

    /**
     * Hiding the fee row for TRC20 goes together with isTrc20FeeWaived, which drops the fee from
     * both the display and the sent volume. The recompute refreshes the net amount at once.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        if (id == R.id.tab_omni) {
            chainType = 1;
            feeLayout.setVisibility(View.VISIBLE);
        } else if (id == R.id.tab_erc20) {
            chainType = 2;
            feeLayout.setVisibility(View.VISIBLE);
        } else if (id == R.id.tab_trc20) {
            chainType = 3;
            feeLayout.setVisibility(View.GONE);
        }
        this.updateConfirmState();
    }

    /**
     * Shows the remaining whole seconds on getCodeButton every tick. Integer division rounds down,
     * so 59,980 ms shows "59". When time runs out, it restores the label and enables the button
     * again.
     */
    private class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getCodeButton.setEnabled(true);
            getCodeButton.setText(R.string.str_get_code);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            long seconds = millisUntilFinished / 1000;
            getCodeButton.setText(seconds + "");
        }
    }
}
