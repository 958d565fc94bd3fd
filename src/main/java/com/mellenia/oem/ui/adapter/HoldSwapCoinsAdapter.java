/*
 * Shows one card per contract account with its balance, available value, margin balance, floating
 * gains, position margin and order margin, and opens ContractPositionsActivity for the tapped
 * account's coin. setAccounts moves USDT accounts to the front and keeps the caller's list.
 * onBindViewHolder derives the balance and available figures from the account's string fields. It
 * formats every figure with the matching spot coin's volume scale, or with 8 decimals when no spot
 * coin is known.
 */
package com.mellenia.oem.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellenia.oem.R;
import com.mellenia.oem.ui.activity.ContractPositionsActivity;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.seldenix.common.model.ContractAccount;
import com.seldenix.common.model.SpotCoin;
import com.seldenix.common.utils.MathHelper;
import com.seldenix.common.utils.NumberUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HoldSwapCoinsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Holds the list last given to setAccounts, which is sorted in place there.
     */
    private List<ContractAccount> accounts;

    public HoldSwapCoinsAdapter(Context context) {
        accounts = new ArrayList<>();
        this.context = context;
    }

    /**
     * 设置数据
     */
    public void setAccounts(List<ContractAccount> accounts) {
        // A null list leaves the previous accounts in place.
        if (accounts == null) return;
        // Only USDT is ranked: an account coded USDT sorts before any other, while two non-USDT
        // accounts compare equal, so the stable sort keeps their input order.
        Collections.sort(accounts, new Comparator<ContractAccount>() {
            @Override
            public int compare(ContractAccount spotCoin, ContractAccount spotCoin2) {
                int result = 0;
                if (spotCoin.getCoin_code().equals("USDT")) {
                    result = -1;
                } else if (spotCoin2.getCoin_code().equals("USDT")) {
                    result = 1;
                }
                return result;
            }
        });

        this.accounts = accounts;
    }

    public static class HoldCoinsViewHolder extends RecyclerView.ViewHolder {
        View root;

        private TextView nameView;
        private TextView balanceView;
        private TextView availableValueView;
        private TextView marginBalanceView;
        private TextView floatingGainsView;
        private TextView positionsMarginView;
        private TextView entrustMarginView;


        public HoldCoinsViewHolder(View v, int viewType) {
            super(v);
            root = v;
            this.nameView = (TextView) v.findViewById(R.id.tv_name);

            this.balanceView = (TextView) v.findViewById(R.id.tv_balance);
            this.availableValueView = (TextView) v.findViewById(R.id.tv_available_value);

            this.marginBalanceView = (TextView) v.findViewById(R.id.tv_margin_balance_value);
            this.floatingGainsView = (TextView) v.findViewById(R.id.tv_floating_gains_value);

            this.positionsMarginView = (TextView) v.findViewById(R.id.tv_positions_margin_value);
            this.entrustMarginView = (TextView) v.findViewById(R.id.tv_entrust_margin_value);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contract_assets, parent, false);
        return new HoldCoinsViewHolder(view, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final HoldCoinsViewHolder coinHolder = (HoldCoinsViewHolder) holder;

        coinHolder.nameView.setText(accounts.get(position).getCoin_code());
        SpotCoin coin = LogicGlobal.globalData.getSpotCoin(accounts.get(position).getCoin_code());
        // Coins missing from the global spot list fall back to 8 decimals, both here and in every
        // rounding call below.
        DecimalFormat decimalFormat = NumberUtil.getDecimalFormat(coin == null ? 8 : coin.getVolScale());

        ContractAccount acc = accounts.get(position);
        if (acc != null) {
            String walletBalance = acc.getMarginBalance();
            String margin = acc.getTotalIm();
            String entrust_im = acc.getFreezeVol();
            String upl = acc.getUnrealisedVol();
            // Available is position margin plus order margin plus the getMarginBalance value, and
            // balance adds unrealised gains to that. For example, margin 10, order margin 5,
            // margin balance 100 and gains -3 give available 115 and balance 112.
            double available = MathHelper.addStrings("" + MathHelper.add(margin, entrust_im), walletBalance);
            double balance = MathHelper.addStrings("" + available, upl);
            coinHolder.balanceView.setText(decimalFormat.format(MathHelper.round(balance, coin == null ? 8 : coin.getVolScale())));
            coinHolder.availableValueView.setText(decimalFormat.format(MathHelper.round(available, coin == null ? 8 : coin.getVolScale())));

            // The margin-balance row shows the account's getAvailableBalance value, not the
            // getMarginBalance value used in the sums above.
            String marginBalance = acc.getAvailableBalance();
            coinHolder.marginBalanceView.setText(decimalFormat.format(MathHelper.round(marginBalance, coin == null ? 8 : coin.getVolScale())));
            coinHolder.floatingGainsView.setText(decimalFormat.format(MathHelper.round(upl, coin == null ? 8 : coin.getVolScale())));

            coinHolder.positionsMarginView.setText(decimalFormat.format(MathHelper.round(margin, coin == null ? 8 : coin.getVolScale())));
            coinHolder.entrustMarginView.setText(decimalFormat.format(MathHelper.round(entrust_im, coin == null ? 8 : coin.getVolScale())));
        }

        // Tapping any card opens the positions screen for that card's coin, taken from the
        // position captured at bind time.
        coinHolder.root.setOnClickListener(v -> {
            openPositions(coinHolder.root, position);
        });
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when setAccounts re-sorts.
        return position;
    }

    private void openPositions(View view, int position) {
        Intent openPosition = new Intent();
        // The positions screen receives the coin code under the "coin_code" extra.
        openPosition.putExtra("coin_code", accounts.get(position).getCoin_code());
        openPosition.setClass(context, ContractPositionsActivity.class);
        context.startActivity(openPosition);
    }
}
