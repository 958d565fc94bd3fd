/*
 * A RelativeLayout built in code that acts as a button holding a spinner and a label. The spinner
 * sits at the left and starts hidden. The label is placed to its right, so showing the spinner
 * pushes the label aside. The initial label comes from android:text in the XML, and a string
 * resource wins over literal text. startLoading and stopLoading form a pair: the first disables
 * and dims the view, and the second hides the spinner and enables it again.
 */
package com.seldenix.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A button that swaps its label for a spinner while a request runs. startLoading disables it and
 * shows the spinner next to the given text; stopLoading restores the given label.
 */
public class LoadingButton extends RelativeLayout {

    private final TextView textView;
    private final ProgressBar progressBar;

    public LoadingButton(Context context) {
        this(context, null);
    }

    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);

        progressBar = new ProgressBar(context);
        // A generated id is needed so that the label's RIGHT_OF rule can point at the spinner.
        progressBar.setId(View.generateViewId());
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        // This is 20dp in pixels; at a density of 2 it gives a 40 by 40 px spinner.
        int size = (int) (20 * getResources().getDisplayMetrics().density);
        LayoutParams barParams = new LayoutParams(size, size);
        barParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(progressBar, barParams);

        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(0xFFFFFFFF);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textParams.addRule(RelativeLayout.RIGHT_OF, progressBar.getId());
        addView(textView, textParams);

        if (attrs != null) {
            CharSequence text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
            // A reference such as @string/name yields its resource id here. Literal text yields 0,
            // so the raw attribute value read above is used instead.
            int resId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0);
            if (resId != 0) {
                textView.setText(resId);
            } else if (text != null) {
                textView.setText(text);
            }
        }
    }

    public String getText() {
        return textView.getText().toString();
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void startLoading(String text) {
        // Disabling first keeps further clicks from starting a second request while the spinner
        // shows.
        setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        textView.setText(text);
    }

    public void stopLoading(String text) {
        progressBar.setVisibility(View.GONE);
        textView.setText(text);
        setEnabled(true);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The disabled state is shown by halving the opacity, 0.5 instead of 1.
        setAlpha(enabled ? 1.0f : 0.5f);
    }
}
