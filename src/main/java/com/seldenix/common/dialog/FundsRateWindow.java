/*
 * A full-width popup that lists funding rates for one contract in a vertical RecyclerView, fetched
 * on demand. Callers set the contract id and then call loadRates, which requests rates for that
 * id. A reply with code "OK", message "Success" and at least one entry is cut to its first four
 * rows and copied into the rates list the adapter received in bindViews. Any other reply shows its
 * message as a toast and leaves the list as it was. The More link opens the contract detail screen
 * for the same id and closes the popup.
 */
package com.seldenix.common.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.seldenix.common.R;
import com.seldenix.common.helper.ReqHelper;
import com.seldenix.common.model.ContractFundingRate;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.ui.activity.ContractDetailActivity;
import com.seldenix.common.ui.adapter.FundsRateDlgAdapter;
import com.seldenix.common.uilogic.SwapLogicGlobal;
import com.seldenix.common.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class FundsRateWindow extends PopupWindow {

    private Context context;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private FundsRateDlgAdapter adapter;
    /**
     * A single list instance shared with the adapter; updateRates refills it in place rather than
     * replacing it.
     */
    private List<ContractFundingRate> rates = new ArrayList<>();
    /**
     * Must be set before loadRates is called or the More link is tapped, since both read it at
     * that moment.
     */
    private int contractId;
    private int rateType;

    public FundsRateWindow(Context context) {
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        View contentView = inflater.inflate(R.layout.view_funds_rate, null);
        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        setBackgroundDrawable(new BitmapDrawable());

        bindViews(contentView);
    }

    private void bindViews(View contentView) {
        (contentView.findViewById(R.id.tv_more)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 更多
                Intent intent = new Intent(context, ContractDetailActivity.class);
                // Carries this popup's contract id and a fixed page index of 2 to the detail
                // screen; the popup dismisses right after starting it.
                intent.putExtra("contract_id", contractId);
                intent.putExtra("page_index", 2);
                context.startActivity(intent);
                dismiss();
            }
        });
        (contentView.findViewById(R.id.btn_close)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
        (contentView.findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        recyclerView = (RecyclerView) contentView.findViewById(R.id.rv_list);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        if (adapter == null) {
            adapter = new FundsRateDlgAdapter(context);
            adapter.setData(rates);
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.setAdapter(adapter);
        }
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    /**
     * A null list is ignored, which keeps the rows already shown. Otherwise the shared list is
     * cleared and refilled, and the whole adapter is refreshed.
     */
    private void updateRates(List<ContractFundingRate> data) {
        if (data == null) {
            return;
        }
        rates.clear();
        rates.addAll(data);
        if (adapter == null) {
            adapter = new FundsRateDlgAdapter(context);
        }
        adapter.setData(rates);
        adapter.notifyDataSetChanged();
    }

    public void loadRates() {
        ReqHelper.INSTANCE.fundingrate(contractId, new IResponse<List<ContractFundingRate>>() {
            @Override
            public void onResponse(String code, String msg, List<ContractFundingRate> data) {
                if (TextUtils.equals(code, "OK") && TextUtils.equals(msg, "Success")) {
                    // A successful reply with null or no entries does nothing, so earlier rows
                    // stay on screen.
                    if (data != null && data.size() > 0) {
                        List<ContractFundingRate> kline = new ArrayList<>();

                        // Only the first four entries are shown
                        for (int i = 0; i < Math.min(data.size(), 4); i++) {
                            kline.add(data.get(i));
                        }
                        updateRates(kline);
                    }
                } else {
                    // The toast uses the app-wide context rather than the popup's, and shows the
                    // reply's message as is.
                    ToastUtil.showToast(SwapLogicGlobal.appContext, msg);
                }
            }
        });
    }
}
