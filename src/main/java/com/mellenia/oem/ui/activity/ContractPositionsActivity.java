/*
 * Shows the user's open contract positions for one settle coin, taken from the "coin_code" extra.
 * loadPositions fetches the full list through ReqHelper and fills the shared positions list that
 * HoldContractAdapter renders. Ticker updates for a contract settling in that coin trigger a full
 * reload. Socket "CUD" messages are parsed into ContractPosition objects and merged one by one by
 * updatePosition. Both listeners are registered in onCreate and removed in onDestroy, so callbacks
 * only arrive while the activity exists.
 */
package com.mellenia.oem.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellenia.oem.R;
import com.mellenia.oem.helper.BTContract;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.mellenia.oem.uilogic.LogicSwapWebSocket;
import com.seldenix.common.base.SwipeBaseActivity;
import com.seldenix.common.helper.ReqHelper;
import com.seldenix.common.model.Contract;
import com.seldenix.common.model.ContractPosition;
import com.seldenix.common.model.ContractTicker;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.ui.adapter.HoldContractAdapter;
import com.seldenix.common.uilogic.LogicContractTicker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContractPositionsActivity extends SwipeBaseActivity implements
        LogicSwapWebSocket.IWebSocketListener, LogicContractTicker.IContractTickerListener {

    private TextView titleView;
    private ImageView backButton;
    private ImageView noResultView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private HoldContractAdapter adapter;
    /**
     * Backing list handed to the adapter; both the fetch callback and updatePosition mutate it in
     * place and then notify the adapter.
     */
    private List<ContractPosition> positions = new ArrayList<ContractPosition>();
    /**
     * Refreshed on every scroll event and read when scrolling stops, to tell whether the last item
     * is on screen.
     */
    private int lastVisiblePosition;

    /**
     * Settle coin that filters every incoming update and is sent with the positions request; it
     * may be null if the extra is absent.
     */
    private String coinCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_positions);

        // Listeners are added before coinCode is read, so early callbacks compare against a null
        // coin and are ignored.
        LogicSwapWebSocket.INSTANCE.addListener(this);
        LogicContractTicker.getInstance().addListener(this);

        try {
            Intent intent = getIntent();
            coinCode = intent.getStringExtra("coin_code");
        } catch (Exception ex) {

        }

        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here keeps the singletons from calling into a destroyed activity.
        LogicSwapWebSocket.INSTANCE.removeListener(this);
        LogicContractTicker.getInstance().removeListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // Only the stored coin changes here; the title and list keep their old contents until
            // the next loadPositions call, such as one triggered by a matching ticker update.
            coinCode = intent.getStringExtra("coin_code");
        } catch (Exception ex) {

        }
    }

    @Override
    public void initView() {
        super.initView();

        titleView = ((TextView)findViewById(R.id.tv_title));

        backButton = ((ImageView)findViewById(R.id.iv_back));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        noResultView = ((ImageView)findViewById(R.id.iv_noresult));
        recyclerView = findViewById(R.id.rv_list);
        layoutManager = new LinearLayoutManager(ContractPositionsActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Idle with the last adapter item visible means the list was scrolled to its end.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        lastVisiblePosition + 1 == adapter.getItemCount()) {
                    ContractPositionsActivity.this.recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                        }
                    }, 500);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

            }
        });
        // The initial load happens once the views and scroll listener are in place, so titleView
        // and recyclerView are non-null when loadPositions uses them.
        loadPositions();
    }

    private void loadPositions() {

        titleView.setText(coinCode + getString(R.string.str_long_position));

        // The adapter is created only on the first load and reused after that, so later reloads
        // just swap its data.
        if (adapter == null) {
            adapter = new HoldContractAdapter(ContractPositionsActivity.this);
            recyclerView.setAdapter(adapter);
        }

        // The request is scoped to coinCode; the remaining numeric arguments are fixed for every
        // call.
        ReqHelper.INSTANCE.userPositions(coinCode, 1, 0, 0, new IResponse<List<ContractPosition>>() {
            @Override
            public void onResponse(String code, String message, List<ContractPosition> list) {

                // The empty-state image is shown first and hidden only when a successful response
                // carries at least one position.
                noResultView.setVisibility(View.VISIBLE);

                // On a non-OK code the previous list stays on screen while the empty image is
                // visible.
                if (!TextUtils.equals(code, "OK")) {

                    return;
                }

                // Only an OK code with the message "Success" updates the list; any other message
                // leaves it unchanged.
                if (TextUtils.equals(message, "Success")) {
                    if (list != null && list.size() > 0) {

                        noResultView.setVisibility(View.GONE);

                        // The list is replaced in place, never reassigned, because the adapter
                        // holds this same list object.
                        positions.clear();
                        positions.addAll(list);

                        adapter.setPositions(positions);
                        adapter.notifyDataSetChanged();
                    } else {
                        // A successful empty result clears any positions shown before.
                        positions.clear();
                        adapter.setPositions(positions);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

    }


    /**
     * Merges one pushed position into the local list and into the BTContract list for the same
     * settle coin, then redraws.
     */
    private void updatePosition(ContractPosition position) {
        if (positions == null)
            return;

        Contract contract = LogicGlobal.getContractById(position.getContract_id());
        if (contract == null)
            return;

        // Positions whose contract settles in a different coin are dropped, as are those whose
        // contract LogicGlobal cannot find.
        if (!TextUtils.equals(contract.getSettleCoin(), coinCode))
            return;

        boolean finded = false;

        for (int i=0; i < positions.size(); i ++) {

            ContractPosition p = positions.get(i);

            if (p == null)
                continue;

            if (p.getPositionId() == position.getPositionId()) {

                // Status 1 replaces the matching entry; any other status removes it. Example with
                // ids [7, 9]: id 9 with status 1 replaces index 1, and id 9 with status 2 leaves
                // [7].
                if (position.getStatus() == 1) {
                    positions.set(i, position);
                } else {
                    positions.remove(i);
                }

                finded = true;

                break;
            }
        }

        // An unknown id is appended whatever its status, so ids [7] plus a pushed id 12 give [7,
        // 12].
        if (!finded) {
            positions.add(position);
        }

        // The same replace, remove or append rule is applied to the list BTContract returns for
        // this settle coin.
        List<ContractPosition> tempPositions = BTContract.getInstance().getPositions(contract.getSettleCoin());

        if (tempPositions != null) {

            finded = false;
            for (int i =0; i < tempPositions.size(); i ++) {

                ContractPosition p = tempPositions.get(i);

                if (position == null)
                    continue;

                if (p.getPositionId() == position.getPositionId()) {

                    if (position.getStatus() == 1) {
                        tempPositions.set(i, position);
                    } else {
                        tempPositions.remove(i);
                    }

                    finded = true;

                    break;
                }
            }

            if (!finded) {
                tempPositions.add(position);
            }
        }

        // A push can arrive before the fetch callback has run; this guard gives the merged list an
        // adapter even then.
        if (adapter == null) {
            adapter = new HoldContractAdapter(ContractPositionsActivity.this);
            recyclerView.setAdapter(adapter);

            adapter.setPositions(positions);
        }

        adapter.setPositions(positions);
        adapter.notifyDataSetChanged();

        // The empty image follows the merged list size, so removing the last position shows it
        // again.
        noResultView.setVisibility(positions.size() > 0 ? View.GONE : View.VISIBLE);

    }

    @Override
    public void onTickerUpdated(ContractTicker contractTicker) {
        if (contractTicker == null)
            return;

        Contract contract = LogicGlobal.getContractById(contractTicker.getContract_id());

        if (contract == null)
            return;

        // Any ticker for a contract settling in the shown coin reloads the full list, so a burst
        // of ticker updates triggers a request for each one.
        if (TextUtils.equals(contract.getSettleCoin(), coinCode)) {

            loadPositions();
        }
    }

    @Override
    public void onMessage2(String s) {

        try {
            JSONObject jsonObject = new JSONObject(s);

            jsonObject.optString("action");
            String group = jsonObject.optString("group");

            if (TextUtils.isEmpty(group))
                return;

            // Groups may carry ':'-separated parts; only a single-part "CUD" group is handled, and
            // any other group is ignored.
            String[] strGroup = group.split(":");

            if (strGroup.length == 1) {

                if (TextUtils.equals(strGroup[0], "CUD")) {

                    JSONArray jsonArray = jsonObject.optJSONArray("data");

                    if (jsonArray == null)
                        return;

                    for (int i = 0; i < jsonArray.length(); i ++) {

                        JSONObject jo = jsonArray.optJSONObject(i);

                        if (jo == null)
                            continue;

                        // Array elements without a "position" object are skipped, and the
                        // remaining entries are still processed.
                        JSONObject jsonPosition = jo.optJSONObject("position");

                        if (jsonPosition == null)
                            continue;

                        ContractPosition position = new ContractPosition();
                        position.fromJson(jsonPosition);
                        // Each position is merged as soon as it is parsed, so the list is redrawn
                        // once per array element.
                        updatePosition(position);
                    }
                }
            }
        } catch (JSONException ex) {

        }
    }
}
