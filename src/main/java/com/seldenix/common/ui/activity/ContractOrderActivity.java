/*
 * Lists the user's orders for one contract across six tabs and lets the user switch contract from
 * a dropdown. onCreate reads the "contractId" extra, which is 0 when absent. initView then labels
 * the header, creates the six fragments with that id and wires them to a ViewPager and
 * SlidingTabLayout. Tapping the contract name or its arrow opens a popup listing
 * SwapLogicGlobal.contractList sorted by contract id. Choosing an entry updates contractId, and
 * refreshFragments pushes the new id to every fragment rather than rebuilding the pager. The arrow
 * animation runs with fill kept while the popup opens and runs again without fill when it is
 * dismissed.
 */
package com.seldenix.common.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.seldenix.common.R;
import com.seldenix.common.base.BaseFragmentPagerAdapter;
import com.seldenix.common.base.SwipeBaseActivity;
import com.seldenix.common.model.Contract;
import com.seldenix.common.model.ContractBasic;
import com.seldenix.common.ui.fragment.ContractEntrustHistoryFragment;
import com.seldenix.common.ui.fragment.ContractOpenOrdersFragment;
import com.seldenix.common.ui.fragment.ContractPlanOrderFragment;
import com.seldenix.common.ui.fragment.ContractTradeRecordFragment;
import com.seldenix.common.ui.fragment.HoldContractHistoryFragment;
import com.seldenix.common.uilogic.SwapLogicGlobal;
import com.seldenix.common.utils.UtilSystem;
import com.seldenix.common.views.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * contractId is the single field that decides which contract the header and every tab show.
 */
public class ContractOrderActivity extends SwipeBaseActivity {

    private ImageView backButton; //退回按钮
    private TextView contractTypeView; //合约名称
    private ImageView arrowView; //选择合约按钮

    //合约选择下拉框内容
    private ListView dropdownListView;
    /**
     * Rebuilt on each dropdown open over the freshly sorted list.
     */
    private ContractDropdownAdapter dropdownAdapter;
    /**
     * Recreated on each open; a previous window that is still showing is dismissed first.
     */
    private PopupWindow dropdownWindow;
    private View dropdownView;
    /**
     * Loaded in initView before the click listeners that use it are set, so the dropdown cannot
     * open without it.
     */
    private Animation arrowAnimation;

    //fragment信息
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private List<Fragment> fragments;
    private FragmentManager fragmentManager;
    private ContractOpenOrdersFragment openOrdersFragment;
    private ContractEntrustHistoryFragment entrustHistoryFragment;
    /**
     * The same fragment class serves current and historical plan orders; the two differ only by
     * setSelectedTab 0 or 1.
     */
    private ContractPlanOrderFragment openPlanFragment;
    private ContractPlanOrderFragment planHistoryFragment;
    private ContractTradeRecordFragment tradeRecordFragment;
    private HoldContractHistoryFragment holdHistoryFragment;

    /**
     * If findContract returns null for this id, the header keeps its layout text.
     */
    private int contractId;

    //模板方法初始化onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_orders);

        Intent intent = getIntent();
        contractId = intent.getIntExtra("contractId", 0);

        initView();
    }

    //模板方法onDestroy
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //模板方法onNewIntent
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only the field changes here; unlike a dropdown choice, this does not call
        // refreshFragments, so the header and tabs are not updated.
        contractId = intent.getIntExtra("contractId", 0);
    }

    //模板方法onStart
    @Override
    protected void onStart() {
        super.onStart();
    }

    //选择合约下拉框
    private void showContractDropdown() {

        // The shared global list is sorted in place, so every other user of
        // SwapLogicGlobal.contractList sees the new order.
        final List<ContractBasic> contracts = SwapLogicGlobal.contractList;
        if (contracts == null || contracts.size() <= 0) {
            return;
        }

        // Sorts in ascending order of contract id.
        Collections.sort(contracts, new Comparator<ContractBasic>() {
            @Override
            public int compare(ContractBasic cur, ContractBasic next) {
                Contract curContract = cur.getContract();
                Contract nextContract = next.getContract();
                if (curContract.getContract_id() >
                        nextContract.getContract_id()) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });

        if (dropdownWindow != null && dropdownWindow.isShowing()) {
            dropdownWindow.dismiss();
        }
        dropdownAdapter = new ContractDropdownAdapter(ContractOrderActivity.this,
                R.layout.item_drop_text, contracts);

        dropdownView = LayoutInflater.from(this).inflate(R.layout.view_dropdown, null);
        dropdownListView = dropdownView.findViewById(R.id.lv_dropdown);
        dropdownListView.setAdapter(dropdownAdapter);
        dropdownListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same sorted list the adapter displays, so the chosen id
                // matches the row tapped.
                if (dropdownWindow != null) {

                    //提示合约发生变化
                    contractId = contracts.get(position).getContract().getContract_id(); //合约编号

                    // Must come after contractId is assigned, because refreshFragments reads the
                    // field.
                    refreshFragments();
                    dropdownWindow.dismiss();
                }
            }
        });

        // The height is item count times 40dp plus 5dp at the top and bottom, kept between one
        // item plus margins and ten items; at density 2, 3 contracts give 3*80+20 = 260 px and 15
        // give 1220, capped at 800.
        int nMarginSpace = UtilSystem.dip2px(ContractOrderActivity.this, 5.0F);
        int nItemHeight = UtilSystem.dip2px(ContractOrderActivity.this, 40.0F);
        int nMinHeight = nItemHeight + 2 * nMarginSpace;
        int nMaxHeight = nItemHeight * 10;
        int nPopupHeight = contracts.size() * nItemHeight + 2 * nMarginSpace;
        if (nPopupHeight > nMaxHeight) {
            nPopupHeight = nMaxHeight;
        } else if (nPopupHeight < nMinHeight){
            nPopupHeight = nMinHeight;
        }

        // The width is 1.5 times the label width; the dropdown opens only from a click, by which
        // time the label has been laid out.
        dropdownWindow = new PopupWindow(
                dropdownView, (int)(contractTypeView.getWidth() * 1.5), nPopupHeight);
        dropdownWindow.setOutsideTouchable(true);
        // Paired with setOutsideTouchable so a tap outside the popup can dismiss it.
        dropdownWindow.setBackgroundDrawable(new BitmapDrawable());
        dropdownWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // With fill off, the replayed animation leaves the arrow back at its original
                // angle when it ends.
                arrowAnimation.setFillAfter(false);
                arrowView.startAnimation(arrowAnimation);
            }
        });
        // With fill on, the arrow holds its rotated end state while the popup is open.
        arrowAnimation.setFillAfter(true);
        arrowView.startAnimation(arrowAnimation);

        // Focusable lets the popup take touch and key input, so back dismisses it first.
        dropdownWindow.setFocusable(true);
        // Shifted left by half the label width so the wider popup sits under the label, 2 px below
        // it.
        dropdownWindow.showAsDropDown(contractTypeView,
                - contractTypeView.getWidth() / 2, 2);
    }

    //选择合约下拉菜单数据适配器
    class ContractDropdownAdapter extends ArrayAdapter<ContractBasic> {

        private int layoutResId;
        private List<ContractBasic> contracts;
        private Context context;

        public ContractDropdownAdapter(Context context, int resource, List<ContractBasic> contracts) {
            super(context, resource, contracts);
            this.context = context;
            this.layoutResId = resource;
            this.contracts = contracts;
        }

        /**
         * Cached in each row's tag so recycled rows skip findViewById.
         */
        class ViewHolder {
            TextView textView;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            ViewHolder holder;
            View view;
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(layoutResId, parent, false);
                holder.textView = view.findViewById(R.id.tv_text);
                view.setTag(holder);
            } else {
                view = convertView;
            }

            // The holder is read back from the tag in both branches; a row whose ContractBasic has
            // no contract keeps whatever text its recycled view had.
            holder = (ViewHolder)view.getTag();
            if (getItem(position).getContract() != null) {
                holder.textView.setText(getItem(position).getContract().getLocalizedName(context));
            }

            return view;
        }
    }

    //模板方法：初始化视图
    @Override
    public void initView() {
        super.initView();

        //合约选择箭头旋转动画
        arrowAnimation = AnimationUtils.loadAnimation(this, R.anim.array_rotate);
        // Linear interpolation gives the arrow a constant rotation speed.
        arrowAnimation.setInterpolator(new LinearInterpolator());

        //返回按钮
        backButton = this.findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //合约类型
        contractTypeView = this.findViewById(R.id.tv_contract_type);
        contractTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showContractDropdown();
            }
        });
        arrowView = this.findViewById(R.id.iv_sel_contract_type);
        arrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showContractDropdown();
            }
        });
        // Header label is set only when the id resolves to a contract.
        Contract contract = SwapLogicGlobal.findContract(contractId);
        if (contract != null) {
            contractTypeView.setText(contract.getLocalizedName(this));
        }

        viewPager = this.findViewById(R.id.vp_list);

        //当前委托
        if (openOrdersFragment == null) {
            // Fragments take the contractId current at creation; later changes reach them only
            // through refreshFragments.
            openOrdersFragment = new ContractOpenOrdersFragment();
            openOrdersFragment.setViewMode(0);
            openOrdersFragment.setContractId(contractId);
        }
        //历史委托
        if (entrustHistoryFragment == null) {
            entrustHistoryFragment = new ContractEntrustHistoryFragment();
            entrustHistoryFragment.setMode(0);
            entrustHistoryFragment.setContractId(contractId);
        }

        //当前计划委托
        if (openPlanFragment == null) {
            openPlanFragment = new ContractPlanOrderFragment();
            openPlanFragment.setOrderType(0);
            openPlanFragment.setSelectedTab(0);
            openPlanFragment.setContractId(contractId);
        }

        //历史计划委托
        if (planHistoryFragment == null) {
            planHistoryFragment = new ContractPlanOrderFragment();
            planHistoryFragment.setOrderType(0);
            planHistoryFragment.setSelectedTab(1);
            planHistoryFragment.setContractId(contractId);
        }

        //交易记录
        if (tradeRecordFragment == null) {
            tradeRecordFragment = new ContractTradeRecordFragment();
            // The trade-record and holdings fragments receive the contract id through setPageNum,
            // both here and in refreshFragments.
            tradeRecordFragment.setPageNum(contractId);
        }

        //持仓记录
        if (holdHistoryFragment == null) {
            holdHistoryFragment = new HoldContractHistoryFragment();
            holdHistoryFragment.setPageNum(contractId);
        }

        fragmentManager = getSupportFragmentManager();
        tabLayout = this.findViewById(R.id.tab_layout);
        //创建自定义的适配器
        String[] titles = new String[] {
                getString(R.string.str_open_orders),
                getString(R.string.str_order_history),
                getString(R.string.str_open_plan),
                getString(R.string.str_plan_history),
                getString(R.string.str_record),
                getString(R.string.str_holdings_history)
        };

        // The order of this list sets tab positions and must match the titles array.
        fragments = new ArrayList<>();
        fragments.add(openOrdersFragment);
        fragments.add(entrustHistoryFragment);
        fragments.add(openPlanFragment);
        fragments.add(planHistoryFragment);
        fragments.add(tradeRecordFragment);
        fragments.add(holdHistoryFragment);

        BaseFragmentPagerAdapter adapter =
                new BaseFragmentPagerAdapter(
                        fragmentManager, fragments, titles);

        viewPager.setAdapter(adapter);
        // A limit of 6 keeps all six pages alive after creation, so switching tabs does not
        // recreate them.
        viewPager.setOffscreenPageLimit(6);
        tabLayout.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
    }

    /**
     * Applies the current contractId to the header and to each fragment. The first four are told
     * through switchContract or reloadForContract with false as the second argument. The last two
     * only receive the id through setPageNum.
     */
    private void refreshFragments() {
        Contract contract = SwapLogicGlobal.findContract(contractId);
        if (contract != null) {
            contractTypeView.setText(contract.getLocalizedName(ContractOrderActivity.this));
        }
        if (openOrdersFragment != null) {
            openOrdersFragment.switchContract(contractId, false);
        }
        if (entrustHistoryFragment != null) {
            entrustHistoryFragment.reloadForContract(contractId, false);
        }
        if (openPlanFragment != null) {
            openPlanFragment.reloadForContract(contractId, false);
        }
        if (planHistoryFragment != null) {
            planHistoryFragment.reloadForContract(contractId, false);
        }
        if (tradeRecordFragment != null) {
            tradeRecordFragment.setPageNum(contractId);
        }
        if (holdHistoryFragment != null) {
            holdHistoryFragment.setPageNum(contractId);
        }
    }
}
