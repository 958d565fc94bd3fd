/*
 * Keeps the user's collected items in one in-memory list, stored as JSON under the preference key
 * "Collects" and read back by init. addCollect and removeCollect edit the list, rewrite the whole
 * stored JSON and tell listeners when it turns from empty to non-empty or ends up empty. init must
 * run first, since both loading and saving get their PreferenceManager from the stored context.
 */
package com.seldenix.common.uilogic;

import android.content.Context;

import com.seldenix.common.model.Collect;
import com.seldenix.common.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogicCollects {

    private static LogicCollects    instance;

    /**
     * Listeners told through onEmptyChanged; kept free of entries equal to one already present.
     */
    private List<ICollectsListener> listeners = new ArrayList<>();

    private List<Collect>           collects = new ArrayList<>();;

    private Context                 context;

    public static LogicCollects getInstance() {
        if (instance == null) {
            instance = new LogicCollects();
        }

        return instance;
    }

    public interface ICollectsListener {
        void onEmptyChanged(boolean empty);
    }

    /**
     * Stores the context for later saves, then appends the stored items to the list.
     */
    public void init(Context context) {
        this.context = context;

        loadCollects();
    }

    public void addListener(ICollectsListener listener) {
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

    public void removeListener(ICollectsListener listener) {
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

    public void notifyEmptyChanged(boolean empty) {
        for (int i = 0; i< listeners.size(); i++) {
            if (listeners.get(i) != null) {
                listeners.get(i).onEmptyChanged(empty);
            }
        }
    }

    /**
     * Expects an object of the form {"collects":[...]} with one JSON object per Collect. When
     * nothing valid is stored, the JSONException is caught and the list keeps what it had. An
     * element that isn't an object throws partway through, and the items read before it are kept.
     */
    private void loadCollects() {
        PreferenceManager pref = PreferenceManager.getInstance(context);
        String collectsStr = pref.getString("Collects", "");

        try {
            JSONObject collectsJson = new JSONObject(collectsStr);
            if (collects == null) {
                collects = new ArrayList<>();
            }

            JSONArray collectsArray = collectsJson.optJSONArray("collects");
            if (collectsArray != null) {
                for (int i = 0; i < collectsArray.length(); i++) {
                    JSONObject json = collectsArray.getJSONObject(i);
                    if (json != null) {
                        Collect collect = new Collect();
                        collect.fromJson(json);
                        collects.add(collect);
                    }
                }
            }
        } catch (JSONException e) {
            // missing or unreadable stored data is ignored
        }
    }

    /**
     * Writes the full list as {"collects":[...]}, replacing what was stored; if a put throws, the
     * object is saved without the array.
     */
    private void saveCollects() {
        PreferenceManager pref = PreferenceManager.getInstance(context);
        JSONObject json = new JSONObject();

        try {
            JSONArray jsonArray = new JSONArray();

            for (int i = 0; i < collects.size(); i++) {
                JSONObject collectJson = collects.get(i).toJson();
                jsonArray.put(collectJson);
            }

            json.put("collects", jsonArray);
        } catch (JSONException e) {

        }

        pref.putString("Collects", json.toString());
    }

    /**
     * True when any name lacks a slash, e.g. "AB" rather than "A/B"; an empty list gives false.
     */
    public boolean hasUnpairedCollect() {
        for (int i = 0; i < collects.size(); i++) {
            if (!collects.get(i).getName().contains("/")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the live list, so edits made through it are stored only by the next add or remove
     * that saves.
     */
    public List<Collect> getCollects() {
        return collects;
    }

    /**
     * Removes the first item named pair and saves; onEmptyChanged(true) fires whenever the list
     * ends up empty, even if no item matched.
     */
    public void removeCollect(String pair) {
        for (int i = 0; i < collects.size(); i++) {
            if (collects.get(i).getName().equals(pair)) {
                collects.remove(i);
                saveCollects();
                break;
            }
        }

        if (collects.size() <= 0) {
            notifyEmptyChanged(true);
        }
    }

    /**
     * Returns the first item named pair, or null.
     */
    public Collect getCollect(String pair) {
        for (int i = 0; i < collects.size(); i++) {
            if (collects.get(i).getName().equals(pair)) {
                return collects.get(i);
            }
        }

        return null;
    }

    /**
     * Ignores an item whose name is already present; otherwise appends and saves, and notifies
     * false only when this add turns an empty list non-empty.
     */
    public void addCollect(Collect collect) {
        boolean noCollects = collects.size() == 0;

        for (int i = 0; i < collects.size(); i++) {
            if (collects.get(i).getName().equals(collect.getName())) {
                return;
            }
        }

        collects.add(collect);
        saveCollects();

        if (noCollects && collects.size() > 0) {
            notifyEmptyChanged(false);
        }
    }
}
