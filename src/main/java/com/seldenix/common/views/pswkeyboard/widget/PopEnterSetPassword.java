package com.seldenix.common.views.pswkeyboard.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.seldenix.common.R;

/**
 * Bottom window for setting the fund password: a numeric password field and a confirm button whose
 * click the caller handles.
 */
public class PopEnterSetPassword extends PopupWindow {

    private final EditText passwordEdit;
    private final Button confirmButton;

    public PopEnterSetPassword(Context context) {
        super(context);
        View root = LayoutInflater.from(context).inflate(R.layout.pop_enter_set_password, null);
        passwordEdit = root.findViewById(R.id.et_password);
        confirmButton = root.findViewById(R.id.btn_confirm);
        root.findViewById(R.id.img_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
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
