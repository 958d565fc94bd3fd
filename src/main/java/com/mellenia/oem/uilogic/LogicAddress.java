/*
 * Keeps one shared registry of listeners that are told when a coin's withdraw address changes.
 * Components register with addListener, which ignores null and anything already present by equals.
 * notifyAddressChanged then calls each registered listener with the coin code and the new address.
 */
package com.mellenia.oem.uilogic;

import com.mellenia.oem.data.WithdrawAddress;

import java.util.ArrayList;
import java.util.List;

public class LogicAddress {

    public interface IAddressListener {
        public void onAddressChanged(String coin_code, WithdrawAddress withdrawAddress);
    }

    /**
     * Created on the first getInstance call.
     */
    private static LogicAddress instance;
    private List<IAddressListener> listeners = new ArrayList<>();

    private LogicAddress() {}

    public static LogicAddress getInstance() {
        if (instance == null) {
            instance = new LogicAddress();
        }
        return instance;
    }

    /**
     * Removes only the first equal entry; a listener that is not registered is ignored.
     */
    public void removeListener(IAddressListener listener) {

        if (listener == null) {
            return;
        }

        for(int i = 0; i < listeners.size(); i++) {
            if (listener.equals(listeners.get(i))) {
                listeners.remove(listeners.get(i));
                return;
            }
        }
    }

    public void addListener(IAddressListener listener) {
        if (listener == null) {
            return;
        }

        int i = 0;
        for(i = 0; i < listeners.size(); i++) {
            if (listener.equals(listeners.get(i))) {
                break;
            }
        }
        if (i >= listeners.size()) {
            listeners.add(listener);
        }
    }

    public void notifyAddressChanged(String coin_code, WithdrawAddress withdrawAddress) {

        // Iterating a copy lets a listener add or remove listeners inside its callback without
        // disturbing this loop; such changes take effect from the next notification.
        List<IAddressListener> snapshot = new ArrayList<>(listeners);
        for(int i = 0; i < snapshot.size(); i++) {
            if (snapshot.get(i) == null) {
                continue;
            }
            snapshot.get(i).onAddressChanged(coin_code, withdrawAddress);
        }
    }

}
