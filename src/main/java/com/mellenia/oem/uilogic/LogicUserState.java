/*
 * Singleton registry of listeners for user state: account updates, login changes and contract
 * account changes. Each notify method takes a code and calls only the matching callback:
 * userUpdateCode runs onUserUpdated, userAccountCode runs onUserAccountChanged and
 * contractAccountCode runs onContractAccountChanged; other codes are ignored.
 * notifyLoginStateChanged ignores its code and informs every listener.
 */
package com.mellenia.oem.uilogic;

import com.mellenia.oem.data.UserAccount;
import com.seldenix.common.model.ContractAccount;

import java.util.ArrayList;
import java.util.List;

public class LogicUserState {

    /**
     * Values compared against the code argument of the notify methods.
     */
    public static int userUpdateCode = 30001;
    public static int userLogoutCode = 30002;
    public static int userAccountCode = 30003;
    public static int contractAccountCode = 30004;

    public interface IUserStateListener {
        public void onUserAccountChanged(UserAccount userAccount);
        public void onContractAccountChanged(ContractAccount contractAccount);
        public void onLoginStateChanged(boolean isLogined);
        public void onUserUpdated(UserAccount t);
    }

    private static LogicUserState instance;
    private List<IUserStateListener> listeners = new ArrayList<>();


    private LogicUserState() {}

    /**
     * Created on the first call and shared afterwards, so all listeners live in one list.
     */
    public static LogicUserState getInstance() {
        if (instance == null) {
            instance = new LogicUserState();
        }
        return instance;
    }

    public void removeListener(IUserStateListener listener) {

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

    /**
     * Rejects null and duplicates by equals, so the list never holds null.
     */
    public void addListener(IUserStateListener listener) {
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

    public void notifyUserAccountChanged(int code, UserAccount account) {

        for(int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i) == null) {
                continue;
            }
            if (code == userUpdateCode) {
                listeners.get(i).onUserUpdated(account);
            }
            else if (code == userAccountCode) {
                listeners.get(i).onUserAccountChanged(account);
            }
        }
    }

    public void notifyLoginStateChanged(int code, boolean b) {

        for(int i = 0; i < listeners.size(); i++) {
            // Every listener receives b whatever code is passed; addListener never stores null, so
            // no null check is needed here.
            listeners.get(i).onLoginStateChanged(b);
        }

    }

    public void notifyContractAccountChanged(int code, ContractAccount account) {

        for(int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i) == null) {
                continue;
            }
            if (code == contractAccountCode) {
                listeners.get(i).onContractAccountChanged(account);
            }
        }
    }
}
