/*
 * Builds and shows three dropdown popups for an order screen: a quantity list, an order-type list
 * and a price-type list. A tap on a row becomes a call on every registered IBuySellListener. A
 * single lazily created instance holds the listener list, the item lists, the adapters and popups,
 * and one arrow animation that the quantity and price dropdowns share. Each show method refills
 * its items, dismisses any popup of the same kind still open, inflates view_dropdown, sizes the
 * popup from the item count and shows it. A row click dispatches through dispatchEvent and then
 * dismisses the popup.
 */
package com.seldenix.common.uilogic;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.seldenix.common.R;
import com.seldenix.common.utils.UtilSystem;

import java.util.ArrayList;
import java.util.List;

public class LogicBuySell {

    /**
     * Private event codes that dispatchEvent maps to the three listener callbacks; any other value
     * reaches no callback.
     */
    private static int EVENT_ENTRUST_TYPE  = 20001; //委托类型
    private static int EVENT_AMOUNT_SELECTED = 20002; //数量
    private static int EVENT_PRICE_TYPE = 20003; //价格类型
    public static int maxRows = 4;
    public static int pendingSelection = 0;

    public static int MODE_FIRST = 1;
    public static int MODE_SECOND = 2;


    /**
     * Codes handed to onEntrustTypeSelected by the type dropdown, which picks them by the row's
     * text rather than by its position.
     */
    public static int ENTRUST_LIMIT = 0;
    public static int ENTRUST_MARKET = 1;
    public static int ENTRUST_PLAN = 2;
    public static int ENTRUST_STOP = 3;


    private static LogicBuySell    instance;

    /**
     * Registered listeners in the order they were added; addListener keeps out entries equal to
     * one already present.
     */
    private List<IBuySellListener> listeners = new ArrayList<>();

    /**
     * Rows of the quantity dropdown, rebuilt in place on every showAmountDropdown call;
     * amountAdapter was built over this same list object, so refilling it needs no new adapter.
     */
    private List<String>           amountItems = new ArrayList<>();
    private PopupWindow            amountPopup;
    private ListView               amountListView;
    private AmountAdapter          amountAdapter;
    private View                   amountContentView;

    private List<String>           typeItems = new ArrayList<>();;
    private PopupWindow            typePopup;
    private ListView               typeListView;
    private TypeAdapter            typeAdapter;

    private List<String>           priceItems = new ArrayList<>();;
    private PopupWindow            pricePopup;
    private ListView               priceListView;
    private View                   priceContentView;
    private PriceAdapter           priceAdapter;

    /**
     * Shared by the quantity and price dropdowns: fill-after is switched on when a popup opens so
     * the arrow keeps the animation's end state, and switched off on dismiss so after the replay
     * the arrow drops back to its resting look.
     */
    private Animation arrowAnimation;

    /**
     * Lazily creates the single instance; the constructor reads SwapLogicGlobal.appContext, so
     * that must be set before the first call.
     */
    public static LogicBuySell getInstance() {
        if (instance == null) {
            instance = new LogicBuySell();
        }

        return instance;
    }

    /**
     * Loads the arrow animation once and gives it a linear interpolator so it runs at a steady
     * rate.
     */
    private LogicBuySell() {
        arrowAnimation = AnimationUtils.loadAnimation(SwapLogicGlobal.appContext, R.anim.array_rotate);
        arrowAnimation.setInterpolator(new LinearInterpolator());
    }

    public interface IBuySellListener {
        void onEntrustTypeSelected(int entrustType);
        void onAmountSelected(int amount);
        void onPriceTypeSelected(int priceType);
        void onSelectionChanged(int mode, String label);
    }

    /**
     * Skips null and any listener already present by equals: the loop breaks on a match and leaves
     * i below size, and only when it ran to the end (i == size) is the listener appended.
     */
    public void addListener(IBuySellListener listener) {
        int i = 0;
        if (listener == null) {
            return;
        }

        for (i = 0 ; i < listeners.size() ; i++) {
            if (listener.equals(listeners.get(i))) {
                break;
            }
        }

        if (i >= listeners.size()) {
            listeners.add(listener);
        }
    }

    /**
     * Removes the first listener equal to the argument and stops; a null or unregistered listener
     * leaves the list unchanged.
     */
    public void removeListener(IBuySellListener listener) {
        if (listener == null) {
            return;
        }

        for (int i = 0 ; i < listeners.size() ; i++) {
            if (listener.equals(listeners.get(i))) {
                listeners.remove(listeners.get(i));
                break;
            }
        }
    }

    /**
     * Calls, on each non-null listener in order, the one callback that matches eventType, passing
     * eventParam; the continue skips the remaining type checks.
     */
    private void dispatchEvent(int eventType, int eventParam) {
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i) != null) {
                if (eventType == EVENT_ENTRUST_TYPE) {
                    listeners.get(i).onEntrustTypeSelected(eventParam);
                    continue;
                }

                if (eventType == EVENT_AMOUNT_SELECTED) {
                    listeners.get(i).onAmountSelected(eventParam);
                    continue;
                }

                if (eventType == EVENT_PRICE_TYPE) {
                    listeners.get(i).onPriceTypeSelected(eventParam);
                    continue;
                }
            }
        }
    }

    /**
     * Passes mode and label to onSelectionChanged on every non-null listener, in registration
     * order.
     */
    public void notifyListeners(int mode, String label) {
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i) != null) {
                listeners.get(i).onSelectionChanged(mode, label);
            }
        }
    }

    /**
     * Shows rows labelled 1 to amount above arrowParent and turns the arrow while the popup is
     * open; an amount of 0 or less gives an empty list, but the popup still opens at the height of
     * one row.
     */
    public void showAmountDropdown(final Context context, int amount, View arrowParent, final View arrow) {
        amountItems.clear();
        for (int i = 0; i < amount; i++) {
            amountItems.add(Integer.toString(i + 1));
        }

        // Closes a quantity popup still on screen before a new one replaces the field.
        if (amountPopup != null && amountPopup.isShowing()) {
            amountPopup.dismiss();
        }

        // Built only once, over amountItems and with the first call's context; later calls reuse
        // it and see the refilled list.
        if (amountAdapter == null) {
            amountAdapter = new AmountAdapter(context, R.layout.item_drop_text_small, amountItems);
        }

        int itemHeight = UtilSystem.dip2px(context, 30.0f);
        int margin = UtilSystem.dip2px(context, 5.0f);
        amountContentView = LayoutInflater.from(context).inflate(R.layout.view_dropdown, null);
        amountListView = (ListView)amountContentView.findViewById(R.id.lv_dropdown);
        amountListView.setAdapter(amountAdapter);

        amountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions start at 0 while labels start at 1, so tapping the third row
                // (label 3) dispatches 3.
                LogicBuySell.getInstance().dispatchEvent(EVENT_AMOUNT_SELECTED, position + 1);
                amountPopup.dismiss();
            }
        });

        // The height is one item per row plus a margin at top and bottom, capped at ten items and
        // raised to at least one item plus margins. For example, with itemHeight 90 and margin 15,
        // 12 rows give 1110, which is capped to 900, and 0 rows give 30, which is raised to 120.
        int contentHeight = amountItems.size() * itemHeight + margin * 2;
        if (contentHeight > 10 * itemHeight) {
            contentHeight = 10 * itemHeight;
        } else if (contentHeight < margin * 2 + itemHeight) {
            contentHeight = margin * 2 + itemHeight;
        }

        // The width matches arrowParent; the height is the clamped content height, and the
        // ListView scrolls when there are more rows than fit.
        amountPopup = new PopupWindow(amountContentView, arrowParent.getWidth(), contentHeight);
        // A background drawable together with outside-touch and focus lets a touch outside the
        // popup or the back key dismiss it.
        amountPopup.setOutsideTouchable(true);
        amountPopup.setBackgroundDrawable(new BitmapDrawable());
        amountPopup.setFocusable(true);
        // On any dismissal, including one made by the next show call, the arrow animation replays
        // with fill-after off.
        amountPopup.setOnDismissListener(new PopupWindow.OnDismissListener(){

            @Override
            public void onDismiss() {
                arrowAnimation.setFillAfter(false);
                arrow.startAnimation(arrowAnimation);
            }

        });

        // Fill-after keeps the arrow in the animation's end state while the popup is open.
        arrowAnimation.setFillAfter(true);
        arrow.startAnimation(arrowAnimation);

        // y is the parent's top minus the popup height, so the popup's bottom edge meets the
        // parent's top; with the parent at y 1500 and a height of 300, the popup is shown at 1200.
        int[] location = new int[2];
        arrowParent.getLocationOnScreen(location);
        amountPopup.showAtLocation(arrowParent, Gravity.TOP | Gravity.START,
                location[0], location[1] - contentHeight);
    }

    /**
     * Always lists limit orders, adds market and plan orders when their flags are set, and drops
     * the list below arrowParent; this dropdown starts no arrow animation and sets no dismiss
     * listener.
     */
    public void showTypeDropdown(final Context context, View arrowParent, boolean marketOrders, boolean planOrders) {
        typeItems.clear();

        typeItems.add(context.getString(R.string.str_limit_entrust));
        if (marketOrders) {
            typeItems.add(context.getString(R.string.str_market_entrust));
        }
        if (planOrders) {
            typeItems.add(context.getString(R.string.str_plan_entrust));
        }

        if (typePopup != null && typePopup.isShowing()) {
            typePopup.dismiss();
        }

        if (typeAdapter == null) {
            // Built only once, so its context and layout come from the first call.
            typeAdapter = new TypeAdapter(context, R.layout.item_drop_text, typeItems);
        }

        int itemHeight = UtilSystem.dip2px(context, 40.0f);
        int margin = UtilSystem.dip2px(context, 5.0f);
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_dropdown, null);
        ListView listView = (ListView)contentView.findViewById(R.id.lv_dropdown);
        listView.setAdapter(typeAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Matches the row's text, not its index, because positions shift with the flags:
                // with market off and plan on, row 1 is plan and sends ENTRUST_PLAN (2), not 1.
                if (typeItems.get(position).equals(context.getString(R.string.str_limit_entrust))) {
                    LogicBuySell.getInstance().dispatchEvent(EVENT_ENTRUST_TYPE, ENTRUST_LIMIT);
                } else if (typeItems.get(position).equals(context.getString(R.string.str_market_entrust))) {
                    LogicBuySell.getInstance().dispatchEvent(EVENT_ENTRUST_TYPE, ENTRUST_MARKET);
                } else if (typeItems.get(position).equals(context.getString(R.string.str_plan_entrust))) {
                    LogicBuySell.getInstance().dispatchEvent(EVENT_ENTRUST_TYPE, ENTRUST_PLAN);
                }
                typePopup.dismiss();
            }
        });

        int contentHeight = typeItems.size() * itemHeight + margin * 2;
        if (contentHeight > 10 * itemHeight) {
            contentHeight = 10 * itemHeight;
        } else if (contentHeight < margin * 2 + itemHeight) {
            contentHeight = margin * 2 + itemHeight;
        }
        // Twice the parent's width, shown 5 px below the parent by showAsDropDown.
        typePopup = new PopupWindow(contentView, arrowParent.getWidth() * 2, contentHeight);
        typePopup.setOutsideTouchable(true);
        typePopup.setBackgroundDrawable(new BitmapDrawable());
        typePopup.setFocusable(true);

        int[] location = new int[2];
        arrowParent.getLocationOnScreen(location);
        typePopup.showAsDropDown(arrowParent, 0, 5);
    }

    /**
     * Shows default, ask and bid rows above arrowParent and dispatches the tapped row's index as
     * the price type: 0, 1 or 2, in that order.
     */
    public void showPriceDropdown(Context context, View arrowParent, final View arrow) {
        // Filled only once, so the row texts keep the language of the context first passed in.
        if (priceItems.size() == 0) {
            priceItems.add(context.getString(R.string.str_default));
            priceItems.add(context.getString(R.string.str_ask));
            priceItems.add(context.getString(R.string.str_bid));
        }

        if (pricePopup != null && pricePopup.isShowing()) {
            pricePopup.dismiss();
        }

        // Unlike the other two adapters, this one is rebuilt on every call, over the same
        // priceItems.
        priceAdapter = new PriceAdapter(context, R.layout.item_drop_text_small, priceItems);

        int itemHeight = UtilSystem.dip2px(context, 30.0f);
        int margin = UtilSystem.dip2px(context, 5.0f);
        priceContentView = LayoutInflater.from(context).inflate(R.layout.view_dropdown, null);
        priceListView = (ListView)priceContentView.findViewById(R.id.lv_dropdown);
        priceListView.setAdapter(priceAdapter);

        priceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogicBuySell.getInstance().dispatchEvent(EVENT_PRICE_TYPE, position);
                pricePopup.dismiss();
            }
        });

        // Same clamping as in showAmountDropdown.
        int contentHeight = priceItems.size() * itemHeight + margin * 2;
        if (contentHeight > 10 * itemHeight) {
            contentHeight = 10 * itemHeight;
        } else if (contentHeight < margin * 2 + itemHeight) {
            contentHeight = margin * 2 + itemHeight;
        }

        pricePopup = new PopupWindow(priceContentView, arrowParent.getWidth(), contentHeight);
        pricePopup.setOutsideTouchable(true);
        pricePopup.setBackgroundDrawable(new BitmapDrawable());
        pricePopup.setFocusable(true);
        pricePopup.setOnDismissListener(new PopupWindow.OnDismissListener(){

            @Override
            public void onDismiss() {
                arrowAnimation.setFillAfter(false);
                arrow.startAnimation(arrowAnimation);
            }

        });

        arrowAnimation.setFillAfter(true);
        arrow.startAnimation(arrowAnimation);

        int[] location = new int[2];
        arrowParent.getLocationOnScreen(location);
        pricePopup.showAtLocation(arrowParent, Gravity.TOP | Gravity.START,
                location[0], location[1] - contentHeight);
    }

    /**
     * Row adapter for the price dropdown: it inflates layoutResId only when no view is recycled,
     * caches that view's tv_text TextView in a ViewHolder stored as the tag, and sets the item's
     * text.
     */
    class PriceAdapter extends ArrayAdapter<String> {
        private Context context;
        private int layoutResId;
        private List<String> items;

        public PriceAdapter(Context context, int resourceId, List<String> items) {
            super(context, resourceId, items);

            this.context = context;
            this.layoutResId = resourceId;
            this.items = items;
        }

        @Override
        public @NonNull View getView(int position, View view, @NonNull ViewGroup parent) {
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(layoutResId, parent, false);
                holder.label = (TextView)view.findViewById(R.id.tv_text);
                view.setTag(holder);
            }

            // Read back from the tag on every call, so recycled rows skip findViewById.
            holder = (ViewHolder)view.getTag();
            holder.label.setText(getItem(position));

            return view;
        }

        class ViewHolder {
            TextView label;
        }
    }

    /**
     * Row adapter for the quantity dropdown; it works like PriceAdapter but appends the str_mals
     * string to each number.
     */
    class AmountAdapter extends ArrayAdapter<String> {
        private Context context;
        private int layoutResId;
        private List<String> items;

        public AmountAdapter(Context context, int resourceId, List<String> items) {
            super(context, resourceId, items);

            this.context = context;
            this.layoutResId = resourceId;
            this.items = items;
        }

        @Override
        public @NonNull View getView(int position, View view, @NonNull ViewGroup parent) {
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(layoutResId, parent, false);
                holder.label = (TextView)view.findViewById(R.id.tv_text);
                view.setTag(holder);
            }

            holder = (ViewHolder)view.getTag();
            // For example, item "3" shows as "3" followed by the str_mals text.
            holder.label.setText(getItem(position) + context.getString(R.string.str_mals));

            return view;
        }

        class ViewHolder {
            TextView label;
        }
    }

    /**
     * Row adapter for the order-type dropdown, showing each item's text unchanged.
     */
    class TypeAdapter extends ArrayAdapter<String> {
        private Context context;
        private int layoutResId;
        private List<String> items;

        public TypeAdapter(Context context, int resourceId, List<String> items) {
            super(context, resourceId, items);

            this.context = context;
            this.layoutResId = resourceId;
            this.items = items;
        }

        @Override
        public @NonNull View getView(int position, View view, @NonNull ViewGroup parent) {
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(layoutResId, parent, false);
                holder.label = (TextView)view.findViewById(R.id.tv_text);
                view.setTag(holder);
            }

            holder = (ViewHolder)view.getTag();
            holder.label.setText(getItem(position));

            return view;
        }

        class ViewHolder {
            TextView label;
        }
    }
}
