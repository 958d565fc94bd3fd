/*
 * A full-screen prompt popup on the wide prompt layout. It follows the same show-what-you-set
 * model as PromptWindow, but has no caution icon and offers only String setters. Title, close
 * button, content, OK and cancel start hidden; each setter fills and reveals its part, and setting
 * a title or close text also reveals the title bar. Callers attach actions through the button
 * getters and may call startEntryAnimation to slide and fade the frame in.
 */
package com.seldenix.common.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.seldenix.common.R;

public class PromptWindowWide extends PopupWindow implements View.OnClickListener {

    private static final int DEFAULT_DURATION = 700;
    private long duration = DEFAULT_DURATION;
    private Context context;
    private LinearLayout frameLayout;
    private Button closeButton;
    private TextView contentText;
    private Button okButton;
    private Button cancelButton;
    private TextView titleText;
    private RelativeLayout titleParent;
    private AnimatorSet animatorSet;

    public PromptWindowWide(Context context) {
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        View contentView = inflater.inflate(R.layout.dialog_prompt_wide, null);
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
     * All configurable parts start gone, so the window shows only what later setters enable.
     */
    private void bindViews(View contentView) {
        frameLayout = contentView.findViewById(R.id.ll_frame);
        closeButton = contentView.findViewById(R.id.btn_close);
        contentText = contentView.findViewById(R.id.tv_content);
        okButton = contentView.findViewById(R.id.btn_ok);
        cancelButton = contentView.findViewById(R.id.btn_cancel);
        titleText = contentView.findViewById(R.id.tv_title);
        titleParent = contentView.findViewById(R.id.title_parent);
        titleParent.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        contentText.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
    }

    /**
     * Also reveals the title bar container, so close text alone brings up the bar without a title.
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

    /**
     * A slide from 300 px to 0 over 700 ms runs alongside a fade from 0 to 1 over 1050 ms (3 * 700
     * / 2). A new set is built on every call.
     */
    public void startEntryAnimation() {
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(frameLayout, "translationY", 300f, 0f).setDuration(duration),
                ObjectAnimator.ofFloat(frameLayout, "alpha", 0f, 1f).setDuration((3 * duration) / 2));
        animatorSet.start();
    }

    public void setContent(String content) {
        contentText.setVisibility(View.VISIBLE);
        contentText.setText(content);
    }

    /**
     * Dismisses when the clicked view is the close button.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_close) {
            dismiss();
        } else if (v.getId() == R.id.btn_ok) {

        }
    }

    /**
     * Gives callers the button itself so they can attach the OK action; whether it shows still
     * depends on setOkText.
     */
    public Button getOkButton() {
        return okButton;
    }

    public Button getCloseButton() {
        return closeButton;
    }

    public void setTitle(String content) {
        titleText.setVisibility(View.VISIBLE);
        titleParent.setVisibility(View.VISIBLE);
        titleText.setText(content);
    }

    /**
     * Keeps the builder's styling spans in the shown text.
     */
    public void setContent(SpannableStringBuilder content) {
        contentText.setVisibility(View.VISIBLE);
        contentText.setText(content);
    }

    public void setCancelText(String text) {
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(text);
    }

    public Button getCancelButton() {
        return cancelButton;
    }
}
