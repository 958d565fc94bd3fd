/*
 * Shows a full-screen popup explaining two contract prices, a trade price and another price, whose
 * values the caller passes as ready-made text to setPriceInfo. The constructor inflates the
 * layout, and bindViews only looks views up without changing any visibility, so the title bar
 * starts as the layout defines it. showTitleBar or setTitleWithColor reveal it.
 */
package com.seldenix.common.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldenix.common.R;

public class ContractPriceIntroduceWindow extends PopupWindow implements View.OnClickListener {

    private LinearLayout frameLayout;

    private Button closeButton;
    private TextView titleText;
    private RelativeLayout titleParent;

    private TextView tradePriceValue;
    private TextView otherPriceValue;


    private Context context;

    // constructor.
    public ContractPriceIntroduceWindow(Context context) {
        super();

        this.context = context;

        // A null inflater ends construction before any view is bound, leaving every field null for
        // later calls.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater == null) {
            return;
        }
        View root = layoutInflater.inflate(R.layout.dialog_contract_price_introduce, null);
        setContentView(root);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        update();

        // set background.
        setBackgroundDrawable(new BitmapDrawable());

        // bind views.
        bindViews(root);
    }


    private void bindViews(View v) {
        frameLayout = (LinearLayout) v.findViewById(R.id.ll_frame);
        // Nothing here registers a click listener, so onClick reacts only on views a caller hands
        // this window to, for example through getCloseButton().setOnClickListener(window).
        closeButton = (Button) v.findViewById(R.id.btn_close);
        titleText = v.findViewById(R.id.tv_title);
        titleParent = (RelativeLayout) v.findViewById(R.id.title_parent);

        tradePriceValue = v.findViewById(R.id.tv_trade_price_value);
        otherPriceValue = v.findViewById(R.id.tv_other_price_value);


    }

    public void showTitleBar() {
        closeButton.setVisibility(View.VISIBLE);
        titleParent.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dismisses on btn_close; any other id, btn_ok included, is ignored.
        if (id == R.id.btn_close) {
            ContractPriceIntroduceWindow.this.dismiss();
        } else if (id == R.id.btn_ok) {

        }
    }

    /**
     * Shows both the title container and the text, colouring the text with the given colour int.
     */
    public void setTitleWithColor(String title, int color) {
        titleText.setVisibility(View.VISIBLE);
        titleParent.setVisibility(View.VISIBLE);
        titleText.setText(title);
        titleText.setTextColor(color);
    }

    /**
     * Both strings are displayed exactly as passed, with no formatting applied here.
     */
    public void setPriceInfo(String tradePrice, String otherPrice) {

        // trade price.
        tradePriceValue.setText(tradePrice);

        // other price.
        otherPriceValue.setText(otherPrice);
    }

    public Button getCloseButton() {
        return  closeButton;
    }

}
