/*
 * Wraps a Dialog styled with progress_dialog whose image view plays an animated GIF from the app's
 * assets, loaded through Glide when the wrapper is built. show and dismiss forward to that dialog,
 * and getDialog hands it to callers.
 */
package com.seldenix.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.seldenix.common.R;

public class LoadingDialog {
    private Context context;
    private Dialog dialog;
    private ImageView loadingImage;

    public LoadingDialog(Context context) {
        this.context = context;
        initView();
    }

    private void initView() {
        dialog = new Dialog(context, R.style.progress_dialog);
        dialog.setContentView(R.layout.dialog_loading);
        loadingImage = dialog.findViewById(R.id.iv_load);
        Glide.with(context)
             .load("file:///android_asset/preloading.gif")
             .into(loadingImage);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void show() {
        dialog.show();
    }
}
