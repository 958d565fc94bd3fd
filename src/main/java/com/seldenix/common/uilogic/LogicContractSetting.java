/*
 * Holds five contract settings as static ints. Each is read from preferences on its first get and
 * then served from memory, and each setter updates memory and preferences together. The setters
 * notify no one; callers invoke notifySettingChanged or notifySettingEvent on the single instance
 * to reach listeners.
 */
package com.seldenix.common.uilogic;

import android.content.Context;

import com.seldenix.common.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class LogicContractSetting {
    private static LogicContractSetting     instance;

    private List<IContractSettingListener>  listeners = new ArrayList<>();

    /**
     * Cached values, valid only after the matching getter has loaded them or a setter has written
     * them.
     */
    private static int                      contractUnit = 0;
    private static int                      pnlCalculate = 0;
    private static int                      execution = 0;
    private static int                      triggerPriceType = 0;
    private static int                      strategyEffectiveTime = 0;

    // true while the value still has to be read from the preferences
    private static boolean                  contractUnitLoaded = true;
    private static boolean                  pnlCalculateLoaded = true;
    private static boolean                  executionLoaded = true;
    private static boolean                  triggerPriceTypeLoaded = true;
    private static boolean                  strategyEffectiveTimeLoaded = true;

    public static LogicContractSetting getInstance() {
        if (instance == null) {
            instance = new LogicContractSetting();
        }

        return instance;
    }

    private LogicContractSetting() {

    }

    public interface IContractSettingListener {
        void onSettingChanged();

        void onSettingEvent(int event, String desc);
    }

    /**
     * Reads "ContractUnit" (default 0) on the first call only; later calls return the cache, so
     * the context is used only that once.
     */
    public static int getContractUnit(Context context) {
        if (contractUnitLoaded) {
            contractUnit = PreferenceManager.getInstance(context).getInt("ContractUnit", 0);
            contractUnitLoaded = false;
        }

        return contractUnit;
    }

    public static int getPnlCalculate(Context context) {
        if (pnlCalculateLoaded) {
            pnlCalculate = PreferenceManager.getInstance(context).getInt("ContractPnlCalculate", 0);
            pnlCalculateLoaded = false;
        }

        return pnlCalculate;
    }

    public static int getExecution(Context context) {
        if (executionLoaded) {
            execution = PreferenceManager.getInstance(context).getInt("Execution", 0);
            executionLoaded = false;
        }

        return execution;
    }

    /**
     * Defaults to 1 when nothing is stored, unlike the first three settings, which default to 0.
     */
    public static int getStrategyEffectiveTime(Context context) {
        if (strategyEffectiveTimeLoaded) {
            strategyEffectiveTime = PreferenceManager.getInstance(context).getInt("StrategyEffectiveTime", 1);
            strategyEffectiveTimeLoaded = false;
        }

        return strategyEffectiveTime;
    }

    /**
     * Also defaults to 1 on the first read of "TriggerPriceType".
     */
    public static int getTriggerPriceType(Context context) {
        if (triggerPriceTypeLoaded) {
            triggerPriceType = PreferenceManager.getInstance(context).getInt("TriggerPriceType", 1);
            triggerPriceTypeLoaded = false;
        }

        return triggerPriceType;
    }

    /**
     * Updates the cache and the stored value but leaves the load flag as it is, so a first get
     * after a set still reads the key from preferences.
     */
    public static void setContractUnit(Context context, int value) {
        contractUnit = value;

        PreferenceManager.getInstance(context).putInt("ContractUnit", contractUnit);
    }

    public static void setPnlCalculate(Context context, int value) {
        pnlCalculate = value;

        PreferenceManager.getInstance(context).putInt("ContractPnlCalculate", pnlCalculate);
    }

    public static void setExecution(Context context, int value) {
        execution = value;

        PreferenceManager.getInstance(context).putInt("Execution", execution);
    }

    public static void setTriggerPriceType(Context context, int value) {
        triggerPriceType = value;

        PreferenceManager.getInstance(context).putInt("TriggerPriceType", triggerPriceType);
    }

    public static void setStrategyEffectiveTime(Context context, int value) {
        strategyEffectiveTime = value;

        PreferenceManager.getInstance(context).putInt("StrategyEffectiveTime", strategyEffectiveTime);
    }

    /**
     * Adds a listener unless it is null or already present by equals.
     */
    public void addListener(IContractSettingListener listener) {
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
    public void removeListener(IContractSettingListener listener) {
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
     * Tells each non-null listener that a setting changed, without saying which one.
     */
    public void notifySettingChanged() {
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i) != null) {
                listeners.get(i).onSettingChanged();
            }
        }
    }

    /**
     * Forwards event and desc unchanged to each non-null listener.
     */
    public void notifySettingEvent(int event, String desc) {
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i) != null) {
                listeners.get(i).onSettingEvent(event, desc);
            }
        }
    }
}
