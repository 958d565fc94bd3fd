/*
 * Lets a signed-in user bind or update a bank account for OTC trading. initView wires the widgets
 * and listeners. It then calls fillBankInfo to pre-fill the holder name and any cached bank
 * details from the BTAccount singleton, and calls refreshSubmitState to set the bind button's
 * first state. Tapping the code link sends an SMS code to the account's phone and starts a
 * 60-second countdown that keeps the link disabled. Submitting packs the bank fields and that code
 * into an OTCAccounts object for updateOTCAccount.
 */
package com.mellenia.oem.ui.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellenia.oem.R;
import com.mellenia.oem.data.OTCAccount;
import com.mellenia.oem.data.OTCAccounts;
import com.mellenia.oem.data.UserAccount;
import com.mellenia.oem.helper.BTAccount;
import com.mellenia.oem.utils.verify.GeeVerifyUtils;
import com.seldenix.common.base.SwipeBaseActivity;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.model.TextWatcherImpl;
import com.seldenix.common.utils.StringUtil;
import com.seldenix.common.utils.ToastUtil;
import com.seldenix.common.views.pickwindow.PickPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class BindBankActivity extends SwipeBaseActivity {
    /**
     * onActivityResult matches this request code; a reply with result code 0 and a non-empty
     * "bank" extra replaces the bank label text.
     */
    private static final int bankRequestCode = 800;
    private ImageView backView;
    private Button submitButton;
    private EditText nameEdit;
    private TextView bankTextView;
    private EditText bankEdit;
    private TextView payTypeView;
    private EditText branchBankEdit;
    private EditText numberEdit;
    private EditText phoneCodeEdit;
    private TextView getCodeView;
    private View emptyView;
    private GeeVerifyUtils verifyUtils;
    private BindBankCodeTimer bindCodeTimer;
    /**
     * Shared by the bank, branch, number and code fields, so every edit in any of them re-runs the
     * enable check for the bind button.
     */
    private TextWatcher textWatcher = new TextWatcherImpl() {
        @Override
        public void afterTextChanged(Editable editable) {
            refreshSubmitState();
        }
    };

    /**
     * Selected document type, 1 to 3, matching the values the picker offers; the picker opens on
     * row payType - 1, so the default 1 preselects the first entry.
     */
    private int payType = 1;

    /**
     * Requests an SMS code for the "OTCAccountVerifyCode" purpose, sent to the phone on the cached
     * user account with an empty email argument; with no cached account or no phone it only shows
     * a toast and sends nothing.
     */
    private void sendVerifyCode() {
        UserAccount userAccount = BTAccount.getInstance().getUserAccount();
        if (userAccount == null) {
            ToastUtil.showToast(this, getString(R.string.str_account_empty));

            return;
        }

        String phone = userAccount.getPhone();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(this, getString(R.string.str_account_empty));

            return;
        }

        // Disabled before the request so repeated taps cannot start overlapping sends; it stays
        // disabled through the countdown on success and is re-enabled at once on failure.
        getCodeView.setEnabled(false);

        BTAccount.getInstance().sendVerifyCode(verifyUtils, "", phone, "OTCAccountVerifyCode", new IResponse<Void>() {
            @Override
            public void onResponse(String errorCode, String errorMsg, Void data) {
                // Success needs both the "OK" code and the "Success" message; any other pair shows
                // the server's message instead.
                if (TextUtils.equals(errorCode, "OK") && TextUtils.equals(errorMsg, "Success")) {
                    ToastUtil.showToast(BindBankActivity.this, getString(R.string.str_verify_code_send));

                    // 60000 ms in 1000 ms steps runs the countdown for one minute; the timer is
                    // kept in a field so onDestroy can cancel it.
                    bindCodeTimer = new BindBankCodeTimer(60000, 1000);
                    bindCodeTimer.start();
                } else {
                    getCodeView.setEnabled(true);
                    ToastUtil.showToast(BindBankActivity.this, errorMsg);
                }
            }
        });
    }

    /**
     * Shows a bottom picker of three document types whose Object values are the type numbers 1, 2
     * and 3; choosing one stores its number in payType and puts its title on the label.
     */
    private void showPayTypePicker() {
        Integer selectedOption = payType - 1;
        List<Pair<String, Object>> pairList = new ArrayList<Pair<String, Object>>();
        pairList.add(new Pair<String, Object>(getString(R.string.str_passport), 1));
        pairList.add(new Pair<String, Object>(getString(R.string.str_id_card), 2));
        pairList.add(new Pair<String, Object>(getString(R.string.str_driver_license), 3));

        PickPopupWindow popupWindow = new PickPopupWindow(this, pairList, selectedOption, new PickPopupWindow.PickListener() {
            @Override
            public void onPick(String title, Object kind) {
                // The cast holds because every pair built above carries an Integer value.
                int selected_kind = (Integer) kind;
                payType = selected_kind;
                payTypeView.setText(title);
            }
        });
        // An outside-touchable popup with a background drawable set is closed by a tap outside it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.showAtLocation(payTypeView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Enables the bind button only when the bank name has at least one character and both the
     * account number and the SMS code have at least six; for example, a five-digit number keeps it
     * disabled whatever the other fields hold.
     */
    private void refreshSubmitState() {
        String bank = bankEdit.getText().toString();
        String number = numberEdit.getText().toString();
        String code = phoneCodeEdit.getText().toString();
        if (bank.length() >= 1 &&
                number.length() >= 6 &&
                code.length() >= 6) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    /**
     * Re-checks the same length rules as refreshSubmitState and returns silently if there is no
     * cached account or the input falls short. Otherwise it builds the bank record and sends it
     * with the SMS code.
     */
    private void submitBind() {
        UserAccount userAccount = BTAccount.getInstance().getUserAccount();
        if (userAccount == null) {

            return;
        }

        String bank = bankEdit.getText().toString();
        String number = numberEdit.getText().toString();
        String code = phoneCodeEdit.getText().toString();

        if (bank.length() < 1 ||
                number.length() < 6 ||
                code.length() < 6) {

            return;
        }

        OTCAccount otcAccount = new OTCAccount();
        otcAccount.setBank_name(bank);
        otcAccount.setNumber(number);
        otcAccount.setBranch_name(branchBankEdit.getText().toString());

        // The submitted name always joins last name then first name with no space, however the
        // name field shows it.
        String fullName = userAccount.getLast_name() + userAccount.getFirst_name();
        otcAccount.setAccount_name(fullName);

        OTCAccounts otcAccounts = new OTCAccounts();
        otcAccounts.setBank(otcAccount);
        otcAccounts.setCode(code);
        // Disabled while the request runs to block duplicate submissions; the callback re-enables
        // it before it checks the result.
        submitButton.setEnabled(false);
        BTAccount.getInstance().updateOTCAccount(otcAccounts, new IResponse<OTCAccounts>() {
            @Override
            public void onResponse(String errorCode, String errorMsg, OTCAccounts data) {
                submitButton.setEnabled(true);
                if (TextUtils.equals(errorCode, "OK") && TextUtils.equals(errorMsg, "Success")) {
                    ToastUtil.showToast(BindBankActivity.this, getString(R.string.str_bind_succeed));
                    finish();
                } else {
                    ToastUtil.showToast(BindBankActivity.this, errorMsg);
                }
            }
        });
    }

    /**
     * Fills the name field from the cached account and then copies the bank name, branch and
     * number from the cached OTC accounts. It stops early, leaving those three fields as they are,
     * when there is no OTC data or its bank entry has no bank name.
     */
    private void fillBankInfo() {
        UserAccount userAccount = BTAccount.getInstance().getUserAccount();
        if (userAccount == null) {

            return;
        }

        // Chinese names are shown surname first, without a space
        if (StringUtil.isChinese(userAccount.getFirst_name())) {
            nameEdit.setText(userAccount.getLast_name() + userAccount.getFirst_name());
        } else {
            // Other names read first name, space, last name, for example "Ann" and "Lee" give "Ann
            // Lee".
            nameEdit.setText(userAccount.getFirst_name() + " " + userAccount.getLast_name());
        }

        OTCAccounts otcAccounts = BTAccount.getInstance().getOTCAccounts();
        if (otcAccounts == null) {

            return;
        }

        if (otcAccounts.getBank() == null || TextUtils.isEmpty(otcAccounts.getBank().getBank_name())) {

            return;
        }

        // The watcher is already attached in initView, so each of these setText calls also re-runs
        // refreshSubmitState.
        bankEdit.setText(otcAccounts.getBank().getBank_name());

        branchBankEdit.setText(otcAccounts.getBank().getBranch_name());

        numberEdit.setText(otcAccounts.getBank().getNumber());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == bankRequestCode && resultCode == 0 && data != null) {
            String bank = data.getStringExtra("bank");
            if (!TextUtils.isEmpty(bank)) {
                bankTextView.setText(bank);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_bank);
        initView();
    }

    @Override
    protected void onDestroy() {
        if (bindCodeTimer != null) {
            bindCodeTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void initView() {
        super.initView();
        nameEdit = findViewById(R.id.et_name);

        bankTextView = findViewById(R.id.tv_bank);

        bankEdit = findViewById(R.id.etBank);
        bankEdit.addTextChangedListener(textWatcher);

        payTypeView = findViewById(R.id.tvPayTpye);
        payTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPayTypePicker();
            }
        });

        branchBankEdit = findViewById(R.id.et_branch_bank);
        branchBankEdit.addTextChangedListener(textWatcher);

        numberEdit = findViewById(R.id.et_number);
        numberEdit.addTextChangedListener(textWatcher);

        phoneCodeEdit = findViewById(R.id.et_phone_code);
        phoneCodeEdit.addTextChangedListener(textWatcher);

        submitButton = findViewById(R.id.btn_bind);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitBind();
            }
        });


        backView = findViewById(R.id.iv_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        getCodeView = findViewById(R.id.tv_get_phone_code);
        getCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerifyCode();
            }
        });
        // Created and initialised before any code request, because sendVerifyCode passes this
        // helper to BTAccount.
        verifyUtils = new GeeVerifyUtils();
        verifyUtils.init(this);

        fillBankInfo();

        // Sets the first button state from whatever fillBankInfo placed in the fields.
        refreshSubmitState();
    }

    /**
     * Shows the wait before another code can be requested on the code link: the remaining whole
     * seconds on each tick, then the original label and the enabled state at the end.
     */
    private class BindBankCodeTimer extends CountDownTimer {
        public BindBankCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getCodeView.setEnabled(true);
            getCodeView.setText(R.string.str_get_code);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder, so 42500 ms left shows as "42".
            getCodeView.setText(millisUntilFinished / 1000 + "");
        }
    }
}
