/*
 * A full-screen popup that asks for a password. Its title bar, close button, password field, OK
 * and cancel buttons all start hidden. Each setter, and showPasswordInput for the field, reveals
 * its part, so the window shows only what the caller configures. Callers attach actions through
 * the button getters, and a handler can read the typed text with getPassword; startEntryAnimation
 * slides and fades the frame in.
 */
package com.seldenix.common.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.seldenix.common.R;

public class VerifyPasswordWindow extends PopupWindow implements View.OnClickListener {
    /**
     * Slide length in milliseconds; the fade uses one and a half times this value.
     */
    private static final int DEFAULT_DURATION = 700;
    private long duration = DEFAULT_DURATION;

    private Context context;

    private LinearLayout frameLayout;

    private Button closeButton;
    private TextView titleText;
    private RelativeLayout titleParent;
    private EditText passwordInput;
    private Button cancelButton;
    private Button okButton;
    private AnimatorSet animatorSet;

    public VerifyPasswordWindow(Context context) {
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        View contentView = inflater.inflate(R.layout.dialog_verify_password, null);
        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        setBackgroundDrawable(new BitmapDrawable());

        bindViews(contentView);
    }

    /**
     * Hides every part up front; the password field in particular stays gone until
     * showPasswordInput is called.
     */
    private void bindViews(View contentView) {
        frameLayout = contentView.findViewById(R.id.ll_frame);
        closeButton = contentView.findViewById(R.id.btn_close);
        passwordInput = contentView.findViewById(R.id.et_password);
        okButton = contentView.findViewById(R.id.btn_ok);
        cancelButton = contentView.findViewById(R.id.btn_cancel);
        titleText = contentView.findViewById(R.id.tv_title);
        titleParent = contentView.findViewById(R.id.title_parent);
        titleParent.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        passwordInput.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
    }

    /**
     * Makes the title bar container visible together with the button, so close text without a
     * title still shows the bar.
     */
    public void setCloseText(String text) {
        closeButton.setVisibility(View.VISIBLE);
        titleParent.setVisibility(View.VISIBLE);
        closeButton.setText(text);
    }

    public void setOkText(String text) {
        okButton.setVisibility(View.VISIBLE);
        okButton.setText(text);
    }

    public void setTitle(String title) {
        titleText.setVisibility(View.VISIBLE);
        titleParent.setVisibility(View.VISIBLE);
        titleText.setText(title);
    }

    /**
     * Visibility and focusability are set together so the field can take input once it is shown.
     */
    public void showPasswordInput() {
        passwordInput.setVisibility(View.VISIBLE);
        passwordInput.setFocusable(true);
    }

    /**
     * Slides the frame from 300 px below to 0 over 700 ms while fading alpha from 0 to 1 over 1050
     * ms (3 * 700 / 2).
     */
    public void startEntryAnimation() {
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(frameLayout, "translationY", 300f, 0f).setDuration(duration),
                ObjectAnimator.ofFloat(frameLayout, "alpha", 0f, 1f).setDuration((3 * duration) / 2));
        animatorSet.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_close) {
            dismiss();
        } else if (v.getId() == R.id.btn_ok) {

        }
    }

    public Button getOkButton() {
        return okButton;
    }

    public Button getCloseButton() {
        return closeButton;
    }

    /**
     * Returns the field's current text on each call, whether or not the field is visible.
     */
    public String getPassword() {
        return passwordInput.getText().toString();
    }

    public void setCancelText(String text) {
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(text);
    }

    public Button getCancelButton() {
        return cancelButton;
    }
}
