/*
 * Shares a webpage or an image to WeChat through its OpenSDK. init creates the API object and
 * registers the app id with it. Both share methods use that object, so init must run first. Each
 * share method first checks that WeChat is installed and shows a toast and returns if it is not.
 * It then builds a media message with a 150 by 150 thumbnail compressed toward 32 KB by
 * BitmapCompressor. Finally it sends the request with the caller's scene and transaction string.
 */
package com.seldenix.common.uilogic;

import android.content.Context;
import android.graphics.Bitmap;

import com.seldenix.common.R;
import com.seldenix.common.utils.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class MsgShare {
    /**
     * Values for req.scene. They line up with the SDK's chat-session (0) and moments-timeline (1)
     * scenes.
     */
    public static final int SCENE_SESSION = 0;
    public static final int SCENE_TIMELINE = 1;
    public static final String appId = "YOUR_WECHAT_APP_ID";


    private IWXAPI api;
    private Context context;

    /**
     * Side length, in pixels, of the square thumbnail.
     */
    private static final int THUMB_SIZE = 150;

    private static final class BitmapCompressor{
        // Starts as PNG, then tries JPEG at falling quality until the data fits maxSize
        private static byte[] compressThumbnail(Bitmap thumbBitmap, int maxSize){
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            thumbBitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            // Trace: the PNG is tried first. If it is too large, JPEG is tried at 100, 90 and so
            // on down to 20. When quality reaches 10 the loop breaks without a further attempt.
            // The returned bytes can therefore still exceed maxSize.
            int quality = 100;
            while (output.toByteArray().length > maxSize) {
                if (quality==10){
                    break;
                }
                // The reset makes each attempt replace the earlier bytes instead of appending to
                // them.
                output.reset();
                thumbBitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
                quality-=10;
            }
            return output.toByteArray();
        }
    }

    public void init(Context context) {
        this.context = context;
        api = WXAPIFactory.createWXAPI(context, appId);
        api.registerApp(appId);
    }

    public void shareWebpage(final Context context, final int scene, final String url, final String title, final String descrption, final Bitmap bmp, final String transaction){
        if (!api.isWXAppInstalled()) {
            ToastUtil.showToast(context, context.getText(R.string.str_wx_not_install));
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = descrption;

        // Scaling to a fixed square stretches sources that are not square.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        // The limit is 32 * 1024 = 32768 bytes.
        msg.thumbData = BitmapCompressor.compressThumbnail(thumbBmp, 32 * 1024);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction string is passed through to tag this request.
        req.transaction = transaction;
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }

    public void shareImage(final Context context, final int scene, final Bitmap bmp, final String transaction){
        if (!api.isWXAppInstalled()) {
            ToastUtil.showToast(context, context.getText(R.string.str_wx_not_install));
            return;
        }

        WXImageObject imgObject = new WXImageObject(bmp);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObject;

        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        msg.thumbData = BitmapCompressor.compressThumbnail(thumbBmp, 32 * 1024);
        // The caller's bitmap is recycled once the image object and the thumbnail have been built
        // from it, so the caller cannot draw it again.
        bmp.recycle();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = transaction;
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }

}
