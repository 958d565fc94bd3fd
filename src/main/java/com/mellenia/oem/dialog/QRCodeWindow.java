/*
 * Shows a full-screen popup with a QR image that Glide loads from a URL, and a close button that
 * dismisses it. showQrCode fills the image, and showAnimation slides and fades the frame into
 * view. Nothing in the class calls showAnimation itself, so it only runs when a caller invokes it.
 */
package com.mellenia.oem.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.mellenia.oem.R;
import com.bumptech.glide.Glide;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class QRCodeWindow extends PopupWindow implements View.OnClickListener {

	/**
	 * Holds the slide length in milliseconds, 700; the fade lasts half as long again.
	 */
	private long duration = ANIMATION_DURATION;
	private static final int ANIMATION_DURATION = 700;

	private AnimatorSet animatorSet;

	private LinearLayout frameLayout;
	private Button closeButton;
	private ImageView qrImage;
	private Context context;

	public QRCodeWindow(Context context) {
		super();
		this.context = context;

		LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (mLayoutInflater == null)
			return;
		View contentView = mLayoutInflater.inflate(R.layout.dialog_qrcode, null);
		this.setContentView(contentView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		this.setBackgroundDrawable(new BitmapDrawable());
		bindViews(contentView);

	}

	private void bindViews(View contentView) {
		frameLayout = (LinearLayout) contentView.findViewById(R.id.ll_frame);
		closeButton = (Button) contentView.findViewById(R.id.btn_close);
		closeButton.setOnClickListener(this);

		qrImage = (ImageView) contentView.findViewById(R.id.iv_qrcode);
	}

	public void showAnimation() {
		animatorSet = new AnimatorSet();
		// The frame moves up 300 pixels into place over 700 ms while fading from transparent to
		// opaque over 700 * 3 / 2 = 1050 ms, so the fade finishes after the slide.
		animatorSet
				.playTogether(ObjectAnimator.ofFloat(frameLayout, "translationY", 300.0F, 0.0F).setDuration(duration),
						ObjectAnimator.ofFloat(frameLayout, "alpha", 0f, 1f).setDuration(duration * 3 / 2));
		animatorSet.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_close:
			dismiss();
			break;
		}
	}

	/**
	 * Glide loads the image asynchronously into qrImage, with requests bound to the lifecycle of
	 * the given context.
	 */
	public void showQrCode(String url) {
		Glide.with(context).load(url).into(qrImage);
	}

	/**
	 * A listener set on this button replaces the window's own dismiss handler, because a view
	 * holds only one click listener.
	 */
	public Button getCloseButton() {
		return closeButton;
	}

}
