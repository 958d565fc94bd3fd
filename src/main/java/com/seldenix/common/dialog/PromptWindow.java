/*
 * A full-screen popup prompt made of a title bar, close button, content text, OK and cancel
 * buttons, all hidden at first. Each setter fills one part and makes it visible, so the prompt
 * shows only what the caller configures; setting a title or close text also reveals the title bar
 * container. Buttons are handed out through getters so callers can attach their own actions, and
 * startEntryAnimation slides and fades the frame in.
 */
package com.seldenix.common.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.seldenix.common.R;

public class PromptWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Base length of the entry animation in milliseconds; the fade runs one and a half times as
     * long.
     */
    private static final int DEFAULT_DURATION = 700;
    private long duration = DEFAULT_DURATION;
    private Context context;
    private LinearLayout frameLayout;
    private ImageView cautionIcon;
    private Button closeButton;
    private TextView contentText;
    private Button okButton;
    private Button cancelButton;
    private TextView titleText;
    private RelativeLayout titleParent;
    private AnimatorSet animatorSet;

    public PromptWindow(Context context) {
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        View contentView = inflater.inflate(R.layout.dialog_prompt, null);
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
     * Hides every configurable part so that visibility reflects only later setter calls. The
     * caution icon is left as the layout declares it and is turned on by showCaution.
     */
    private void bindViews(View contentView) {
        frameLayout = contentView.findViewById(R.id.ll_frame);
        cautionIcon = contentView.findViewById(R.id.iv_caution);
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
     * Reveals the title bar container along with the button, so close text without a title still
     * brings up the bar.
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

    public void showCaution() {
        cautionIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Runs two animations together on the frame: translationY from 300 px to 0 over 700 ms, and
     * alpha from 0 to 1 over 3 * 700 / 2 = 1050 ms. The frame therefore stops moving while still
     * partly transparent and finishes fading 350 ms later. Each call builds a new set.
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

    public void setContent(String content) {
        contentText.setVisibility(View.VISIBLE);
        contentText.setText(content);
    }

    /**
     * The int overloads take a string resource id for TextView.setText(int), not a number to
     * display; a value that is not a resource id fails to resolve.
     */
    public void setOkText(int id) {
        okButton.setVisibility(View.VISIBLE);
        okButton.setText(id);
    }

    public void setCloseText(int id) {
        closeButton.setVisibility(View.VISIBLE);
        titleParent.setVisibility(View.VISIBLE);
        closeButton.setText(id);
    }

    public void setTitle(int title) {
        titleText.setVisibility(View.VISIBLE);
        titleParent.setVisibility(View.VISIBLE);
        titleText.setText(title);
    }

    public void setContent(int content) {
        contentText.setVisibility(View.VISIBLE);
        contentText.setText(content);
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

    /**
     * Only changes horizontal alignment. It does not make the content visible, so a setContent
     * call is still needed.
     */
    public void centerContent() {
        contentText.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Keeps any spans in the builder, such as colours or styles, in the shown text.
     */
    public void setContent(SpannableStringBuilder content) {
        contentText.setVisibility(View.VISIBLE);
        contentText.setText(content);
    }

    public void setCancelText(String text) {
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(text);
    }

    public void setCancelText(int id) {
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(id);
    }
}
