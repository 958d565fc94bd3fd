/*
 * Shows the deposit address for one coin: it loads a QR code and address text from BTAccount, and
 * lets the user copy the address, open it in a block explorer, save the QR image, switch coin
 * through a chooser screen and pick a USDT network. onCreate reads the coin code, builds every
 * view in initView, then calls requestDepositAddress. Choosing another coin (onActivityResult) or
 * tab (onCheckedChanged) calls it again, and a shared sequence number lets only the newest reply
 * update the screen. A notify button, shown when the coin's deposit style is 2, posts a recharge
 * notice and then stays disabled for five minutes, tracked by a timestamp in preferences and a
 * NotifyCountDownTimer. The QR image is saved to external storage by SavePhotoTask off the main
 * thread.
 */
package com.mellenia.oem.ui.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.mellenia.oem.R;
import com.mellenia.oem.data.DepositAddress;
import com.mellenia.oem.data.RechargeData;
import com.mellenia.oem.helper.BTAccount;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.bumptech.glide.Glide;
import com.seldenix.common.base.SwipeBaseActivity;
import com.seldenix.common.dialog.PromptWindow;
import com.seldenix.common.model.CoinNotice;
import com.seldenix.common.model.CoinScan;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.model.SpotCoin;
import com.seldenix.common.uilogic.QRCodeUtil;
import com.seldenix.common.utils.PreferenceManager;
import com.seldenix.common.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * 充值页
 */
public class DepositActivity extends SwipeBaseActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Ties the coin chooser started from selectCoinLayout to the branch in onActivityResult that
     * reads its reply.
     */
    private static final int REQUEST_CODE_SELECT_COIN = 100;
    private ImageView backButton;//返回按钮
    private TextView feedbackText;//意见反馈
    private RadioGroup networkGroup;
    private RadioButton omniTab;//USDT的Omni mainnet
    private RadioButton erc20Tab;//USDT的ERC-20
    private RadioButton trc20Tab;//USDT的TRC-20
    private RelativeLayout browserLayout;//区块链浏览器
    private RelativeLayout selectCoinLayout;//选择充值币种布局
    private TextView coinText;//币种文本
    private ImageView coinIcon;//币种图标
    private TextView copyAddressButton;//复制地址按钮
    private TextView copyTagButton;
    private TextView longPressHint;//长按图标提示消息
    private ImageView qrCodeImage;//钱包地址图标
    private TextView addressText;//钱包地址文本
    private TextView tagText;
    private LinearLayout tagLayout;
    private TextView recordText;//充值记录文本
    private TextView tipsText;// 充值提示
    private Button notifyButton;

    private String coinCode;// 币种名称
    private ClipboardManager clipboardManager;
    /**
     * Shared by both copy buttons; each click replaces it before it is put on the clipboard.
     */
    private ClipData clipData;
    /**
     * At most one timer is kept live: every place that starts a new one cancels the previous one
     * first, so two timers never write to the button text.
     */
    private NotifyCountDownTimer countDownTimer;

    // 1: Omni, 2: ERC-20, 3: TRC-20
    private int selectedNetwork = 2;
    /**
     * Incremented on every address request; a reply is applied only if its captured id still
     * equals this value.
     */
    private int addressRequestSeq = 0;

    /**
     * Builds the coloured fallback tips text from the tips template, with the literal 12 as the
     * first argument and the coin code as the second. It paints alternating yellow and red ranges:
     * yellow up to the 12, red on it, yellow up to the coin code, red on it, yellow up to the text
     * "2.", and red from there to the end. The ranges assume the formatted text holds the 12, the
     * coin code and "2." in that order.
     */
    @SuppressLint("StringFormatInvalid")
    @NotNull
    private SpannableStringBuilder buildTipsSpan() {
        final String tips = String.format(getString(R.string.str_deposit_address_tips), "12", "" + coinCode);
        final SpannableStringBuilder ssbd = new SpannableStringBuilder(tips);
        int tipsEnd = tips.length();
        final int confirmsStart = tips.indexOf("12");
        // The 12 is two characters long, so its red range ends two characters after its start.
        final int confirmsEnd = tips.indexOf("12") + 2;
        final int coinStart = tips.indexOf(coinCode);
        final int coinEnd = tips.indexOf(coinCode) + coinCode.length();
        final int secondTipStart = tips.indexOf("2.");//第二条
        ssbd.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorYellowNormal)), 0, confirmsStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssbd.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorRed)), confirmsStart, confirmsEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssbd.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorYellowNormal)), confirmsEnd, coinStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssbd.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorRed)), coinStart, coinEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssbd.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorYellowNormal)), coinEnd, secondTipStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssbd.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorRed)), secondTipStart, tipsEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssbd;
    }

    /**
     * Registers this activity as the tab listener and shows the tab group only for USDT; no tab is
     * checked here, so selectedNetwork keeps its default of 2 until the user taps one.
     */
    private void initNetworkTabs() {
        networkGroup = findViewById(R.id.usdtView);
        networkGroup.setOnCheckedChangeListener(this);

        if (!TextUtils.isEmpty(coinCode)) {
            if ("USDT".equals(coinCode)) {
                networkGroup.setVisibility(View.VISIBLE);
            }
        }

        omniTab = findViewById(R.id.tab_omni);
        erc20Tab = findViewById(R.id.tab_erc20);
        trc20Tab = findViewById(R.id.tab_trc20);
    }

    /**
     * Fetches the address for the current coinCode and the chain code from getChainCode, then
     * fills the QR image, the address text and the tag row from the reply. While a request is
     * pending, a visible notify button is hidden so it can't be pressed for a stale address. It is
     * shown again when any reply arrives, even a dropped one.
     */
    private void requestDepositAddress() {
        final int visibility = notifyButton.getVisibility();
        if (visibility == View.VISIBLE) {
            notifyButton.setVisibility(View.GONE);
        }

        // Example: a coin is chosen (id 1), then the ERC-20 tab is tapped (id 2); if reply 1
        // arrives last it sees 1 != 2 and returns without touching the views.
        final int requestId = ++addressRequestSeq;
        BTAccount.getInstance().getDepositAddress(coinCode, getChainCode(), new IResponse<DepositAddress>() {
            @Override
            public void onResponse(String code, String message, DepositAddress data) {
                if (visibility == View.VISIBLE) {
                    notifyButton.setVisibility(View.VISIBLE);
                }
                // A reply to an earlier coin or network is dropped.
                if (requestId != addressRequestSeq) {
                    return;
                }

                // Success needs both the code "OK" and the message "Success"; a success with null
                // data leaves the previous address on screen.
                if (TextUtils.equals(code, "OK") && TextUtils.equals(message, "Success")) {
                    if (data != null) {
                        // The QR bitmap is 480 by 480 pixels and encodes exactly the text shown in
                        // addressText.
                        Bitmap mBitmap = QRCodeUtil.createQRCode(data.getDeposit_address(), 480, 480);
                        qrCodeImage.setImageBitmap(mBitmap);
                        addressText.setText(data.getDeposit_address());

                        longPressHint.setText(R.string.str_long_press);

                        // For EOS and XRP the account, when present, replaces the deposit address
                        // in both the QR code and the text, and the memo goes into the tag row. A
                        // caution window is then shown on every successful reply for these coins.
                        if (TextUtils.equals(coinCode, "EOS") || TextUtils.equals(coinCode, "XRP")) {
                            if (TextUtils.isEmpty(data.getAccount())) {
                                Bitmap mBitmap1 = QRCodeUtil.createQRCode(data.getDeposit_address(), 480, 480);
                                qrCodeImage.setImageBitmap(mBitmap1);
                                addressText.setText(data.getDeposit_address());
                            } else {
                                Bitmap mBitmap1 = QRCodeUtil.createQRCode(data.getAccount(), 480, 480);
                                qrCodeImage.setImageBitmap(mBitmap1);
                                addressText.setText(data.getAccount());
                            }

                            if (TextUtils.isEmpty(data.getMemo())) {
                                tagText.setText("");
                                tagLayout.setVisibility(View.GONE);
                            } else {
                                tagText.setText(data.getMemo());
                                tagLayout.setVisibility(View.VISIBLE);
                            }

                            final String contents = String.format(getString(R.string.str_eos_caution), coinCode, coinCode);
                            final PromptWindow window = new PromptWindow(DepositActivity.this);
                            window.setTitle(getString(R.string.str_caution));
                            window.setContent(contents);
                            window.showCaution();
                            window.setOkText(getString(R.string.str_isee));
                            // The close text is set to an empty string, but the close button still
                            // gets a dismiss listener.
                            window.setCloseText("");
                            window.showAtLocation(qrCodeImage, Gravity.CENTER, 0, 0);
                            window.getOkButton().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    window.dismiss();
                                }
                            });
                            window.getCloseButton().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    window.dismiss();
                                }
                            });
                        } else {
                            // Any other coin hides the tag row and clears its text, so a memo from
                            // an earlier EOS or XRP reply does not linger.
                            tagText.setText("");
                            tagLayout.setVisibility(View.GONE);
                        }

                    }
                } else {
                    // On failure the server message is toasted and the address becomes the
                    // placeholder "0x"; the browser and notify handlers check for that placeholder
                    // and do nothing while it is shown.
                    ToastUtil.showToast(DepositActivity.this, message);
                    qrCodeImage.setImageResource(R.color.whiteText);
                    addressText.setText("0x");
                    longPressHint.setText(R.string.str_has_no_address);
                    tagLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Called after a new coin is chosen. Checking a tab fires onCheckedChanged, which stores the
     * network and requests an address, but only if the checked state actually changes. A
     * selectedNetwork of 3 falls to the else branch, so ERC-20 is checked and the listener resets
     * it to 2.
     */
    private void updateNetworkTabs() {
        if ("USDT".equals(coinCode)) {
            networkGroup.setVisibility(View.VISIBLE);
            if (selectedNetwork == 1) {
                omniTab.setChecked(true);
            } else {//默认ERC20
                erc20Tab.setChecked(true);
            }
        } else {
            networkGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the USDT network choice to the chain code sent with the address request: 1 gives
     * "USDT", 2 gives "ETH" and 3 gives "TRX". Any other coin, or an empty coin code, gets null.
     */
    private String getChainCode() {
        if (!TextUtils.isEmpty(coinCode)) {
            if ("USDT".equals(coinCode)) {
                if (selectedNetwork == 1) {
                    return "USDT";
                } else if (selectedNetwork == 2) {
                    return "ETH";
                } else if (selectedNetwork == 3) {
                    return "TRX";
                }
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 0 is taken as a coin choice; the new code comes in the "coin_code"
        // extra, and a null intent is ignored.
        if (requestCode == REQUEST_CODE_SELECT_COIN) {
            if (resultCode == 0) {
                //选择币种
                if (data != null) {
                    final String mCoinCode = data.getStringExtra("coin_code");
                    coinCode = mCoinCode;
                    // Runs before requestDepositAddress below, so switching to USDT may start one
                    // request from the tab listener and a second from here; the sequence check
                    // keeps only the later one.
                    updateNetworkTabs();
                    // Stays 0 when the coin is not in the global coin list, which hides the notify
                    // button below.
                    int depositType = 0;
                    final SpotCoin spotCoin = LogicGlobal.globalData.getSpotCoin(mCoinCode);
                    if (spotCoin != null) {
                        coinText.setText(spotCoin.getName());
                        Glide.with(DepositActivity.this).load(spotCoin.getBig()).into(coinIcon);
                        depositType = spotCoin.getDepositStyle();
                    }

                    // 显示充值、交易公告
                    final CoinNotice notice = LogicGlobal.globalData.getCoinnotice(mCoinCode);
                    if (notice != null) {
                        tipsText.setText(notice.getDeposit());
                    } else {
                        // Unlike initView, this fallback uses buildTipsSpan, so the tips keep
                        // their colours after a coin switch.
                        final SpannableStringBuilder ssbd = buildTipsSpan();
                        tipsText.setText(ssbd);
                    }

                    // 按钮机制  2代表显示按钮,其他隐藏按钮
                    if (depositType == 2) {
                        notifyButton.setVisibility(View.VISIBLE);
                        // Reads the time of the last successful notify; 0 when none was stored, so
                        // the button starts enabled.
                        final long lastNotifyTime = PreferenceManager.getInstance(DepositActivity.this).getLong("DepositNotify", 0L);
                        final long now = System.currentTimeMillis();
                        final long delt = now - lastNotifyTime;
                        // 5 * 60 * 1000 is 300000 ms. Example: a notify sent 100000 ms ago gives
                        // delt 100000, so the timer runs for the remaining 200000 ms.
                        if (delt > 5 * 60 * 1000) {
                            //可以点击
                            notifyButton.setEnabled(true);
                            notifyButton.setText(R.string.str_deposit_notify);
                        } else {
                            //不可以点击
                            notifyButton.setEnabled(false);
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                            countDownTimer = new NotifyCountDownTimer(5 * 60 * 1000 - delt, 1000);
                            countDownTimer.start();
                        }
                    } else {
                        notifyButton.setVisibility(View.GONE);
                    }

                    //请求币种的充值地址
                    requestDepositAddress();
                }

            }
        }
    }

    @Override
    public void onCheckedChanged(final RadioGroup group, final int checkedId) {
        if (checkedId == R.id.tab_omni) {
            selectedNetwork = 1;
            requestDepositAddress();
        } else if (checkedId == R.id.tab_erc20) {
            selectedNetwork = 2;
            requestDepositAddress();
        } else if (checkedId == R.id.tab_trc20) {
            selectedNetwork = 3;
            requestDepositAddress();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit);
        // Fetched once here and reused by both copy buttons.
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        //获取传递过来币种信息
        try {
            // Stays null when the intent carries no "coin_code" extra; getChainCode then returns
            // null and the views show no coin name.
            coinCode = getIntent().getStringExtra("coin_code");
        } catch (final Exception e) {
        }

        MobclickAgent.onEvent(LogicGlobal.appContext, "ss_dp");
        // Must run before requestDepositAddress, which reads notifyButton and writes to the QR,
        // address and tag views.
        initView();
        requestDepositAddress();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Only the stored coin code changes here; the views and the address are not reloaded by
        // this method.
        coinCode = intent.getStringExtra("coin_code");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void initView() {
        super.initView();
        backButton = (ImageView) findViewById(R.id.transfer_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        initNetworkTabs();

        feedbackText = (TextView) findViewById(R.id.tv_feedback);
        feedbackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
            }
        });

        browserLayout = (RelativeLayout) findViewById(R.id.rl_view_browser);
        browserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The explorer opens only for a real address: empty text or the "0x" failure
                // placeholder does nothing.
                if (!TextUtils.isEmpty(addressText.getText().toString())
                        && !TextUtils.equals(addressText.getText().toString(), "0x")) {
                    final SpotCoin spotCoin = LogicGlobal.globalData.getSpotCoin(coinCode);
                    if (spotCoin != null) {
                        String group = spotCoin.getGroup();
                        // 币种归属于USDT
                        if ("USDT".equals(coinCode)) {
                            // A USDT coin is looked up by its chain code (USDT, ETH or TRX)
                            // instead of its group, so the link matches the selected network.
                            group = getChainCode();
                        }

                        final CoinScan coinScan = LogicGlobal.globalData.getCoinScan(group);
                        if (coinScan != null) {
                            // The link is the explorer's address prefix followed directly by the
                            // shown address text.
                            LogicGlobal.openUrl(DepositActivity.this, coinScan.getAddress() + addressText.getText().toString());
                        }
                    }
                }
            }
        });

        selectCoinLayout = (RelativeLayout) findViewById(R.id.rl_select_coin);
        selectCoinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Intent mIntent = new Intent(DepositActivity.this, SelectCoinActivity.class);
                // Passes the shown coin name, not coinCode, under the "coin_code" key, with type
                // 1.
                mIntent.putExtra("coin_code", coinText.getText().toString());
                mIntent.putExtra("type", 1);
                ActivityCompat.startActivityForResult(DepositActivity.this, mIntent, REQUEST_CODE_SELECT_COIN, null);
            }
        });
        //币种图标和名字
        coinText = (TextView) findViewById(R.id.tv_coin);
        coinIcon = (ImageView) findViewById(R.id.iv_coin);
        int depositType = 0;
        final SpotCoin spotCoin = LogicGlobal.globalData.getSpotCoin(coinCode);
        if (spotCoin != null && !TextUtils.isEmpty(spotCoin.getName())) {
            coinText.setText(spotCoin.getName());
            Glide.with(DepositActivity.this).load(spotCoin.getBig()).into(coinIcon);
            depositType = spotCoin.getDepositStyle();
        }

        // 充值通知按钮
        notifyButton = (Button) findViewById(R.id.btn_notify);
        notifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Sends a notice only for a real address, with amount "0" and the current time in
                // milliseconds as the nonce.
                if (!TextUtils.isEmpty(addressText.getText().toString()) && !TextUtils.equals(addressText.getText().toString(), "0x")) {
                    final RechargeData data = new RechargeData();
                    data.setAddress(addressText.getText().toString());
                    data.setAmount("0");
                    data.setCoin_code(coinCode);
                    data.setNonce(System.currentTimeMillis());

                    BTAccount.getInstance().rechargeAmount(data, new IResponse<Void>() {
                        @Override
                        public void onResponse(final String code, final String message, final Void data) {
                            if (TextUtils.equals(code, "OK") && TextUtils.equals(message, "Success")) {
                                // On success the send time is stored under "DepositNotify" and the
                                // full 300000 ms wait starts, so the button stays disabled across
                                // screen reopenings until the stored time is more than five
                                // minutes old.
                                final long mOldDepositTime = System.currentTimeMillis();
                                final PreferenceManager pm = PreferenceManager.getInstance(DepositActivity.this);
                                pm.putLong("DepositNotify", mOldDepositTime);

                                notifyButton.setEnabled(false);
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                }
                                countDownTimer = new NotifyCountDownTimer(5 * 60 * 1000, 1000);
                                countDownTimer.start();
                            } else {
                                ToastUtil.showToast(DepositActivity.this, message);
                            }
                        }
                    });
                }
            }
        });

        copyAddressButton = (TextView) findViewById(R.id.btn_copy);
        copyAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                clipData = ClipData.newPlainText("Address", addressText.getText());
                clipboardManager.setPrimaryClip(clipData);
                ToastUtil.showToast(DepositActivity.this, getString(R.string.str_copy_succeed));
            }
        });

        copyTagButton = (TextView) findViewById(R.id.btn_copy_tag);
        String keyTag = getString(R.string.str_copy_tag);
        copyTagButton.setText(keyTag);
        copyTagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Copies the tag text, though the clip label is the same "Address" label the
                // address button uses.
                clipData = ClipData.newPlainText("Address", tagText.getText());
                clipboardManager.setPrimaryClip(clipData);
                ToastUtil.showToast(DepositActivity.this, getString(R.string.str_copy_succeed));
            }
        });

        //保存二维码到相册
        longPressHint = (TextView) findViewById(R.id.tv_long_press);
        qrCodeImage = (ImageView) findViewById(R.id.iv_qrcode_icon);
        qrCodeImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                final PromptWindow dialog = new PromptWindow(DepositActivity.this);
                dialog.setTitle(getString(R.string.str_tips));
                dialog.setContent(getString(R.string.str_save_photo_tips));
                dialog.setOkText(getString(R.string.str_confirm));
                dialog.setCancelText(getString(R.string.str_cancel));
                dialog.showAtLocation(qrCodeImage, Gravity.CENTER, 0, 0);
                dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The drawing cache is enabled here and disabled again in
                        // SavePhotoTask.onPostExecute, after the bitmap has been written.
                        qrCodeImage.setDrawingCacheEnabled(true);
                        final Bitmap bit = qrCodeImage.getDrawingCache();
                        if (bit != null) {
                            new SavePhotoTask().execute(bit);
                        }
                        dialog.dismiss();
                    }
                });
                dialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        dialog.dismiss();
                    }
                });
                // Returning false reports the long click as not consumed.
                return false;
            }
        });

        addressText = (TextView) findViewById(R.id.tv_deposit_address);
        tagText = (TextView) findViewById(R.id.tv_address_tag);
        tagLayout = (LinearLayout) findViewById(R.id.ll_address_tag);

        //查看充值记录
        recordText = (TextView) findViewById(R.id.tv_record);
        recordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Intent intent = new Intent();
                intent.putExtra("title", getString(R.string.str_deposit_record));
                intent.putExtra("coin_code", coinCode);
                intent.putExtra("type", 1);
                intent.setClass(DepositActivity.this, DwRecordActivity.class);
                startActivity(intent);
            }
        });

        tipsText = (TextView) findViewById(R.id.tv_tips_content);
        final CoinNotice notice = LogicGlobal.globalData.getCoinnotice(coinCode);
        if (notice != null) {
            tipsText.setText(notice.getDeposit());
        } else {
            final String redConfirmTimes = "<font color='red'>12</font>";
            final String redCoinCode = "<font color='red'>" + coinCode + "</font>";
            // Html.fromHtml parses the red font markup, but toString keeps only the characters, so
            // this first tips text shows with no colour.
            final String mTips = Html.fromHtml(String.format(getString(R.string.str_deposit_address_tips), redConfirmTimes, redCoinCode)).toString();
            tipsText.setText(mTips);
        }

        // 按钮机制  2代表显示按钮,其他隐藏按钮
        if (depositType == 2) {
            notifyButton.setVisibility(View.VISIBLE);
            final long lastNotifyTime = PreferenceManager.getInstance(this).getLong("DepositNotify", 0L);
            final long now = System.currentTimeMillis();
            final long delt = now - lastNotifyTime;
            if (delt > 5 * 60 * 1000) {
                //可以点击
                notifyButton.setEnabled(true);
                notifyButton.setText(R.string.str_deposit_notify);
            } else {
                //不可以点击
                notifyButton.setEnabled(false);
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new NotifyCountDownTimer(5 * 60 * 1000 - delt, 1000);
                countDownTimer.start();
            }
        } else {
            notifyButton.setVisibility(View.GONE);
        }
    }


    /**
     * Counts down the remaining wait for the notify button, updating its label every second and
     * re-enabling it when the time runs out.
     */
    private class NotifyCountDownTimer extends CountDownTimer {
        /**
         * Formats the remaining milliseconds as a Date, so 200000 ms left shows as 03:20 in a time
         * zone whose offset is a whole number of hours.
         */
        DateFormat timeFormat = new SimpleDateFormat("mm:ss");

        public NotifyCountDownTimer(final long millisInFuture, final long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            notifyButton.setEnabled(true);
            notifyButton.setText(R.string.str_deposit_notify);
        }

        @Override
        public void onTick(final long millisUntilFinished) {
            final Date date1 = new Date(millisUntilFinished);
            notifyButton.setText(String.format(getString(R.string.str_notify_timer_count), timeFormat.format(date1)));
        }
    }


    //保存二维码到相册异步线程
    private class SavePhotoTask extends AsyncTask<Bitmap, Void, String> {
        @Override
        protected String doInBackground(final Bitmap... params) {
            String result = getResources().getString(R.string.str_save_failed);
            try {
                final String dirpath = Environment.getExternalStorageDirectory().toString();
                final File dir = new File(dirpath + "/images/Photo");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                final File file = new File(dir.getAbsolutePath(), sdf.format(new Date()) + ".jpg");
                final FileOutputStream out = new FileOutputStream(file);
                params[0].compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
                // The success text is followed by the folder path so the toast tells the user
                // where the file went.
                result = getResources().getString(R.string.str_save_succeed) + dir.getAbsolutePath();
            } catch (final Exception e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(final String result) {
            Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
            qrCodeImage.setDrawingCacheEnabled(false);
        }
    }
}
