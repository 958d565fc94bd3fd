/*
 * Relays order events to registered listeners through a lazily created single instance. Whoever
 * changes or cancels an order calls notifyOrderEvent, and each listener gets the matching callback
 * with that order.
 */
package com.seldenix.common.uilogic;

import com.seldenix.common.model.ContractOrder;

import java.util.ArrayList;
import java.util.List;

public class LogicContractOrder {
    /**
     * Event codes for notifyOrderEvent; any other code reaches no callback.
     */
    public static int               EVENT_ORDER_CHANGED = 20001;
    public static int               EVENT_ORDER_CANCELLED = 20002;

    private static LogicContractOrder instance;

    private List<IContractOrderListener> listeners = new ArrayList<>();

    public static LogicContractOrder getInstance() {
        if (instance == null) {
            instance = new LogicContractOrder();
        }

        return instance;
    }

    private LogicContractOrder() {

    }

    public interface IContractOrderListener {
        void onOrderChanged(ContractOrder order);
        void onOrderCancelled(ContractOrder order);
    }

    /**
     * Adds a listener unless it is null or already present by equals; when the loop finds no match
     * it ends with i equal to size.
     */
    public void addListener(IContractOrderListener listener) {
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

    public void removeListener(IContractOrderListener listener) {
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
     * Calls onOrderCancelled or onOrderChanged on each non-null listener in order, depending on
     * event; the order is passed on as given.
     */
    public void notifyOrderEvent(int event, ContractOrder order) {
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i) != null) {
                if (event == EVENT_ORDER_CANCELLED) {
                    listeners.get(i).onOrderCancelled(order);
                } else if (event == EVENT_ORDER_CHANGED) {
                    listeners.get(i).onOrderChanged(order);
                }
            }
        }
    }
}
