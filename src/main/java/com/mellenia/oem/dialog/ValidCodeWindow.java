/*
 * Shows a full-screen popup that asks for an image captcha code and reports the result through
 * ConfirmCallback. initViews routes taps on the close button, the captcha image and the confirm
 * text to this class's onClick. Close reports an empty string, confirm passes on the typed code,
 * and tapping the image fetches a new captcha from BTAccount and draws it through showCaptcha. The
 * callback can be set through setConfirmCallback or the public field; until it is set, close and
 * confirm taps have no effect.
 */
package com.mellenia.oem.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mellenia.oem.R;
import com.mellenia.oem.data.CaptchaBean;
import com.mellenia.oem.helper.BTAccount;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.utils.Utils;

public class ValidCodeWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Receives the typed code, or an empty string when the user taps close, so implementations
     * must treat an empty value as a cancel.
     */
    public interface ConfirmCallback {

        void onConfirm(String code);
    }

    private static final int ANIMATION_DURATION = 700;
    private LinearLayout frame;
    private Button closeButton;
    private TextView confirmText;
    private ImageView qrCodeImage;
    private EditText codeEdit;
    private AnimatorSet animatorSet;
    private long duration = ANIMATION_DURATION;
    public ConfirmCallback callback = null;

    public ValidCodeWindow(Context context) {
        LayoutInflater mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mLayoutInflater == null) {
            return;
        }
        View contentView = mLayoutInflater.inflate(R.layout.dialog_valid_code,
                null);
        setContentView(contentView);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        initViews(contentView);
    }

    private void initViews(View view) {
        frame = view.findViewById(R.id.ll_frame);
        closeButton = view.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);
        qrCodeImage = view.findViewById(R.id.iv_qrcode);
        qrCodeImage.setOnClickListener(this);
        confirmText = view.findViewById(R.id.tv_confirm);
        confirmText.setOnClickListener(this);
        codeEdit = view.findViewById(R.id.et_code);
    }

    /**
     * Forwards the text exactly as typed, without trimming. An empty field or a missing callback
     * makes the tap do nothing, so an empty string reaches the callback only from the close
     * button.
     */
    private void submitCode() {
        String code = codeEdit.getText().toString();
        if (!TextUtils.isEmpty(code) && callback != null) {
            callback.onConfirm(code);
        }
    }

    /**
     * Only a non-null bean updates the image; bizCode and bizMsg are not inspected, so a response
     * without a bean leaves the current captcha showing.
     */
    private void requestCaptcha() {
        BTAccount.getInstance().getCaptcha(new IResponse<CaptchaBean>() {
            @Override
            public void onResponse(
            String bizCode, String bizMsg, CaptchaBean bean) {
                if (bean != null) {
                    showCaptcha(bean);
                }
            }
        });
    }

    /**
     * Same entrance as the update dialog: a 300-pixel upward slide over duration and a fade-in
     * over duration * 3 / 2, which is 1050 ms with the default; each call replaces the stored
     * AnimatorSet.
     */
    public void showEnterAnimation() {
        animatorSet = new AnimatorSet();
        ObjectAnimator objectAnimator =
                ObjectAnimator.ofFloat(frame, "translationY", new float[]{300.0F, 0.0F});
        objectAnimator.setDuration(duration);
        ObjectAnimator objectAnimator1 =
                ObjectAnimator.ofFloat(frame, "alpha", new float[]{0.0F, 1.0F});
        objectAnimator1.setDuration(duration * 3 / 2);
        animatorSet.playTogether(objectAnimator, objectAnimator1);
        animatorSet.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                if (callback != null) {
                    callback.onConfirm("");
                }
                break;
            case R.id.tv_confirm:
                submitCode();
                break;
            case R.id.iv_qrcode:
                requestCaptcha();
                break;
            default:
                break;
        }
    }

    /**
     * Decodes the captcha string into a bitmap with Utils.stringToBitmap; an exception thrown
     * during decoding is printed and swallowed before setImageBitmap runs, so the image view keeps
     * its previous bitmap.
     */
    public void showCaptcha(CaptchaBean bean) {
        try {
            qrCodeImage.setImageBitmap(
                    Utils.stringToBitmap(bean.getCaptcha()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setConfirmCallback(ConfirmCallback callback) {
        this.callback = callback;
    }

    public Button getCloseButton() {
        return closeButton;
    }
}
