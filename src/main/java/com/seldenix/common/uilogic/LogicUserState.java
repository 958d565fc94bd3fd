/*
 * Keeps one shared list of listeners for login, trading and account changes, with a lazily created
 * single instance. addListener rejects null and equal duplicates. Three dispatch methods select
 * callbacks differently. notifyStateChanged calls onStateChanged on every listener.
 * dispatchStateEvent maps an event code to the login or trade callback. dispatchAccountEvent
 * delivers a ContractAccount only for the account code. Nothing is synchronized.
 */
package com.seldenix.common.uilogic;

import com.seldenix.common.model.ContractAccount;

import java.util.ArrayList;
import java.util.List;

public class LogicUserState {

    private static LogicUserState instance = null;

    private List<IUserStateListener> listeners = new ArrayList<>();

    /**
     * The dispatch methods compare against these codes by value.
     */
    public static int EVENT_LOGIN_STATE = 30001;
    public static int EVENT_LOGIN_CHANGED = 30002;
    public static int EVENT_TRADE_CHANGED = 30003;
    public static int EVENT_ACCOUNT_CHANGED = 30004;

    public interface IUserStateListener{
        void onStateChanged(boolean login);
        void onLoginChanged(boolean login);
        void onTradeChanged(boolean login);
        void onAccountChanged(ContractAccount contractAccount);
    }

    private LogicUserState(){
    }

    public static LogicUserState getInstance(){
        // Lazy creation without locking.
        if(instance == null){
            instance = new LogicUserState();
        }
        return instance;
    }

    public void removeListener(IUserStateListener listener){
        if( listener == null)
            return;
        for(int i = 0; i < listeners.size(); i++){
            if(listener.equals(listeners.get(i))){
                listeners.remove(listeners.get(i));
                // Only the first entry equal to the argument is removed.
                break;
            }
        }
    }

    public void addListener(IUserStateListener listener){
        if(listener == null)
            return;
        int i = 0;
        // The loop leaves i equal to the size only when no equal listener exists. Only then is the
        // listener appended.
        for(; i < listeners.size(); i++){
            if(listener.equals(listeners.get(i))){
                break;
            }
        }
        if( i >= listeners.size()){
            listeners.add(listener);
        }
    }

    /**
     * The id argument is not read. Every listener receives the flag. addListener keeps null out,
     * so entries are not null-checked here.
     */
    public void notifyStateChanged(int id, boolean login){
        for(int i = 0; i < listeners.size(); i++){
            listeners.get(i).onStateChanged(login);
        }
    }

    public void dispatchStateEvent(int eventType, boolean login){
        for(int i = 0; i < listeners.size(); i++){
            if(listeners.get(i) != null){
                // EVENT_LOGIN_STATE goes to onLoginChanged and EVENT_TRADE_CHANGED goes to
                // onTradeChanged. Any other code reaches no callback.
                if(eventType == EVENT_LOGIN_STATE){
                    listeners.get(i).onLoginChanged(login);
                }else if(eventType == EVENT_TRADE_CHANGED){
                    listeners.get(i).onTradeChanged(login);
                }
            }
        }
    }

    public void dispatchAccountEvent(int eventType, ContractAccount contractAccount){
        for(int i = 0; i < listeners.size(); i++){
            if(listeners.get(i) != null){
                // Other event codes are ignored, so the account reaches listeners only with
                // EVENT_ACCOUNT_CHANGED.
                if(eventType == EVENT_ACCOUNT_CHANGED){
                    listeners.get(i).onAccountChanged(contractAccount);
                }
            }
        }
    }
}
