/*
 * Form for adding a withdrawal address. The user picks a coin and an address type (1 external, 2
 * internal), then enters an address, a remark and, for coins in the "EOS" group, a tag. The coin
 * code and flag arrive as intent extras. The coin picker, QR scanner and address-type screens
 * report back through onActivityResult, which updates the fields and the tag row's visibility.
 * updateConfirmButton gates the confirm button on every address or remark edit. submitAddress
 * sends a WithdrawAddress through BTAccount and, on success, notifies LogicAddress and finishes.
 */
package com.mellenia.oem.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.mellenia.oem.R;
import com.mellenia.oem.data.WithdrawAddress;
import com.mellenia.oem.helper.BTAccount;
import com.mellenia.oem.uilogic.LogicAddress;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.bumptech.glide.Glide;
import com.seldenix.common.base.SwipeBaseActivity;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.model.SpotCoin;
import com.seldenix.common.utils.ToastUtil;

public class AddAddressActivity extends SwipeBaseActivity {

    /**
     * Distinct request codes let onActivityResult tell the four child screens apart.
     */
    private static final int REQUEST_SELECT_COIN = 101;
    private static final int REQUEST_SCAN_ADDRESS = 102;
    private static final int REQUEST_SCAN_TAG = 103;
    private static final int REQUEST_ADDRESS_TYPE = 104;
    private EditText addressInput;
    private EditText remarkInput;
    private TextView remarkLabel;

    private Button confirmButton;

    private ImageView scanAddressButton;
    private ImageView scanQrcodeButton;
    private ImageView scanTagButton;

    private RelativeLayout selectCoinLayout;
    private TextView coinNameText;
    private ImageView coinIcon;
    private RelativeLayout addressTypeLayout;
    private TextView addressTypeText;
    private LinearLayout addressTagLayout;
    private EditText addressTagInput;

    // Parameters
    private SpotCoin selectedCoin;
    /**
     * Read from the "coin_flag" extra, defaulting to -1 when absent; only getCoinNetwork reads it.
     */
    private int coinFlag;
    private String coinCode;
    /**
     * 1 is the external type and 2 the internal type, matching the labels set in onActivityResult.
     * It starts at 1 to match the initial label set in initViews.
     */
    private int addressType = 1;

    /**
     * Only the code "USDT" gets a network: flag 1 gives "USDT", flag 2 gives "ETH", and any other
     * flag, including the -1 default, gives "TRX". An empty or different coin code returns null.
     * The result is sent as coin_group by submitAddress.
     */
    private String getCoinNetwork() {
        if (TextUtils.isEmpty(coinCode)) {
            return null;
        }

        String network = null;
        if ("USDT".equals(coinCode)) {
            if (coinFlag == 1) {
                network = "USDT";
            } else if (coinFlag == 2) {
                network = "ETH";
            } else {
                network = "TRX";
            }
        }

        return network;
    }

    /**
     * Attached to the address and remark inputs in initViews; each edit re-runs
     * updateConfirmButton.
     */
    private final TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateConfirmButton();
        }
    };

    /**
     * The button is disabled unless the address has more than 6 characters (7 passes, 6 fails) and
     * the remark is non-empty. When both hold, an EOS-group coin with the external type also needs
     * a non-empty tag. The internal type, or any other coin group, enables the button.
     */
    private void updateConfirmButton() {
        String remark = remarkInput.getText().toString();
        String address = addressInput.getText().toString();
        String tag = addressTagInput.getText().toString();

        if (address.length() <= 6 || remark.length() <= 0) {
            confirmButton.setEnabled(false);
        } else {
            if (selectedCoin == null) {
                // Returning here leaves the button in whatever state it already had.
                return;
            }
            if (TextUtils.equals(selectedCoin.getGroup(), "EOS")) {
                if (addressType == 1) {
                    if (tag.length() > 0) {
                        confirmButton.setEnabled(true);
                    } else {
                        confirmButton.setEnabled(false);
                    }
                } else {
                    confirmButton.setEnabled(true);
                }
            } else {
                confirmButton.setEnabled(true);
            }
        }
    }

    private void submitAddress() {
        String remark = remarkInput.getText().toString();
        String address = addressInput.getText().toString();
        String tag = addressTagInput.getText().toString();

        WithdrawAddress addr = new WithdrawAddress();
        addr.setCoin_code(coinCode);
        addr.setCoin_group(getCoinNetwork());
        addr.setRemark(remark);
        addr.setAddress(address);

        // The memo is attached for any EOS-group coin whatever the address type, taking whatever
        // the tag field currently holds. Other coins send no memo even if a tag was typed.
        if (selectedCoin != null) {
            if (TextUtils.equals(selectedCoin.getGroup(), "EOS")) {
                addr.setMemo(tag);
            }
        }

        // Any value other than 2 is sent as type 1.
        if (addressType == 2) {
            addr.setType(2);
        } else {
            addr.setType(1);
        }
        BTAccount.getInstance().addWithdrawAddress(addr, new IResponse<WithdrawAddress>() {
            @Override
            public void onResponse(String status, String msg, WithdrawAddress data) {
                // Success needs both status "OK" and msg "Success". With null data nothing happens
                // and the screen stays open. On failure the server's msg is shown as a toast.
                if (TextUtils.equals(status, "OK") && TextUtils.equals(msg, "Success")) {
                    if (data != null) {
                        LogicAddress.getInstance().notifyAddressChanged(coinCode, data);
                        finish();
                    }
                } else {
                    ToastUtil.showToast(LogicGlobal.appContext, msg);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_COIN) {
            // The coin picker and scanners report a result with code 0 plus data; a result without
            // data is ignored.
            if (resultCode == 0 && data != null) {
                coinCode = data.getStringExtra("coin_code");
                // coinCode is replaced even if the lookup fails. In that case the name, icon and
                // tag row keep their previous state, but the button is still re-evaluated.
                selectedCoin = LogicGlobal.globalData.getSpotCoin(coinCode);
                if (selectedCoin != null) {
                    coinNameText.setText(selectedCoin.getName());
                    Glide.with(this)
                            .load(selectedCoin.getBig())
                            .into(coinIcon);

                    // The tag row is shown only for an EOS-group coin while the external type is
                    // selected.
                    if (TextUtils.equals(selectedCoin.getGroup(), "EOS")) {
                        if (addressType == 1) {
                            addressTagLayout.setVisibility(View.VISIBLE);
                        } else if (addressType == 2) {
                            addressTagLayout.setVisibility(View.GONE);
                        }
                    } else {
                        addressTagLayout.setVisibility(View.GONE);
                    }
                }
                updateConfirmButton();
            }
        } else if (requestCode == REQUEST_SCAN_ADDRESS) {
            if (resultCode == 0 && data != null) {
                String address = data.getStringExtra("result_string");
                // Strips the "ethereum:" prefix, so a scanned "ethereum:0xabc" becomes "0xabc".
                // setText fires the watcher, which re-evaluates the button.
                address = address.replace("ethereum:", "");
                addressInput.setText(address);
            }

        } else if (requestCode == REQUEST_SCAN_TAG) {
            if (resultCode == 0 && data != null) {
                String tag = data.getStringExtra("result_string");
                tag = tag.replace("ethereum:", "");
                addressTagInput.setText(tag);
            }

        } else if (requestCode == REQUEST_ADDRESS_TYPE) {
            // This screen returns the chosen type itself as the result code, and that code is
            // stored directly; codes other than 1 or 2 leave the type unchanged. The input hint
            // switches between a withdrawal address and a uid.
            if (resultCode == 1) { // 外部地址
                addressType = resultCode;
                addressInput.setHint(R.string.str_input_withdraw_address);
                addressTypeText.setText(R.string.str_external_address);
                if (selectedCoin != null) {
                    if (TextUtils.equals(selectedCoin.getGroup(), "EOS")) {
                        addressTagLayout.setVisibility(View.VISIBLE);
                    } else {
                        addressTagLayout.setVisibility(View.GONE);
                    }
                }
            } else if (resultCode == 2) { // 内部地址
                addressType = resultCode;
                addressInput.setHint(R.string.str_input_uid);
                addressTypeText.setText(R.string.str_internal_address);
                if (selectedCoin != null) {
                    if (TextUtils.equals(selectedCoin.getGroup(), "EOS")) {
                        addressTagLayout.setVisibility(View.GONE);
                    } else {
                        addressTagLayout.setVisibility(View.GONE);
                    }
                }
                // Re-evaluated here because the internal type drops the tag requirement for
                // EOS-group coins.
                updateConfirmButton();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);

        try {
            // Read before initViews so the coin lookup there can use them.
            coinCode = getIntent().getStringExtra("coin_code");
            coinFlag = getIntent().getIntExtra("coin_flag", -1);
        } catch (Exception e) {
        }

        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // Only the fields are updated here; initViews is not re-run, so the shown coin changes
            // only on the next selection.
            coinCode = intent.getStringExtra("coin_code");
            coinFlag = intent.getIntExtra("coin_flag", -1);
        } catch (Exception e) {
        }
    }

    @Override
    public void initViews() {
        super.initViews();

        addressInput = findViewById(R.id.et_address);
        addressInput.addTextChangedListener(inputWatcher);

        remarkInput = findViewById(R.id.et_remark);
        remarkInput.addTextChangedListener(inputWatcher);

        remarkLabel = findViewById(R.id.tv_remark);

        confirmButton = findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAddress();
            }
        });

        scanAddressButton = findViewById(R.id.iv_back);
        scanAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        scanQrcodeButton = findViewById(R.id.iv_qrcode);
        scanQrcodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddAddressActivity.this, SimpleCaptureActivity.class);
                ActivityCompat.startActivityForResult(AddAddressActivity.this, intent, REQUEST_SCAN_ADDRESS, null);
            }
        });

        scanTagButton = findViewById(R.id.iv_qrcode_tag);
        scanTagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddAddressActivity.this, SimpleCaptureActivity.class);
                ActivityCompat.startActivityForResult(AddAddressActivity.this, intent, REQUEST_SCAN_TAG, null);
            }
        });

        selectCoinLayout = findViewById(R.id.rl_select_coin);
        selectCoinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddAddressActivity.this, SelectCoinActivity.class);
                // The picker receives the coin name currently displayed under the "coin_code" key,
                // along with type 2.
                intent.putExtra("coin_code", coinNameText.getText().toString());
                intent.putExtra("type", 2);
                ActivityCompat.startActivityForResult(AddAddressActivity.this, intent, REQUEST_SELECT_COIN, null);
            }
        });

        coinNameText = findViewById(R.id.tv_coin);
        coinIcon = findViewById(R.id.iv_coin);

        addressTypeLayout = findViewById(R.id.rl_address_type);
        addressTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddAddressActivity.this, AddressTypeActivity.class);
                // The current type is passed as "address_type"; the picker's result code carries
                // the new type back.
                intent.putExtra("address_type", addressType);
                ActivityCompat.startActivityForResult(AddAddressActivity.this, intent, REQUEST_ADDRESS_TYPE, null);
            }
        });
        addressTypeText = findViewById(R.id.tv_address_type);
        addressTypeText.setText(R.string.str_external_address);

        addressTagLayout = findViewById(R.id.ll_address_tag);
        addressTagInput = findViewById(R.id.et_address_tag);

        // Preselects the coin from the intent. The tag row is shown for EOS-group coins because
        // the type is still external at this point.
        selectedCoin = LogicGlobal.globalData.getSpotCoin(coinCode);
        if (selectedCoin != null) {
            coinNameText.setText(selectedCoin.getName());
            Glide.with(this)
                    .load(selectedCoin.getBig())
                    .into(coinIcon);

            if (TextUtils.equals(selectedCoin.getGroup(), "EOS")) {
                addressTagLayout.setVisibility(View.VISIBLE);
            } else {
                addressTagLayout.setVisibility(View.GONE);
            }
        }

        // Initial evaluation; with empty inputs the button starts disabled.
        updateConfirmButton();
    }
}
