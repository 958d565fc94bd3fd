/*
 * Shows a full-screen popup message with an optional title bar, body text, up to three buttons and
 * an optional slide-and-fade entrance. The constructor inflates the layout, and initViews caches
 * its views and hides every optional part, so each show method both fills in and reveals one part.
 * Callers wire clicks themselves through the button getters and call showEnterAnimation to animate
 * the frame in.
 */
package com.mellenia.oem.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellenia.oem.R;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class UpdateWindow extends PopupWindow implements
        View.OnClickListener {
    /**
     * Base duration in milliseconds for the slide; the fade runs one and a half times as long.
     */
    private static final int ANIMATION_DURATION = 700;
    private Context context;
    private LinearLayout frame;
    private Button closeButton;
    private Button okButton;
    private Button cancelButton;
    private TextView titleText;
    private RelativeLayout titleParent;
    private TextView contentText;
    private AnimatorSet animatorSet;
    private long duration = ANIMATION_DURATION;

    public UpdateWindow(Context context) {
        this.context = context;
        LayoutInflater mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater the window gets no content and all view fields stay null, so no
        // other method may be used on it.
        if (mLayoutInflater == null) {
            return;
        }
        View contentView = mLayoutInflater.inflate(R.layout.dialog_update,
                null);
        setContentView(contentView);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();

        // The empty drawable gives the popup a non-null background, which older platform versions
        // need before outside touches dismiss it.
        setBackgroundDrawable(new BitmapDrawable());

        initViews(contentView);
    }

    private void initViews(View view) {
        frame = view.findViewById(R.id.ll_frame);
        closeButton = view.findViewById(R.id.btn_close);
        contentText = view.findViewById(R.id.tv_content);
        okButton = view.findViewById(R.id.btn_ok);
        cancelButton = view.findViewById(R.id.btn_cancel);
        titleText = view.findViewById(R.id.tv_title);
        titleParent = view.findViewById(R.id.title_parent);

        titleParent.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        contentText.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
    }

    public void showContent(String content) {
        contentText.setVisibility(View.VISIBLE);
        contentText.setText(content);
    }

    /**
     * Replaces the text view's gravity with horizontal centering but leaves visibility alone, so
     * pair it with showContent or showSpannableContent.
     */
    public void centerContent() {
        contentText.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Takes styled text so that spans such as colors keep their formatting, unlike showContent,
     * which takes a plain String.
     */
    public void showSpannableContent(SpannableStringBuilder content) {
        contentText.setVisibility(View.VISIBLE);
        contentText.setText(content);
    }

    public void showCancelButton(String cancel) {
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(cancel);
    }

    public void showOkButton(String ok) {
        okButton.setVisibility(View.VISIBLE);
        okButton.setText(ok);
    }

    /**
     * Also reveals the title container, because the close button is shown inside the title bar.
     */
    public void showCloseButton(String close) {
        closeButton.setVisibility(View.VISIBLE);
        titleParent.setVisibility(View.VISIBLE);
        closeButton.setText(close);
    }

    public void showTitle(String title) {
        titleText.setVisibility(View.VISIBLE);
        titleParent.setVisibility(View.VISIBLE);
        titleText.setText(title);
    }

    /**
     * Slides the frame up from 300 pixels below its resting place to 0 over duration while fading
     * alpha from 0 to 1 over duration * 3 / 2. With the default 700 ms, the slide ends at 700 ms
     * and the fade at 1050 ms. Each call builds a fresh AnimatorSet and replaces the stored one.
     */
    public void showEnterAnimation() {
        animatorSet = new AnimatorSet();
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(frame, "translationY", new float[]{300.0F, 0.0F});
        objectAnimator.setDuration(duration);
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(frame, "alpha", new float[]{0.0F, 1.0F});
        objectAnimator1.setDuration(duration * 3 / 2);
        animatorSet.playTogether(objectAnimator, objectAnimator1);
        animatorSet.start();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_close) {
            dismiss();
        }
    }

    public Button getCloseButton() {
        return closeButton;
    }

    public Button getCancelButton() {
        return cancelButton;
    }

    public Button getOkButton() {
        return okButton;
    }

}
