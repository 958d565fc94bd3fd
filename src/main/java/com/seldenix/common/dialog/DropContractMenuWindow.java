/*
 * Shows a content-sized dropdown menu of five contract actions and turns a tap on any of them into
 * a numeric id passed to one listener. bindViews gives each row a click handler that forwards a
 * fixed index, following the layout ids in order: 0 for trade record, 1 contract setting, 2
 * contract guide, 3 contract calculate and 4 switch line. The listener is set separately through
 * setMenuClickedListener, and taps made while it is null are dropped.
 */
package com.seldenix.common.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.seldenix.common.R;

public class DropContractMenuWindow extends PopupWindow {

    private RelativeLayout tradeRecordItem;
    private RelativeLayout contractSettingItem;
    private RelativeLayout contractGuideItem;
    private RelativeLayout contractCalculateItem;
    private RelativeLayout switchLineItem;

    private OnDropContractMenuClickedListener menuClickedListener;

    private Context context;

    // constructor.
    public DropContractMenuWindow(Context context) {
        super();
        this.context = context;
        // If the inflater is unavailable, no rows are bound and the menu has no clickable items.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater == null) {
            return;
        }
        View root = layoutInflater.inflate(R.layout.view_dropdown_contract_menu, null);
        setContentView(root);

        // Sized to its content rather than filling the screen, and focusable and outside-touchable
        // so a back press or an outside tap closes it.
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        update();

        // set background.
        setBackgroundDrawable(new BitmapDrawable());

        // bind views.
        bindViews(root);
    }

    private void bindViews(View v) {
        // The looked-up views are cast to RelativeLayout, so the layout must declare these ids on
        // RelativeLayout rows or the cast throws ClassCastException.
        tradeRecordItem = (RelativeLayout) v.findViewById(R.id.tv_trade_record);
        tradeRecordItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each handler checks for the listener at tap time, so a listener set after
                // construction still receives clicks.
                if (menuClickedListener != null) {
                    menuClickedListener.onMenuItemClicked(0);
                }
            }
        });

        contractSettingItem = (RelativeLayout) v.findViewById(R.id.tv_contract_setting);
        contractSettingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuClickedListener != null) {
                    menuClickedListener.onMenuItemClicked(1);
                }
            }
        });

        contractGuideItem = (RelativeLayout) v.findViewById(R.id.tv_contract_guide);
        contractGuideItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuClickedListener != null) {
                    menuClickedListener.onMenuItemClicked(2);
                }
            }
        });

        contractCalculateItem = (RelativeLayout) v.findViewById(R.id.tv_contract_calculate);
        contractCalculateItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuClickedListener != null) {
                    menuClickedListener.onMenuItemClicked(3);
                }
            }
        });

        switchLineItem = (RelativeLayout) v.findViewById(R.id.tv_switch_line);
        switchLineItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuClickedListener != null) {
                    menuClickedListener.onMenuItemClicked(4);
                }
            }
        });

        onBindComplete();
    }


    /**
     * Replaces any earlier listener; passing null silences the menu.
     */
    public void setMenuClickedListener(OnDropContractMenuClickedListener listener) {
        this.menuClickedListener = listener;
    }

    /**
     * menuId is the fixed index of the tapped row, from 0 to 4 in menu order.
     */
    public interface OnDropContractMenuClickedListener {
        void onMenuItemClicked(int menuId);
    }

    private void onBindComplete() {

    }

}
