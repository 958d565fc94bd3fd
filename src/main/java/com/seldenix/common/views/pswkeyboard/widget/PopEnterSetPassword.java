/*
 * Inflates a bottom popup with a password field and a confirm button, keeping the button disabled
 * unless the field holds exactly six characters. The caller attaches its own click handling
 * through getConfirmButton and reads the entry with getPassword, while the close icon dismisses
 * the window.
 */
package com.seldenix.common.views.pswkeyboard.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.seldenix.common.R;
import com.seldenix.common.model.TextWatcherImpl;

/**
 * Bottom window for setting the fund password: a numeric password field and a confirm button whose
 * click the caller handles; the button is enabled only once all six digits are entered.
 */
public class PopEnterSetPassword extends PopupWindow {

    private final EditText passwordEdit;
    private final Button confirmButton;

    public PopEnterSetPassword(Context context) {
        super(context);
        View root = LayoutInflater.from(context).inflate(R.layout.pop_enter_set_password, null);
        passwordEdit = root.findViewById(R.id.et_password);
        confirmButton = root.findViewById(R.id.btn_confirm);
        // Starts disabled because no text change has been seen yet while the field is empty.
        confirmButton.setEnabled(false);
        passwordEdit.addTextChangedListener(new TextWatcherImpl() {
            @Override
            public void afterTextChanged(Editable s) {
                // Exactly six: both shorter and longer text disable the button.
                confirmButton.setEnabled(s.length() == 6);
            }
        });
        root.findViewById(R.id.img_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Fully transparent, so only the inflated layout's own background shows.
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public Button getConfirmButton() {
        return confirmButton;
    }

    public String getPassword() {
        return passwordEdit.getText().toString();
    }
}
