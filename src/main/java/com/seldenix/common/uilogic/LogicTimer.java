/*
 * Keeps one shared progress counter and pushes it to registered listeners. start schedules a Timer
 * whose background thread posts a UI-thread step on the given activity. That step advances the
 * counter and notifies every listener. stop cancels the current Timer. The listener list keeps out
 * null and duplicates in the same way as the other listener registries.
 */
package com.seldenix.common.uilogic;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LogicTimer {

    private static LogicTimer instance = null;

    public interface ITimerListener{
        void onProgress(int value);
    }

    private Timer timer;
    private int progress = 0;
    /**
     * The period in seconds, multiplied by 1000 for schedule. The first tick comes after a fixed
     * 5000 ms delay instead.
     */
    private int intervalSeconds = 5;
    private List<ITimerListener> listeners = new ArrayList<>();

    private LogicTimer(){
    }

    public static LogicTimer getInstance(){
        if(instance == null){
            instance = new LogicTimer();
        }
        return instance;
    }

    public void start(Activity activity){
        timer = new Timer();
        final Activity fa = activity;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer thread. Posting to the activity's UI thread
                // keeps the progress update and the listener callbacks on the main thread.
                fa.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress += 1;
                        // The counter wraps before it is published. From 99 it becomes 100, then
                        // resets to 0, so listeners see 1 through 99 and then 0.
                        if(progress >= 100) progress = 0;
                        notifyListeners(progress);
                    }
                });
            }
        }, 5000, intervalSeconds * 1000);
    }

    public void stop(){
        if(timer != null){
            // cancel stops future ticks. A Runnable already posted to the UI thread can still run
            // once.
            timer.cancel();
            timer = null;
        }
    }

    public void removeListener(ITimerListener listener){
        if( listener == null)
            return;
        for(int i = 0; i < listeners.size(); i++){
            if(listener.equals(listeners.get(i))){
                // Only the first entry equal to the argument is removed.
                listeners.remove(listeners.get(i));
                break;
            }
        }
    }

    public void addListener(ITimerListener listener){
        if(listener == null)
            return;
        int i = 0;
        for(; i < listeners.size(); i++){
            if(listener.equals(listeners.get(i))){
                break;
            }
        }
        // The listener is added only when the loop found no equal entry.
        if( i >= listeners.size()){
            listeners.add(listener);
        }
    }

    /**
     * Public, so callers can push any value. It does not change the stored counter.
     */
    public void notifyListeners(int progress){
        for(int i = 0; i < listeners.size(); i++){
            if(listeners.get(i) != null){
                listeners.get(i).onProgress(progress);
            }
        }
    }
}
