/*
 * The constructor inflates the layout, sizes the popup to the whole screen and keeps the four
 * views that the setters fill, so text is set after construction. Only the close button is wired
 * here. The confirm button is handed out through getConfirmButton, and the caller attaches its own
 * click handler.
 */
package com.seldenix.common.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seldenix.common.R;

/**
 * Full-screen popup explaining a forced close or bankruptcy: a title, two paragraphs and a button
 * whose click the caller handles; the close button dismisses it.
 */
public class WipedOutIntroduceWindow extends PopupWindow {

    private final TextView titleText;
    private final TextView contentText1;
    private final TextView contentText2;
    private final Button confirmButton;

    public WipedOutIntroduceWindow(Context context) {
        super(context);
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_wiped_out_introduce, null);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Being focusable lets the back key reach the popup and dismiss it. The translucent black
        // drawable darkens the screen behind the content.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x66000000));

        titleText = root.findViewById(R.id.tv_title);
        contentText1 = root.findViewById(R.id.tv_content1);
        contentText2 = root.findViewById(R.id.tv_content2);
        confirmButton = root.findViewById(R.id.btn_ok);
        root.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setContent(String content1, String content2) {
        contentText1.setText(content1);
        contentText2.setText(content2);
    }

    /**
     * The button is returned unwired, so the caller decides what confirming does and whether the
     * popup closes afterwards.
     */
    public Button getConfirmButton() {
        return confirmButton;
    }
}
