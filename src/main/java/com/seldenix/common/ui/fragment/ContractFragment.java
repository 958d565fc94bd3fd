/*
 * Builds the contract tab's views and keeps two pieces of state, the chosen contractId and the
 * open/close side, in step with the embedded BuySellContractFragment. onCreateView finds or
 * creates that child fragment first, then calls applySide and refreshView. Both return early while
 * the views or the child are missing, so setSide and setContractId may be called before the view
 * exists and take effect once it is built. setContractId only stores the id, so a caller follows
 * it with refreshView to load the new contract. Ticker and depth answers arrive asynchronously and
 * are kept only while their contract is still the chosen one.
 */
package com.seldenix.common.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.seldenix.common.R;
import com.seldenix.common.base.BaseFragment;
import com.seldenix.common.constants.BTConstants;
import com.seldenix.common.dialog.DropContractMenuWindow;
import com.seldenix.common.dialog.DropContractWindow;
import com.seldenix.common.helper.LogicWebSocket;
import com.seldenix.common.helper.ReqHelper;
import com.seldenix.common.model.Contract;
import com.seldenix.common.model.ContractBasic;
import com.seldenix.common.model.ContractTicker;
import com.seldenix.common.model.Depth;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.ui.activity.ContractOrderActivity;
import com.seldenix.common.ui.activity.ContractSettingActivity;
import com.seldenix.common.ui.activity.HtmlActivity;
import com.seldenix.common.ui.activity.SwitchLineActivity;
import com.seldenix.common.uilogic.SwapLogicGlobal;

import java.util.List;

/**
 * The contract tab: the contract's name (a tap opens the contract picker), last price, orders and
 * menu buttons over the open/close switch, and the BuySellContractFragment (order form, order
 * book, and the order and position pages) below.
 * refreshView loads the ticker and depth of the selected contract (the first active one when none
 * was chosen) and hands them to the trade panel; while the websocket is down the timer repeats it.
 */
public class ContractFragment extends BaseFragment {

    /**
     * Null until onCreateView runs; refreshView checks it before touching any view.
     */
    private View rootView;
    private TextView nameText;
    private TextView priceText;
    private RadioButton openTab;
    private RadioButton closeTab;
    private BuySellContractFragment buySellFragment;
    /**
     * 0 or below means none chosen yet; refreshView then takes the first active contract, e.g. a
     * list whose first entry has id 5 sets it to 5.
     */
    private int contractId = 0;
    /**
     * 0 means open and any other value close, as applySide reads it.
     */
    private int side = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_contract, container, false);
        nameText = rootView.findViewById(R.id.tv_contract_name);
        priceText = rootView.findViewById(R.id.tv_last_price);
        openTab = rootView.findViewById(R.id.tab_open);
        closeTab = rootView.findViewById(R.id.tab_close);
        openTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSide(0);
            }
        });
        closeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSide(1);
            }
        });
        // All the contract's orders, plan orders, trades and closed positions.
        rootView.findViewById(R.id.iv_orders).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is read at tap time, so it is still 0 if refreshView found no active
                // contract.
                startActivity(new Intent(getActivity(), ContractOrderActivity.class).putExtra("contractId", contractId));
            }
        });
        // The contract picker, under the header: a picked row switches the tab to that contract.
        nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new picker is made on each tap; it is final so the listener can dismiss this
                // same instance.
                final DropContractWindow picker = new DropContractWindow(getActivity());
                picker.setDropClickedListener(new DropContractWindow.OnDropClickedListener() {
                    @Override
                    public void onDropItemClicked(int id) {
                        picker.dismiss();
                        // The id is stored before refreshView so the name, orders, ticker and
                        // depth all load for the picked contract.
                        setContractId(id);
                        refreshView();
                    }
                });
                // The anchor is the name text's parent view, not the text itself.
                picker.showAsDropDown((View) nameText.getParent());
            }
        });
        // The contract menu: 0 trades, 1 contract settings, 2 contract guide, 4 switch line (3,
        // the calculator, is hidden in its layout).
        rootView.findViewById(R.id.iv_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DropContractMenuWindow menu = new DropContractMenuWindow(getActivity());
                menu.setMenuClickedListener(new DropContractMenuWindow.OnDropContractMenuClickedListener() {
                    @Override
                    public void onMenuItemClicked(int menuId) {
                        menu.dismiss();
                        if (menuId == 0) {
                            // Item 0 reuses the orders button's click handler; any menuId not
                            // tested here, 3 included, does nothing.
                            rootView.findViewById(R.id.iv_orders).performClick();
                        } else if (menuId == 1) {
                            startActivity(new Intent(getActivity(), ContractSettingActivity.class).putExtra("contractId", contractId));
                        } else if (menuId == 2) {
                            startActivity(new Intent(getActivity(), HtmlActivity.class).putExtra("url", BTConstants.INSTANCE.getContractGuideUrl())
                                    .putExtra("title", getString(R.string.str_contract_guide)));
                        } else if (menuId == 4) {
                            startActivity(new Intent(getActivity(), SwitchLineActivity.class));
                        }
                    }
                });
                menu.showAsDropDown(v);
            }
        });
        // The child manager may already hold a restored fragment in this container; reusing it
        // avoids stacking a second trade panel.
        buySellFragment = (BuySellContractFragment) getChildFragmentManager().findFragmentById(R.id.fl_buy_sell);
        if (buySellFragment == null) {
            buySellFragment = new BuySellContractFragment();
            // commitNow runs the transaction at once, so the fragment is attached before applySide
            // and refreshView below call into it.
            getChildFragmentManager().beginTransaction().replace(R.id.fl_buy_sell, buySellFragment).commitNow();
        }
        applySide();
        refreshView();
        return rootView;
    }

    /**
     * 0 opens positions, 1 closes them.
     */
    public void setSide(int side) {
        this.side = side;
        applySide();
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    /**
     * Pushes side into both tabs and the trade panel, doing nothing until the views and child
     * fragment exist.
     */
    private void applySide() {
        if (openTab == null || buySellFragment == null) {
            return;
        }
        openTab.setChecked(side == 0);
        closeTab.setChecked(side != 0);
        // The panel uses its own codes: side 0 maps to 1 and any other side to 2.
        buySellFragment.setTradeDirection(side == 0 ? 1 : 2, openTab, closeTab);
    }

    /**
     * Shows the chosen contract's name from the cached list, has the child reload its orders, then
     * requests ticker and depth; nothing happens before the view is built or when no contract is
     * chosen and none is active.
     */
    public void refreshView() {
        if (rootView == null || buySellFragment == null) {
            return;
        }
        if (contractId <= 0) {
            List<ContractBasic> contracts = SwapLogicGlobal.getActiveContracts();
            if (contracts == null || contracts.isEmpty()) {
                return;
            }
            // The first active contract stays chosen for later refreshes and for the orders and
            // settings screens.
            contractId = contracts.get(0).getContract().getContract_id();
        }
        // The id is captured so each callback can check it against contractId; after a switch from
        // 1 to 2, a late ticker for 1 fails that check and is dropped.
        final int id = contractId;
        Contract contract = SwapLogicGlobal.findContract(id);
        // An id missing from the cached list leaves the old name on screen.
        if (contract != null) {
            nameText.setText(contract.getLocalizedName(getActivity()));
        }
        buySellFragment.refreshOrders(id);
        ReqHelper.instance.tickers(id, new IResponse<List<ContractTicker>>() {
            @Override
            public void onResponse(String code, String msg, List<ContractTicker> data) {
                // Besides code "OK" and non-empty data, the answer must still match the chosen
                // contract and the fragment must be attached, since it can arrive after a switch
                // or after leaving the screen; only the first ticker is used.
                if (TextUtils.equals(code, "OK") && data != null && !data.isEmpty() && id == contractId && isAdded()) {
                    priceText.setText(data.get(0).getLast_price());
                    buySellFragment.updateTicker(data.get(0), true);
                }
            }
        });
        ReqHelper.instance.queryDepth(id, 20, new IResponse<Depth>() {
            @Override
            public void onResponse(String code, String msg, Depth data) {
                // The same staleness and attachment checks as the ticker guard the order book
                // update.
                if (TextUtils.equals(code, "OK") && data != null && id == contractId && isAdded()) {
                    buySellFragment.setDepth(id, data);
                }
            }
        });
    }

    /**
     * Polling here stands in for the websocket: it runs only while the fragment is visible and the
     * socket reports it is not connected; the time argument is unused.
     */
    @Override
    public void onProgress(int time) {
        if (isVisible() && !LogicWebSocket.INSTANCE.getConnected()) {
            refreshView();
        }
    }
}
