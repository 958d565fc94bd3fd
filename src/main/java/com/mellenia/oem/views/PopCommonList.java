package com.mellenia.oem.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mellenia.oem.R;
import com.mellenia.oem.helper.AssetsHelper;

/**
 * Drop-down list of the accounts a transfer can go between (wallet, contract, spot, OTC, as
 * AssetsHelper names them). A tap reports the row's position to the AccountObserver and closes
 * the list.
 */
public class PopCommonList extends PopupWindow {

    private AccountObserver accountObserver;

    public PopCommonList(Context context) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_dropdown, null);
        ListView listView = contentView.findViewById(R.id.lv_dropdown);
        listView.setAdapter(new ArrayAdapter<>(context, R.layout.item_drop_text, R.id.tv_text,
                AssetsHelper.buildAccountNames(context)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (accountObserver != null) {
                    accountObserver.onAccountSelected(position);
                }
                dismiss();
            }
        });
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setAccountObserver(AccountObserver accountObserver) {
        this.accountObserver = accountObserver;
    }

    /**
     * Shows the list below anchor, moved by x and y pixels.
     */
    public void showAt(TextView anchor, int x, int y) {
        showAsDropDown(anchor, x, y);
    }

    public interface AccountObserver {
        void onAccountSelected(int position);
    }
}
