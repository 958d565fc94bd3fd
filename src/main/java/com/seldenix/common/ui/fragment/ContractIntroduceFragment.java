/*
 * Shows the fixed details of one contract: base and settle coins, contract type, size per
 * contract, maximum leverage and the markets behind its index. setContractId must be called before
 * the view is created, because onCreateView inflates the layout, caches the text views and calls
 * refreshContent at once. refreshContent reads the contract from SwapLogicGlobal and fills most
 * fields right away. It then requests every index and fills the index source text when the reply
 * arrives.
 */
package com.seldenix.common.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldenix.common.R;
import com.seldenix.common.base.BaseFragment;
import com.seldenix.common.helper.ReqHelper;
import com.seldenix.common.model.Contract;
import com.seldenix.common.model.ContractIndex;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.uilogic.SwapLogicGlobal;

import java.util.List;

public class ContractIntroduceFragment extends BaseFragment {
    private View rootView;

    private TextView underlyingText;
    private TextView marginCoinText;
    private TextView propertyText;
    private TextView sizeText;
    private TextView leverageText;
    private TextView indexSourceText;

    /**
     * Stays 0 until setContractId is called; if no contract has the id, refreshContent leaves the
     * fields as they are.
     */
    private int contractId;

    public void refreshContent() {
        // Before onCreateView the cached text views are still null, so an early call does nothing.
        if (rootView == null)
            return;

        final Contract contract = SwapLogicGlobal.findContract(contractId);

        if (contract == null)
            return;

        underlyingText.setText(contract.getBaseCoin());
        marginCoinText.setText(contract.getSettleCoin());
        // Chooses the reserve label when the quote coin equals the price coin, and the positive
        // label otherwise.
        propertyText.setText(contract.isQuoteSameAsPrice() ? R.string.str_reserve_contract : R.string.str_positive_contract );
        // Example: a contract size of 0.01 with price coin BTC reads as "1", the unit string,
        // "=0.01BTC".
        sizeText.setText("1" + getString(R.string.str_contracts_unit) + "=" + contract.getContractSize() + contract.getPriceCoin());
        leverageText.setText(contract.getMaxLeverage() + getString(R.string.str_bei));

        // Asynchronous: this method returns before the index text is set. The callback writes to
        // indexSourceText, which was cached by onCreateView.
        ReqHelper.instance.indexes(new IResponse<List<ContractIndex>>() {
            @Override
            public void onResponse(String result, String msg, List<ContractIndex> rep) {
                if (!TextUtils.equals(result, "OK") || !TextUtils.equals(msg,"Success") || rep == null)
                    return;
                // Joins the market names of every index whose id matches the contract's; names A
                // and B give "A , B". With no match the string stays empty and clears the text.
                String indexString = "";
                for (int j = 0; j < rep.size(); j++) {
                    ContractIndex index = rep.get(j);
                    if (index == null)
                        continue;
                    if ( index.getIndexId() == contract.getIndexId()) {
                        for (int k = 0; k < index.getMarketNames().size(); k++ ) {
                            indexString += index.getMarketNames().get(k);
                            // Adds a separator only between names, never after the last one.
                            if ( k < index.getMarketNames().size() - 1)
                                indexString += " , ";
                        }
                    }
                }

                indexSourceText.setText(indexString);
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Has no effect until the next refreshContent call; it does not refresh the view by itself.
     */
    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cotract_introduce,null);

        underlyingText = rootView.findViewById(R.id.tv_contract_underlying);
        marginCoinText = rootView.findViewById(R.id.tv_margin_coin);
        propertyText = rootView.findViewById(R.id.tv_contract_property);
        sizeText = rootView.findViewById(R.id.tv_contract_size);
        leverageText = rootView.findViewById(R.id.tv_max_leverage);
        indexSourceText = rootView.findViewById(R.id.tv_index_source);

        refreshContent();

        return rootView;
    }
}
