/*
 * Attaches a loading overlay, inflated from a layout, to a ViewGroup the caller supplies, and
 * plays an animated GIF from the app assets in it through Glide. show stores the context and
 * inflates the overlay. The overlay is attached exactly while parentView and loadingView are
 * non-null, so show does nothing until dismiss or hide has cleared them. The sizing and background
 * setters do nothing before show. setLoadingText needs show to have run first, because loadingText
 * is only assigned there. hide and dismiss both release the GIF drawable before detaching the
 * overlay.
 */
package com.seldenix.common.uilogic;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.seldenix.common.R;

public class LogicLoadAnimation {

    private Context context;
    private int showDelay = 500;
    private ViewGroup parentView;
    private View loadingView;
    private ImageView loadingImage;
    private TextView loadingText;

    private void addLoadingView(LayoutInflater lf, ViewGroup contentView){
        // A second show while attached is ignored, even if it passes a different contentView.
        if( loadingView != null || parentView != null){
            return;
        }
        parentView = contentView;
        // Inflating with attachToRoot false still gives the view layout params built by
        // contentView. addView then appends it as the last child, so it draws above the existing
        // children.
        loadingView = lf.inflate(R.layout.view_loading, contentView, false);
        contentView.addView(loadingView);
        loadingImage = loadingView.findViewById(R.id.iv_load);
        loadingText = loadingView.findViewById(R.id.tvText);
        // The Glide request uses the context that show stored just before this runs.
        Glide.with(context).load("file:///android_asset/preloading.gif").into(loadingImage);
    }

    /**
     * Clearing the drawable callback stops the animated drawable from keeping a reference to the
     * ImageView. Both the image and the background are then emptied.
     */
    private void releaseImage(){
        if(loadingImage != null){
            Drawable d = loadingImage.getDrawable();
            if(d != null){
                d.setCallback(null);
            }
            loadingImage.setImageDrawable(null);
            loadingImage.setBackgroundDrawable(null);
        }
    }

    public void dismiss(){
        releaseImage();
        if(parentView != null && loadingView != null) {
            parentView.removeView(loadingView);
            parentView = null;
            // Clearing both fields makes isShowing false and lets a later show attach a fresh
            // overlay.
            loadingView = null;
        }
    }

    public boolean isShowing(){
        return loadingView != null;
    }

    public void setLoadingBackground(int resId){
        if(loadingView == null){
            return;
        }
        loadingView.setBackgroundResource(resId);
    }

    public void setLoadingText(String text){
        // A null or empty text hides the label instead of showing a blank line.
        if(!TextUtils.isEmpty(text)){
            loadingText.setText(text);
            loadingText.setVisibility(View.VISIBLE);
        }else{
            loadingText.setVisibility(View.GONE);
        }
    }

    public void show(Context context, final ViewGroup contentView){
        this.context = context;
        LayoutInflater lf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        addLoadingView(lf, contentView);
    }

    /**
     * Both layout params are cast to MarginLayoutParams. v's parent must therefore use
     * margin-capable params, and so must contentView, or the cast throws. Margins, width and
     * height are copied from v.
     */
    public void matchMargins(View v){
        if(loadingView == null || v == null)
            return;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        ViewGroup.MarginLayoutParams lp2 = (ViewGroup.MarginLayoutParams) loadingView.getLayoutParams();
        lp2.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin);
        loadingView.requestLayout();
        loadingView.getLayoutParams().width = v.getLayoutParams().width;
        loadingView.getLayoutParams().height = v.getLayoutParams().height;;
    }

    public void setLoadingSize(int width, int height){
        if(loadingView == null)
            return;
        // The values can be pixel sizes or the MATCH_PARENT or WRAP_CONTENT constants. No relayout
        // is requested here, so they take effect at the next layout pass.
        loadingView.getLayoutParams().width = width;
        loadingView.getLayoutParams().height = height;
    }

    public void hide() {
        // The image is released even when nothing is attached. The lock guards only the
        // attached-state check; dismiss itself runs outside it.
        releaseImage();
        synchronized (this) {
            if (parentView == null || loadingView == null) {
                return;
            }
        }
        dismiss();
    };




}
