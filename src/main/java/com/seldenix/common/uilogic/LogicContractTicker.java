/*
 * Passes each contract ticker update on to registered listeners through one lazily created
 * instance. The producer calls notifyTickerUpdate, and the onTickerUpdated of every non-null
 * listener gets the same ticker object, in registration order.
 */
package com.seldenix.common.uilogic;

import com.seldenix.common.model.ContractTicker;

import java.util.ArrayList;
import java.util.List;

public class LogicContractTicker {
    private static LogicContractTicker      instance;

    private List<IContractTickerListener>   listeners = new ArrayList<>();

    public static LogicContractTicker getInstance() {
        if (instance == null) {
            instance = new LogicContractTicker();
        }

        return instance;
    }

    private LogicContractTicker() {


    }

    public interface IContractTickerListener {
        void onTickerUpdated(ContractTicker ticker);
    }

    /**
     * Adds a listener unless it is null or already registered by equals.
     */
    public void addListener(IContractTickerListener listener) {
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
     * Removes the first equal listener; null or an unknown listener changes nothing.
     */
    public void removeListener(IContractTickerListener listener) {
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

    public void notifyTickerUpdate(ContractTicker ticker) {
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i) != null) {
                listeners.get(i).onTickerUpdated(ticker);
            }
        }
    }
}
