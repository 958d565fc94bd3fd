/*
 * Keeps one shared list of order listeners. getInstance lazily creates the single instance.
 * addListener and removeListener keep the list free of null and of entries equal to each other.
 * notifyListeners passes an order to every listener through the callback chosen by the event code.
 * Nothing here is synchronized.
 */
package com.seldenix.common.uilogic;

import com.seldenix.common.model.Order;

import java.util.ArrayList;
import java.util.List;

public class LogicOrder {

    private static LogicOrder instance = null;

    private List<IOrderListener> listeners = new ArrayList<>();

    /**
     * notifyListeners compares against these codes by value. Any other code triggers no callback.
     */
    public static int EVENT_ORDER_UPDATE = 10001;
    public static int EVENT_ORDER_COMPLETE = 10002;

    public interface IOrderListener{
        void onOrderUpdate(Order order);
        void onOrderComplete(Order order);
    }

    private LogicOrder(){
    }

    public static LogicOrder getInstance(){
        // Lazy creation without locking.
        if(instance == null){
            instance = new LogicOrder();
        }
        return instance;
    }

    public void removeListener(IOrderListener listener){
        if( listener == null)
            return;
        for(int i = 0; i < listeners.size(); i++){
            if(listener.equals(listeners.get(i))){
                // Removes the first entry equal to the argument and stops there.
                listeners.remove(listeners.get(i));
                break;
            }
        }
    }

    public void addListener(IOrderListener listener){
        if(listener == null)
            return;
        int i = 0;
        // When no equal entry exists, the loop ends with i equal to the size. For example, with 2
        // listeners and no match, i is 2, so the listener is appended.
        for(; i < listeners.size(); i++){
            if(listener.equals(listeners.get(i))){
                break;
            }
        }
        if( i >= listeners.size()){
            listeners.add(listener);
        }
    }

    public void notifyListeners(int eventType, Order activeOrder){
        for(int i = 0; i < listeners.size(); i++){
            // Entries skip null; any event code other than the two constants does nothing.
            if(listeners.get(i) != null){
                if(eventType == EVENT_ORDER_COMPLETE){
                    listeners.get(i).onOrderComplete(activeOrder);
                }else if(eventType == EVENT_ORDER_UPDATE){
                    listeners.get(i).onOrderUpdate(activeOrder);
                }
            }
        }
    }
}
