/*
 * Lets the user move an amount of one coin from one account type to another. Two account-type
 * indexes (left and right) and the isSwapped flag set the direction: getAccountTypes turns them
 * into source and destination, and the same flag picks whose available balance is fetched.
 * Balances come from BTContract.checkTransferFunds, are read by coin code, formatted for the
 * selected coin and kept in availableAmount, which submitTransfer checks before it sends a
 * ContractTransfer. The coin comes back from SelectCoinActivity through onActivityResult, and
 * account types come from a PopCommonList popup. onCreate reads the "account_type" and "coin_code"
 * extras before initView, which needs them to build labels and load the first balance.
 */
package com.mellenia.oem.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import com.mellenia.oem.BuildConfig;
import com.mellenia.oem.R;
import com.mellenia.oem.helper.AssetsHelper;
import com.mellenia.oem.helper.BTAccount;
import com.mellenia.oem.helper.BTContract;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.mellenia.oem.views.PopCommonList;
import com.bumptech.glide.Glide;
import com.seldenix.common.base.BaseActivity;
import com.seldenix.common.helper.LogHelper;
import com.seldenix.common.model.ContractTransfer;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.model.MessageEvent;
import com.seldenix.common.model.SpotCoin;
import com.seldenix.common.model.TextWatcherImpl;
import com.seldenix.common.utils.DeviceUtil;
import com.seldenix.common.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class FundsTransferActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Ties the SelectCoinActivity launch in initView to its result in onActivityResult.
     */
    private static final int REQUEST_CODE_SELECT_COIN = 500;
    private ImageView backButton, transferButton;//返回按钮
    private Button nextButton;//下一步按钮
    private TextView walletAccountView, walletLabel, contractAccountView, contractLabel;//钱包账户
    private View leftArea,rightArea;//左边与右边的区域
    private ImageView leftArrow, rightArrow;//箭头图标
    private Animation arrowAnimation;
    private EditText amountInput;//数量输入框
    /**
     * Last formatted balance written by fetchAvailableBalance; submitTransfer parses it. The
     * starting "0" makes a transfer fail the funds check until a positive balance has arrived.
     */
    private String availableAmount = "0";//可用
    private TextView availableValueView, availableAllView;//可用数量文字与所有资金

    private RelativeLayout coinSelector;
    private String coinCode;
    private SpotCoin selectedCoin;
    private TextView coinNameView;
    private ImageView coinIcon;

    /**
     * Every edit of the amount goes through trimAmountDecimals. Its own setText calls run this
     * watcher again, but the second pass finds nothing left to cut, so it stops.
     */
    private TextWatcherImpl amountWatcher = new TextWatcherImpl() {
        @Override
        public void afterTextChanged(Editable s) {
            trimAmountDecimals();
        }
    };

    /**
     * -1 means the screen was opened without an "account_type" extra. This value also picks the
     * first label and decides whether notifyWalletChanged posts an event.
     */
    private int initialAccountType = -1;//所在的账户
    /**
     * False means the left area is the source; swapAccountDirection flips it.
     */
    private boolean isSwapped = false;
    private int leftAccountType = 0;
    private int rightAccountType = 1;

    private int screenWidth = 0;

    /**
     * Returns {source, destination}. For example, with left 0, right 1 and isSwapped true, it
     * returns {1, 0}.
     */
    public int[] getAccountTypes() {
        int[] accountTypes = new int[2];
        if (!isSwapped) {
            accountTypes[0] = leftAccountType;
            accountTypes[1] = rightAccountType;
        } else {
            accountTypes[0] = rightAccountType;
            accountTypes[1] = leftAccountType;
        }
        return accountTypes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_funds_transfer);

        arrowAnimation = AnimationUtils.loadAnimation(this, R.anim.array_rotate);
        arrowAnimation.setInterpolator(new LinearInterpolator()); // 设置线性插值器

        // Used by onClick to work out the popup x offsets.
        screenWidth = DeviceUtil.INSTANCE.getScreenWidth(this);

        Intent intent = getIntent();
        // An extra of 1 sets the destination to 2 when BuildConfig.flagEnabled is on and to 0 when
        // it is off. Any other value leaves rightAccountType at 1, so an extra of 0 gives 0 to 1.
        if (intent.hasExtra("account_type")) {
            int type = intent.getIntExtra("account_type", 0);
            initialAccountType = type;
            leftAccountType = initialAccountType;
            if (initialAccountType == 1) {
                if (BuildConfig.flagEnabled)
                    rightAccountType = 2;
                else
                    rightAccountType = 0;
            }
        }
        // A missing or empty coin code falls back to USDT.
        coinCode = intent.getStringExtra("coin_code");
        if (TextUtils.isEmpty(coinCode)) {
            coinCode = "USDT";
        }

        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only fields are updated here. Labels, coin views and the shown balance are not rebuilt,
        // because initView is not called.
        coinCode = intent.getStringExtra("coin_code");
        if (TextUtils.isEmpty(coinCode)) {
            coinCode = "USDT";
        }
        if (intent.hasExtra("account_type")) {
            int type = intent.getIntExtra("account_type", 0);
            initialAccountType = type;
            leftAccountType = initialAccountType;
            if (initialAccountType == 1) {
                if (BuildConfig.flagEnabled)
                    rightAccountType = 2;
                else
                    rightAccountType = 0;
            }
        }
    }

    @Override
    public void initView() {
        super.initView();
        backButton = findViewById(R.id.iv_toolbar_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        walletAccountView = findViewById(R.id.tv_mywallet);
        // The names array is indexed by account type, so the extra must be a valid index into it.
        if (initialAccountType >= 0) {
            walletAccountView.setText(AssetsHelper.buildAccountNames(this)[initialAccountType]);
        } else {
            walletAccountView.setText(getString(R.string.str_wallet_account));
        }
        contractAccountView = findViewById(R.id.tv_contract_account);
        // Matches the label to the destination type chosen in onCreate for an extra of 1.
        if (initialAccountType == 1) {
            if (BuildConfig.flagEnabled)
                contractAccountView.setText(getString(R.string.str_bb_account));
            else
                contractAccountView.setText(getString(R.string.str_wallet_account));
        } else {
            contractAccountView.setText(getString(R.string.str_contract_account));
        }

        leftArea = findViewById(R.id.lrLeft);
        leftArea.setOnClickListener(this);
        leftArrow = findViewById(R.id.iv_left_arrow);
        rightArea = findViewById(R.id.lrRight);
        rightArea.setOnClickListener(this);
        rightArrow = findViewById(R.id.iv_right_arrow);



        transferButton = findViewById(R.id.iv_transfer);
        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swapAccountDirection();
            }
        });
        // These point to the same views as walletAccountView and contractAccountView. walletLabel
        // is the anchor for every account popup.
        walletLabel = findViewById(R.id.tv_mywallet);
        contractLabel = findViewById(R.id.tv_contract_account);
        amountInput = findViewById(R.id.et_amount);
        amountInput.addTextChangedListener(amountWatcher);
        availableValueView = findViewById(R.id.tv_available_value);
        availableAllView = findViewById(R.id.tv_available_all);
        // "All" fetches the source account's balance with fillAmount true, so the value goes into
        // the amount field instead of the available label.
        availableAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int accountType;
                // Same choice as getAccountTypes()[0]: the left type is the source unless the
                // direction is swapped.
                if (!isSwapped)
                    accountType = leftAccountType;
                else
                    accountType = rightAccountType;
                fetchAvailableBalance(AssetsHelper.getFlagByIndex(accountType), coinCode, true);
            }
        });

        nextButton = findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextButtonClick();
            }
        });

        coinSelector = findViewById(R.id.rl_select_coin);
        coinSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FundsTransferActivity.this, SelectCoinActivity.class);
                // Sends the displayed coin name under the "coin_code" key.
                intent.putExtra("coin_code", coinNameView.getText().toString());
                intent.putExtra("type_transfer", 1);
                ActivityCompat.startActivityForResult(FundsTransferActivity.this, intent, REQUEST_CODE_SELECT_COIN, null);
            }
        });
        coinNameView = findViewById(R.id.tv_coin);
        coinIcon = findViewById(R.id.iv_coin);
        // When the code is not in the global coin list, the name and icon keep their layout
        // defaults and trimAmountDecimals applies no decimal limit.
        selectedCoin = LogicGlobal.globalData.getSpotCoin(coinCode);
        if (selectedCoin != null) {
            coinNameView.setText(selectedCoin.getName());
            Glide.with(this)
                    .load(selectedCoin.getBig())
                    .into(coinIcon);
        }

        // nextButton has to be assigned before this call and before any typing, because
        // trimAmountDecimals enables it.
        trimAmountDecimals();

        // isSwapped is still false here and leftAccountType equals initialAccountType when the
        // extra was given, so both branches fetch the left account's balance.
        if (initialAccountType >= 0) {
            refreshAvailableBalance(initialAccountType);
        } else {
            int type;
            if (!isSwapped) {
                type = leftAccountType;
            } else {
                type = rightAccountType;
            }
            refreshAvailableBalance(type);
        }
    }

    /**
     * Only posts the "1" event when the screen was opened without an "account_type" extra.
     */
    private void notifyWalletChanged() {
        if (initialAccountType == -1) {
            EventBus.getDefault().post(new MessageEvent("1"));
        }
    }

    /**
     * Keeps at most volScale digits after the point, since decimals counts the point itself. With
     * volScale 2, "1.2345" has its point at 1, maxPos is 4 and the length is 6, so it becomes
     * "1.23" with the cursor at the end. A lone "." becomes "0.". Every call re-enables the next
     * button.
     */
    private void trimAmountDecimals() {
        String newAmount = amountInput.getText().toString();
        if (selectedCoin != null) {
            int volscale = selectedCoin.getVolScale();
            int decimals = volscale + 1;
            if (newAmount.contains(".")) {
                int decimalStart = newAmount.indexOf(".");
                int maxPos = decimalStart + decimals;
                if (maxPos < newAmount.length()) {
                    newAmount = newAmount.substring(0, maxPos);
                    amountInput.setText(newAmount);
                    amountInput.setSelection(newAmount.length());
                }
            }
        }

        //输入.时自动转换为0.
        if (TextUtils.equals(newAmount, ".")) {
            amountInput.setText("0.");
            amountInput.setSelection(2);
        }

        nextButton.setEnabled(true);//数字输入框文本变化后可见可用
    }

    private void onNextButtonClick() {
        submitTransfer();
    }


    /**
     * Resolves the direction, checks funds, then sends the coin code, both account flags and the
     * raw amount text.
     */
    private void submitTransfer() {
        int[] accountTypes = getAccountTypes();
        int fromAccountType = accountTypes[0];
        int toAccountType = accountTypes[1];

        // Blocks the transfer when the stored balance is zero or negative. An empty balance skips
        // this check, and the entered amount is not compared with the balance here.
        if (!TextUtils.isEmpty(availableAmount)) {
            double availableAmountValue = Double.parseDouble(availableAmount);
            if (availableAmountValue <= 0) {
                ToastUtil.showToast(this, getString(R.string.str_not_surricient_funds));
                return;
            }
        }

        String transferAmount = amountInput.getText().toString();

        ContractTransfer contractTransfer = new ContractTransfer();
        contractTransfer.setCoin_code(coinCode);
        contractTransfer.setFrom(AssetsHelper.getFlagByIndex(fromAccountType));
        contractTransfer.setTo(AssetsHelper.getFlagByIndex(toAccountType));
        contractTransfer.setVol(transferAmount);

        // Disabled while the request is in flight so a second tap cannot send it twice. The
        // callback re-enables it before anything else.
        nextButton.setEnabled(false);
        BTContract.getInstance().transferFunds(contractTransfer, new IResponse<Void>() {
            @Override
            public void onResponse(String retcode, String retmsg, Void data) {
                nextButton.setEnabled(true);
                // Success needs both retcode "OK" and retmsg "Success". Any other pair shows
                // retmsg and keeps the screen open.
                if (!TextUtils.equals(retcode, "OK") || !TextUtils.equals(retmsg, "Success")) {
                    ToastUtil.showToast(FundsTransferActivity.this, retmsg);
                    return;
                }

                //更新合约账户金额
                BTAccount.getInstance().getUserMe(null);

                ToastUtil.showToast(FundsTransferActivity.this, getString(R.string.str_transfer_succeed));

                // Runs after the account refresh request and the success toast, then the screen
                // closes.
                notifyWalletChanged();

                finish();
            }
        });
    }


    /**
     * Flips isSwapped and swaps the two areas around the transfer icon by rebuilding their
     * RelativeLayout rules. The type fields stay the same; only the flag changes which one is the
     * source, and then the new source's balance is loaded.
     */
    private void swapAccountDirection() {
        if (!isSwapped) {
            isSwapped = true;

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.iv_transfer);
            leftArea.setLayoutParams(layoutParams);

            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.iv_transfer);
            rightArea.setLayoutParams(layoutParams);
        } else {
            isSwapped = false;

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.iv_transfer);
            leftArea.setLayoutParams(layoutParams);

            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.iv_transfer);
            rightArea.setLayoutParams(layoutParams);
        }

        int type;
        if (!isSwapped) {
            type = leftAccountType;
        } else {
            type = rightAccountType;
        }
        refreshAvailableBalance(type);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 0 with non-null data is handled. The new coin's name and icon are
        // shown, and the source balance is loaded again for that coin.
        if (requestCode == REQUEST_CODE_SELECT_COIN) {
            if (resultCode == 0) {
                if (data != null) {
                    String code = data.getStringExtra("coin_code");
                    this.coinCode = code;
                    this.selectedCoin = LogicGlobal.globalData.getSpotCoin(code);
                    if (selectedCoin != null) {
                        coinNameView.setText(selectedCoin.getName());
                        Glide.with(this)
                                .load(selectedCoin.getBig())
                                .into(coinIcon);
                    }

                    int type;
                    if (!isSwapped) {
                        type = leftAccountType;
                    } else {
                        type = rightAccountType;
                    }
                    refreshAvailableBalance(type);
                }
            }
        }
    }


    /**
     * Opens the account popup for the tapped area. With a screen width of 1080, the offsets are
     * 130 for the left slot and 710 for the right one. When swapped, the areas have changed sides,
     * so the offset follows the screen position while the label passed stays with its area.
     */
    @RequiresApi(api = Build.VERSION_CODES.P)
    @Override
    public void onClick(View v) {
        int leftOffset = screenWidth /4 - 140;
        int rightOffset = (3* screenWidth/4 - 100);
        if (v == leftArea) {
            animateLeftArrow(true);
            if (!isSwapped) {
                showAccountPicker(leftOffset, walletAccountView);
            } else {
                showAccountPicker(rightOffset, walletAccountView);
            }
        } else if (v == rightArea) {
            animateRightArrow(true);
            if (!isSwapped) {
                showAccountPicker(rightOffset, contractAccountView);
            } else {
                showAccountPicker(leftOffset, contractAccountView);
            }
        }
    }

    private void showAvailable(String available) {
        availableValueView.setText(available + " " +coinCode);
    }

    /**
     * Logs the coin, direction and index, then loads the balance into the available label rather
     * than the amount field.
     */
    private void refreshAvailableBalance(int accountType) {
        LogHelper.logWithTag("划转币种", coinCode);
        LogHelper.logWithTag("划转方向", "" + isSwapped);
        LogHelper.logWithTag("划转索引", "" + accountType);
        fetchAvailableBalance(AssetsHelper.getFlagByIndex(accountType), coinCode,false);
    }

    private void animateRightArrow(boolean isFillAfter) {
        // Both arrows share one Animation object, so the fill-after flag set here applies to
        // whichever arrow starts next. True keeps the rotated pose while the popup is open.
        arrowAnimation.setFillAfter(isFillAfter);
        rightArrow.startAnimation(arrowAnimation);
    }

    private void animateLeftArrow(boolean isFillAfter) {
        arrowAnimation.setFillAfter(isFillAfter);
        leftArrow.startAnimation(arrowAnimation);
    }

    private void setAmountText(String text) {
        amountInput.setText(text);
    }

    @RequiresApi(api = Build.VERSION_CODES.P)
    private void showAccountPicker(int locationX, TextView tv) {
        PopCommonList popCommonList = new PopCommonList(this);
        // Always anchored to walletLabel at y offset 100; only the x offset changes between sides.
        popCommonList.showAt(walletLabel, locationX, 100);
        popCommonList.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Plays the arrow animation again without fill-after, so the arrow does not stay
                // turned once the popup closes.
                if (tv == walletAccountView) {
                    animateLeftArrow(false);
                } else {
                    animateRightArrow(false);
                }
            }
        });
        popCommonList.setAccountObserver(new PopCommonList.AccountObserver() {
            @Override
            public void onAccountSelected(int position) {
                // The list position is used both as an index into the names array and as the
                // account type.
                String accountType = AssetsHelper.buildAccountNames(FundsTransferActivity.this)[position];
                setAccountLabel(tv, accountType, position);

                setAccountType(tv, position);

                if (tv == walletAccountView) {
                    animateLeftArrow(false);
                } else {
                    animateRightArrow(false);
                }
            }
        });
    }

    /**
     * Maps the tapped label to a type field. A balance refresh runs only when the changed field is
     * the current source: the wallet label when not swapped, the contract label when swapped.
     */
    private void setAccountType(TextView tv, int position) {
        if (!isSwapped) {
            if (tv == walletAccountView) {
                leftAccountType = position;
                refreshAvailableBalance(leftAccountType);
            } else {
                rightAccountType = position;
            }
        } else {
            if (tv == contractAccountView) {
                rightAccountType = position;
                refreshAvailableBalance(rightAccountType);
            } else {
                leftAccountType = position;
            }
        }
    }

    /**
     * Stores the chosen position as the view tag as well as the name.
     */
    private void setAccountLabel(TextView tv, String accountType, int position) {
        if (tv == walletAccountView) {
            walletAccountView.setTag(position);
            walletAccountView.setText(accountType);
        } else {
            contractAccountView.setTag(position);
            contractAccountView.setText(accountType);
        }
    }

    /**
     * Asks for the balances of one account type and reads the entry named by key, the coin code. A
     * null data object leaves everything as it was. An absent key gives optString's empty string,
     * which is passed to formatAmount. availableAmount is updated in both modes.
     */
    private void fetchAvailableBalance(int accountType, final String key, final boolean fillAmount) {
        BTContract.getInstance().checkTransferFunds(accountType, new IResponse<JSONObject>() {
            @Override
            public void onResponse(String retcode, String retmsg, JSONObject data) {
                if (data == null) {
                    return;
                }
                String text = data.optString(key);
                String value = AssetsHelper.formatAmount(text, selectedCoin);
                availableAmount = value;
                if (!fillAmount) {
                    showAvailable(value);
                } else {
                    setAmountText(value);
                }
            }
        });
    }

}
