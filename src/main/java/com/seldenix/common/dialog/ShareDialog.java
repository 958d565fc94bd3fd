/*
 * A full-screen share sheet that sends a bitmap through MsgShare, either as a plain image or as a
 * web page with a title, description and link. Building it inflates the layout, wires the two
 * share targets, the cancel text and the root area to onClick, hides the save option, stamps the
 * current time and draws a 480 by 480 QR code of the home URL. Callers must set shareType first
 * and then supply the bitmap through setShareImage or loadShareImage, because setShareImage
 * branches on the type at call time. onClick ignores every tap until shareBitmap is set, and after
 * that it dismisses the dialog once the tap is handled.
 */
package com.seldenix.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.seldenix.common.R;
import com.seldenix.common.constants.BTConstants;
import com.seldenix.common.helper.LanguageHelper;
import com.seldenix.common.uilogic.MsgShare;
import com.seldenix.common.uilogic.QRCodeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutionException;

public class ShareDialog implements View.OnClickListener {
    private Context context;
    private Dialog dialog;
    private String content;
    /**
     * 0 shares the given bitmap, 1 shares a capture of the screenshot card, and 2 shares a web
     * page. With any other value, a tap only dismisses the dialog.
     */
    private int shareType = 0;
    private RelativeLayout screenshotLayout;
    private ImageView shareImage;
    private ImageView qrCodeImage;
    private TextView timeText;
    private MsgShare msgShare;
    private Bitmap shareBitmap;

    // Web page share info
    private String link;
    private String title;
    private String description;

    public ShareDialog(Context context, String content) {
        this.context = context;
        this.content = content;
        initDialog();
    }

    private void initViews() {
        msgShare = new MsgShare();
        msgShare.init(context);
        dialog.findViewById(R.id.common_root).setOnClickListener(this);
        dialog.findViewById(R.id.share_weixin).setOnClickListener(this);
        dialog.findViewById(R.id.share_weixin_friends).setOnClickListener(this);
        dialog.findViewById(R.id.common_cancel_text).setOnClickListener(this);
        dialog.findViewById(R.id.share_save).setVisibility(View.INVISIBLE);
        screenshotLayout = dialog.findViewById(R.id.rl_screen_shot);
        shareImage = dialog.findViewById(R.id.iv_share);
        qrCodeImage = dialog.findViewById(R.id.iv_qrcode);
        timeText = dialog.findViewById(R.id.tv_time);
        // The time is read once, when the dialog is built, using the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateTime = sdf.format(new Date());
        timeText.setText(dateTime);
        if (LanguageHelper.INSTANCE.isChinese(context)) {
            Bitmap qrCode = QRCodeUtil.createQRCode(BTConstants.instance.getHomeUrl(), 480, 480);
            qrCodeImage.setImageBitmap(qrCode);
        } else {
            Bitmap qrCode = QRCodeUtil.createQRCode(BTConstants.instance.getHomeUrl(), 480, 480);
            qrCodeImage.setImageBitmap(qrCode);
        }
        ImageView logoView = dialog.findViewById(R.id.iv_logo);
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // With no bitmap yet, the tap is dropped without dismissing, and that includes the cancel
        // text.
        if (shareBitmap == null) {
            return;
        }
        switch (shareType) {
            case 1:
            case 0:
                // The second argument is 0 for share_weixin and 1 for share_weixin_friends. Types
                // 0 and 1 both send shareBitmap tagged "img".
                if (v.getId() == R.id.share_weixin) {
                    msgShare.shareImage(context, 0, shareBitmap, "img");
                } else if (v.getId() == R.id.share_weixin_friends) {
                    msgShare.shareImage(context, 1, shareBitmap, "img");
                } else if (v.getId() == R.id.common_cancel_text) {
                    dismiss();
                }
                break;
            case 2:
                if (v.getId() == R.id.share_weixin) {
                    msgShare.shareWebpage(context, 0, title, description,
                            link, shareBitmap, "link");
                } else if (v.getId() == R.id.share_weixin_friends) {
                    msgShare.shareWebpage(context, 1, title, description,
                            link, shareBitmap, "link");
                } else if (v.getId() == R.id.common_cancel_text) {
                    dismiss();
                }
                break;
        }
        // Every tap that passes the bitmap check ends here, so a tap on the root area, or any tap
        // under an unknown type, also closes the dialog.
        dismiss();
    }

    public void initDialog() {
        dialog = new Dialog(context, R.style.FullScreenShadowDialog);
        dialog.setContentView(R.layout.floatwindow_share_window);
        initViews();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    /**
     * Type 2 matches neither branch and changes nothing, which leaves loadShareImage to supply the
     * bitmap.
     */
    public void setShareImage(final Bitmap bitmap) {
        if (shareType == 0) {
            screenshotLayout.setVisibility(View.GONE);
            shareBitmap = bitmap;
        } else if (shareType == 1) {
            screenshotLayout.setVisibility(View.VISIBLE);
            shareImage.setImageBitmap(bitmap);

            // Capture the laid-out screenshot view as the bitmap to share
            screenshotLayout.post(new Runnable() {
                @Override
                public void run() {
                    View relativeLayout = screenshotLayout;
                    relativeLayout.setDrawingCacheEnabled(true);
                    relativeLayout.buildDrawingCache();
                    Bitmap shareBitmap = Bitmap.createBitmap(relativeLayout.getDrawingCache());
                    ShareDialog.this.shareBitmap = shareBitmap;
                }
            });
        }
    }

    /**
     * Stores the web page fields used by type 2, then fetches the image on a new thread because
     * Glide's submit().get() blocks. On interruption or a failed load, shareBitmap keeps its
     * previous value.
     */
    public void loadShareImage(final String imageUrl, String title, String description,
            String link) {
        this.title = title;
        this.description = description;
        this.link = link;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = Glide.with(context)
                            .asBitmap()
                            .load(imageUrl)
                            .submit(480, 480).get();
                    shareBitmap = bitmap;
                } catch (InterruptedException | ExecutionException e) {
                }
            }
        }).start();
    }
}
