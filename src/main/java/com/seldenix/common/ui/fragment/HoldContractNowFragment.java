/*
 * Shows the signed-in user's open positions for one contract in a recycler, using one of two
 * layouts chosen by pageType. A full query in loadPositions rebuilds the list. It runs when the
 * view is built, on visibility and login changes, when scrolling stops at the end of the list, on
 * ticker updates for the same contract and, for pageType 1, on socket progress while disconnected.
 * Socket messages are parsed in onMessage and handed one position at a time to updatePosition. The
 * positions list instance is shared with the adapter, so every change is followed by
 * notifyDataSetChanged. loadPositions and updatePosition touch the loading dialog, the no-result
 * views and the recycler, which are all created in onCreateView.
 */
package com.seldenix.common.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seldenix.common.R;
import com.seldenix.common.SwapSDK;
import com.seldenix.common.base.BaseFragment;
import com.seldenix.common.dialog.LoadingDialog;
import com.seldenix.common.helper.BTContract;
import com.seldenix.common.helper.LogicWebSocket;
import com.seldenix.common.helper.ReqHelper;
import com.seldenix.common.model.Contract;
import com.seldenix.common.model.ContractAccount;
import com.seldenix.common.model.ContractPosition;
import com.seldenix.common.model.ContractTicker;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.ui.adapter.HoldContractAdapter;
import com.seldenix.common.uilogic.LogicContractTicker;
import com.seldenix.common.uilogic.LogicLoadAnimation;
import com.seldenix.common.uilogic.LogicUserState;
import com.seldenix.common.uilogic.SwapLogicGlobal;
import com.seldenix.common.utils.NoDoubleClickUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the logged-in user's positions for the contract in contractId. Data comes from a full
 * query in loadPositions and is then patched in place from websocket pushes in updatePosition. The
 * user-state, websocket and ticker listeners are added when the view is built and removed in onDestroy.
 */
@SuppressLint("ValidFragment")
public class HoldContractNowFragment extends BaseFragment implements
        LogicUserState.IUserStateListener,
        LogicWebSocket.IWebSocketListener,
        LogicContractTicker.IContractTickerListener {

    /**
     * Non-null once onCreateView has run; reloadContract uses it to tell whether the dialog and
     * views exist yet.
     */
    private View rootView;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ImageView noResultImage;
    private TextView noResultText;

    /**
     * The same list instance is handed to the adapter through setPositions, and reloads and pushes
     * mutate it in place rather than replacing it.
     */
    private List<ContractPosition> positions;
    private HoldContractAdapter adapter;

    /**
     * Index of the last visible row, refreshed in onScrolled and compared with the item count when
     * scrolling stops.
     */
    private int lastVisiblePosition;

    private LoadingDialog loadingDialog;

    /**
     * Stays 1 until setContractId or reloadContract changes it; only positions whose contract id
     * equals it are shown.
     */
    private int contractId = 1;
    private LogicLoadAnimation loadAnimation = new LogicLoadAnimation();
    /**
     * Set true when a position query is sent and back to false when its response arrives.
     */
    private boolean requesting = false;

    /**
     * 0 selects the open-order layout; any other value selects the recycler layout, and 1 also
     * sets the str_none empty text and enables the reload in onProgress.
     */
    private int pageType = 0;
    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public HoldContractNowFragment() {
        positions = new ArrayList<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the addListener calls in onCreateView(); once removed, no login, socket or ticker event
        // reaches this fragment.
        LogicUserState.getInstance().removeListener(this);
        LogicWebSocket.INSTANCE.removeListener(this);
        LogicContractTicker.getInstance().removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean z) {
        super.setUserVisibleHint(z);
        // Visibility can change before the fragment is attached; a reload then would have no
        // activity or views to work with.
        if (!isAdded()) {
            return;
        }

        // Skips the reload whenever NoDoubleClickUtils.INSTANCE.isFastClick() returns true, so
        // rapid visibility changes do not each send a query.
        if (NoDoubleClickUtils.INSTANCE.isFastClick()) {
            return;
        }

        loadPositions(true);
    }

    @Override
    public void onLoginChanged(boolean status) {
        // Runs for both login and logout; when logged out, loadPositions empties the list instead
        // of querying.
        loadPositions(true);
    }

    // for handling websocket disconnection
    @Override
    public void onProgress(int code) {
        // Only pageType 1 falls back to queries here; with pageType 0 a disconnect leaves the list
        // as it was.
        if (pageType != 1) {
            return;
        }

        if (!isTopLogicPage()) {
            return;
        }

        // While the socket is down no position pushes arrive, so a full query is the only refresh;
        // each onProgress call in that state sends one.
        boolean isWebsocketConnected = LogicWebSocket.INSTANCE.getConnected();
        if (!isWebsocketConnected) {
            loadPositions(true);
        }
    }

    /**
     * Only stores the id; nothing reloads until the next loadPositions, unlike reloadContract.
     */
    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public void reloadContract(int contractId, boolean showLoading) {
        // loadingDialog is created in onCreateView, so before the view exists the call is ignored
        // and the new id is not stored either.
        if (rootView == null) {
            return;
        }

        this.contractId = contractId;
        if (showLoading) {
            loadingDialog.show();
        }
        loadPositions(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (pageType == 0) {
            rootView = inflater.inflate(R.layout.fragment_open_order, null);
        } else {
            rootView = inflater.inflate(R.layout.fragment_recycle_trade, null);
        }

        // Added on every view build; onDestroy removes all three.
        LogicUserState.getInstance().addListener(this);
        LogicWebSocket.INSTANCE.addListener(this);
        LogicContractTicker.getInstance().addListener(this);

        // loading dialog
        loadingDialog = new LoadingDialog(getActivity());

        // 设置nodata
        noResultImage = rootView.findViewById(R.id.iv_noresult);
        noResultText = rootView.findViewById(R.id.tv_noresult);
        if (pageType == 1) {
            noResultText.setText(R.string.str_none);
        }

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_list);
        layoutManager = new LinearLayoutManager(SwapLogicGlobal.appContext);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // True once the list rests at its end: with 5 rows and last visible index 4, 4 + 1
                // == 5 and a reload is scheduled. adapter is assigned further down in
                // onCreateView, before any scroll can start.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == adapter.getItemCount()) {
                    // While the load animation is still up, the earlier query has not answered, so
                    // no second one is queued.
                    if (loadAnimation.isShowing()) {
                        return;
                    }

                    // Posting runs the reload on a later pass of the message loop, 100 ms after
                    // the scroll callback has returned.
                    HoldContractNowFragment.this.recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadPositions(true);
                        }
                    }, 100);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });

        // The adapter outlives the view, so a rebuilt view reattaches the existing one; both
        // branches point it at the same positions list.
        if (adapter == null) {
            adapter = new HoldContractAdapter(getActivity());
            adapter.setPositions(positions);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setPositions(positions);
            recyclerView.setAdapter(adapter);
        }

        // loading animation
        loadAnimation.show(getActivity(), (ViewGroup)recyclerView.getParent());

        // try load positions
        loadPositions(true);

        return rootView;
    }

    @Override
    public void onAccountChanged(ContractAccount account) {

    }

    @Override
    public void onStateChanged(boolean status) {
        // Empties the shown list but leaves the no-result views as they were.
        resetAdapter();
    }

    @Override
    public void onTickerUpdated(ContractTicker ticker) {
        if (ticker == null) {
            return;
        }

        // Example: with contractId 1 and two positions shown, a ticker for contract 2 does
        // nothing, while a ticker for contract 1 reloads with useLoading false.
        if (positions == null || positions.size() <= 0 || contractId != ticker.getContract_id()) {
            return;
        }

        loadPositions(false);
    }

    @Override
    public void onTradeChanged(boolean status) {

    }

    /**
     * Keeps the existing list instance so the adapter's reference stays valid; an adapter created
     * here is not attached to the recycler.
     */
    private void resetAdapter() {
        if (positions == null) {
            positions = new ArrayList<>();
        }
        positions.clear();

        if (adapter == null) {
            adapter = new HoldContractAdapter(SwapLogicGlobal.appContext);
        }

        adapter.setPositions(positions);
        adapter.notifyDataSetChanged();
    }

    /**
     * Queries every position of the contract's settle coin and keeps only those of contractId.
     * When logged out it dismisses the loaders and empties the list.
     */
    private void loadPositions(boolean useLoading) {
        // Logged out: no query is sent, both loaders close and the list is emptied.
        if (!SwapSDK.instance.isLoggedIn()) {
            loadingDialog.dismiss();
            if (loadAnimation.isShowing()) {
                loadAnimation.hide();
            }
            resetAdapter();
            return;
        }

        Contract contract = SwapLogicGlobal.findContract(contractId);
        // Unknown contract id: the loaders close, but the current list stays on screen.
        if (contract == null) {
            loadingDialog.dismiss();
            if (loadAnimation.isShowing()) {
                loadAnimation.hide();
            }
            return;
        }

        requesting = true;
        // The query is made per settle coin, so it can return positions of other contracts on that
        // coin; the loop below drops them.
        ReqHelper.instance.userPositions(contract.getSettleCoin(), 1, 0, 0, new IResponse<List<ContractPosition>>() {
            @Override
            public void onResponse(String code, String message, List<ContractPosition> list) {
                // The loaders close on every response, failures included, before the result is
                // checked.
                requesting = false;
                loadingDialog.dismiss();
                if (loadAnimation.isShowing()) {
                    loadAnimation.hide();
                }

                // Any other code or message leaves the current list and no-result views unchanged.
                if (!TextUtils.equals(code, "OK") || !TextUtils.equals(message, "Success")) {
                    return;
                }

                List<ContractPosition> newPositions = new ArrayList<>();
                // Null entries and other contracts are skipped. Example: contractId 1 and a
                // response of contract ids [1, 2, 1] keep the first and third entries.
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        ContractPosition position = list.get(i);

                        if (position == null) {
                            continue;
                        }

                        if (position.getContract_id() != contractId) {
                            continue;
                        }

                        newPositions.add(position);
                    }
                }

                if (newPositions.size() > 0) {
                    noResultImage.setVisibility(View.GONE);
                    noResultText.setVisibility(View.GONE);

                    if (positions == null) {
                        positions = new ArrayList<>();
                    }
                    // clear then addAll fills the list the adapter already holds instead of
                    // swapping in newPositions.
                    positions.clear();
                    positions.addAll(newPositions);

                    if (adapter == null) {
                        adapter = new HoldContractAdapter(SwapLogicGlobal.appContext);
                    }

                    adapter.setPositions(positions);
                    adapter.notifyDataSetChanged();
                } else {
                    // A successful but empty result: the list is cleared, so size is 0 below and
                    // both no-result views become VISIBLE.
                    positions.clear();

                    adapter.setPositions(positions);
                    adapter.notifyDataSetChanged();
                    noResultImage.setVisibility(positions.size() > 0 ? View.GONE : View.VISIBLE);
                    noResultText.setVisibility(positions.size() > 0 ? View.GONE : View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onMessage(String message) {
        // Two message shapes reach updatePosition: group "position", whose data entries are
        // position objects, and group "CUD", whose data entries wrap one under the key "position".
        // Any exception while parsing ends processing of the message.
        try {
            JSONObject root = new JSONObject(message);
            String group = root.optString("group", "");

            // optString falls back to the empty string when there is no "group" key, so such
            // messages stop here.
            if (TextUtils.isEmpty(group)) {
                return;
            }

            if (TextUtils.equals(group, "position")) {
                JSONArray data = root.optJSONArray("data");
                if (data == null) {
                    return;
                }

                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.optJSONObject(i);
                    if (object == null) {
                        continue;
                    }

                    ContractPosition position = new ContractPosition();
                    position.fromJson(object);

                    updatePosition(position);
                }
            } else {
                // String.split drops trailing empty strings, so "CUD" and "CUD:" yield one part
                // and pass, while "CUD:1" yields two and is ignored.
                String[] paramsGroup = group.split(":");
                if (paramsGroup.length != 1) {
                    return;
                }

                String tag = paramsGroup[0];
                if (!TextUtils.equals(tag, "CUD")) {
                    return;
                }

                JSONArray data = root.optJSONArray("data");
                if (data == null) {
                    return;
                }

                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.optJSONObject(i);
                    if (object == null) {
                        continue;
                    }

                    JSONObject positionObject = object.optJSONObject("position");
                    if (positionObject == null) {
                        continue;
                    }

                    ContractPosition position = new ContractPosition();
                    position.fromJson(positionObject);

                    updatePosition(position);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Merges one pushed position into the shown list and into the BTContract list for the
     * contract's settle coin. Matching is by positionId: status 1 replaces the entry, any other
     * status removes it, and no match appends it only with status 1. Example: ids [7, 9], push 9
     * with status 2 gives [7]; then push 12 with status 1 gives [7, 12].
     */
    private void updatePosition(ContractPosition position) {
        // positions is created in the constructor and reused by resetAdapter and loadPositions.
        if (positions == null) {
            return;
        }

        // A push for a contract that SwapLogicGlobal cannot find leaves both lists untouched.
        Contract contract = SwapLogicGlobal.findContract(contractId);
        if (contract == null) {
            return;
        }

        // Pushes for other contracts are ignored even when they share this contract's settle coin.
        if (position.getContract_id() != contractId) {
            return;
        }

        boolean updated = false;
        for (int i = 0; i < positions.size(); i++) {
            ContractPosition item = positions.get(i);
            if (item == null) {
                continue;
            }

            // Entries match on positionId alone; the pushed object replaces the stored one rather
            // than being merged field by field.
            if (item.getPositionId() == position.getPositionId()) {
                // 持仓状态: 1 为持仓中, 否则从仓位中移除
                if (position.getStatus() == 1) {
                    positions.set(i, position);
                } else {
                    positions.remove(i);
                }

                updated = true;
                // The loop stops right after set or remove; after a remove, the items behind it
                // have shifted down one index.
                break;
            }
        }

        if (!updated && position.getStatus() == 1) {
            positions.add(position);
        }

        // keep the cached positions of the settle coin in sync
        List<ContractPosition> cachedPositions = BTContract.getInstance().getPositions(contract.getSettleCoin());
        // The BTContract list holds positions of every contract on that settle coin and is edited
        // with the same replace, remove or append rules as the shown list.
        if (cachedPositions != null) {
            updated = false;
            for (int i = 0; i < cachedPositions.size(); i++) {
                ContractPosition item = cachedPositions.get(i);
                if (position == null) {
                    continue;
                }

                if (item.getPositionId() == position.getPositionId()) {
                    // 持仓状态: 1 为持仓中, 否则从仓位中移除
                    if (position.getStatus() == 1) {
                        cachedPositions.set(i, position);
                    } else {
                        cachedPositions.remove(i);
                    }

                    updated = true;
                    break;
                }
            }

            if (!updated && position.getStatus() == 1) {
                cachedPositions.add(position);
            }
        }

        // An adapter first created here is attached to the recycler, unlike the ones created in
        // resetAdapter and loadPositions.
        if (adapter == null) {
            adapter = new HoldContractAdapter(getActivity());
            recyclerView.setAdapter(adapter);
            adapter.setPositions(positions);
        }

        adapter.setPositions(positions);
        adapter.notifyDataSetChanged();

        // Unlike resetAdapter, a push that empties the list also shows the no-result views.
        noResultImage.setVisibility(positions.size() > 0 ? View.GONE : View.VISIBLE);
        noResultText.setVisibility(positions.size() > 0 ? View.GONE : View.VISIBLE);
    }
}
