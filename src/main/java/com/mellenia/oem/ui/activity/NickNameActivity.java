/*
 * Edits the account nickname. Save is enabled only while the field is non-empty and is disabled
 * during the request. The name is sent through BTAccount.getAccountName, and on an "OK"/"Success"
 * reply it is written into the cached UserAccount before the screen closes with result code 1.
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

import com.mellenia.oem.R;
import com.mellenia.oem.data.UserAccount;
import com.mellenia.oem.helper.BTAccount;
import com.seldenix.common.base.SwipeBaseActivity;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.model.TextWatcherImpl;
import com.seldenix.common.utils.ToastUtil;

public class NickNameActivity extends SwipeBaseActivity {

    private EditText nicknameInput;
    private Button saveButton;
    private ImageView backButton;

    /**
     * Each edit re-runs the enable check for the save button.
     */
    private TextWatcher textWatcher = new TextWatcherImpl() {
        @Override
        public void afterTextChanged(Editable s) {
            updateSaveButtonState();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nickname);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void initViews() {
        super.initViews();

        saveButton = (Button)findViewById(R.id.btn_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNickname();
            }
        });

        nicknameInput = (EditText)findViewById(R.id.et_nickname);
        nicknameInput.addTextChangedListener(textWatcher);

        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Runs once at start so Save begins disabled for an empty field.
        updateSaveButtonState();
    }

    private void updateSaveButtonState() {
        String name = nicknameInput.getText().toString();
        // Any non-empty text passes, including whitespace only; there is no length limit or
        // trimming here.
        if (name.length() > 0) {
            saveButton.setEnabled(true);
        } else {
            saveButton.setEnabled(false);
        }
    }

    private void saveNickname() {
        final String name = nicknameInput.getText().toString();
        // Disabled until the reply arrives, which re-enables it whether the save succeeded or not.
        saveButton.setEnabled(false);
        BTAccount.getInstance().getAccountName(name, new IResponse<String>() {
            @Override
            public void onResponse(String status, String code, String data) {
                saveButton.setEnabled(true);
                if (TextUtils.equals(status, "OK") && TextUtils.equals(code, "Success")) {
                    // update local data
                    UserAccount account = BTAccount.getInstance().getUserAccount();
                    if (account != null) {
                        account.setAccount_name(name);
                    }
                    ToastUtil.show(NickNameActivity.this, getString(R.string.str_save_succeed));
                    // A result code of 1 tells the caller the nickname changed.
                    setResult(1);
                    finish();
                } else {
                    // On failure the server's code string is shown and the typed name stays in
                    // place for another try.
                    ToastUtil.show(NickNameActivity.this, code);
                }
            }
        });
    }
}
