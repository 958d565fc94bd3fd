/*
 * Feeds a list of contract tickers into a drop-down RecyclerView, one row per ticker, showing its
 * localized name and its change rate as a coloured percentage. setContracts swaps in the list, and
 * onBindViewHolder resolves each ticker's contract through SwapLogicGlobal. A tap anywhere on a
 * bound row reports that ticker's contract id to OnContractDropClickedListener.
 */
package com.seldenix.common.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.seldenix.common.R;
import com.seldenix.common.model.Contract;
import com.seldenix.common.model.ContractTicker;
import com.seldenix.common.uilogic.SwapLogicGlobal;
import com.seldenix.common.utils.MathHelper;
import com.seldenix.common.utils.NumberUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ContractDropAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private OnContractDropClickedListener onContractDropClickedListener;
    private int selectedIndex = 0;
    private List<ContractTicker> contracts = new ArrayList();

    public interface OnContractDropClickedListener {
        void onContractClicked(int contractId);
    }

    public ContractDropAdapter(Context context, OnContractDropClickedListener onContractDropClickedListener) {
        this.context = context;
        this.onContractDropClickedListener = onContractDropClickedListener;
    }

    /**
     * Shared by all three tap targets of a row; when the listener is null, taps do nothing.
     */
    private void notifyContractClicked(int contractId) {
        if (this.onContractDropClickedListener != null) {
            this.onContractDropClickedListener.onContractClicked(contractId);
        }
    }

    @Override
    public int getItemViewType(int i) {
        // The first row gets type 0 and the rest get type 1, but onCreateViewHolder inflates the
        // same layout for both and the holder ignores the type.
        return i == 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int i) {
        SpotViewHolder spotViewHolder = (SpotViewHolder) viewHolder;
        // Views are only set when the contract is known; otherwise this holder's texts and click
        // listeners are cleared.
        Contract contract = SwapLogicGlobal.findContract(this.contracts.get(i).getContract_id());
        if (contract != null) {
            DecimalFormat format = NumberUtil.getDecimalFormat(2);
            String name = this.contracts.get(i).getLocalizedName(this.context);
            spotViewHolder.nameText.setText(name);
            // rise_fall_rate is read as a fraction, scaled to a percent and rounded to 2 places,
            // so "0.01234" becomes 1.23. Double.parseDouble throws on a null or non-numeric rate.
            double d = MathHelper.round(Double.parseDouble(this.contracts.get(i).getRise_fall_rate()) * 100.0d, 2);
            spotViewHolder.changeText.setTextColor(d >= 0.0d ? this.context.getResources().getColor(R.color.colorGreen) : this.context.getResources().getColor(R.color.colorRed));
            // Zero and positive rates are shown in green with an explicit "+". Negative rates are
            // shown in red and rely on the formatter for their minus sign.
            spotViewHolder.changeText.setText(d >= 0.0d ? "+" + format.format(d) + "%" : "" + format.format(d) + "%");
            // The listeners capture the position and read contracts only at tap time. After
            // setContracts without a rebind, a tap reports whichever ticker now sits at that
            // index.
            spotViewHolder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ContractDropAdapter.this.notifyContractClicked(ContractDropAdapter.this.contracts.get(i).getContract_id());
                }
            });
            spotViewHolder.changeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ContractDropAdapter.this.notifyContractClicked(ContractDropAdapter.this.contracts.get(i).getContract_id());
                }
            });
            spotViewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ContractDropAdapter.this.notifyContractClicked(ContractDropAdapter.this.contracts.get(i).getContract_id());
                }
            });
        } else {
            spotViewHolder.nameText.setText("");
            spotViewHolder.changeText.setText("");
            spotViewHolder.nameText.setOnClickListener(null);
            spotViewHolder.changeText.setOnClickListener(null);
            spotViewHolder.contentLayout.setOnClickListener(null);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new SpotViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_contract_drop, viewGroup, false), i);
    }

    @Override
    public long getItemId(int i) {
        return (long) i;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the current list.
     */
    public ContractTicker getContract(int position) {
        return this.contracts.get(position);
    }

    /**
     * Keeps the caller's list reference and raises no change notification, so the caller must
     * refresh the adapter; later changes to that list show up here.
     */
    public void setContracts(List<ContractTicker> contracts) {
        this.contracts = contracts;
    }

    @Override
    public int getItemCount() {
        return this.contracts.size();
    }

    public static class SpotViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout contentLayout;
        TextView nameText;
        TextView changeText;


        /**
         * The view type argument is not used.
         */
        public SpotViewHolder(@NonNull View view, int i) {
            super(view);
            this.contentLayout = (RelativeLayout) view.findViewById(R.id.rl_content);
            this.nameText = (TextView) view.findViewById(R.id.tv_contract_name);
            this.changeText = (TextView) view.findViewById(R.id.tv_contract_chg);
        }
    }
}
