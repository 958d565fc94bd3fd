/*
 * Holds a list of Order entries plus a nonce and converts them to and from JSON under "nonce" and
 * "orders". fromJson appends each parsed object to the current list, while addOrder groups
 * incoming orders by stock code so that one entry per code collects the order ids. toJson writes
 * the nonce and each entry's own toJson back out.
 */
package com.seldenix.common.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Orders extends JsonData{
    private List<Order> orders;
    private long nonce;

    public List<Order> getOrders() {
        return orders;
    }

    @Override
    public void fromJson(JSONObject obj) {
        if(obj == null){
            return;
        }
        nonce = obj.optLong("nonce");
        // The list is created only when missing, so calling fromJson twice appends the second
        // batch after the first instead of replacing it; entries added here don't pass through
        // addOrder and get no merging or id collecting.
        if(orders == null){
            orders = new ArrayList<>();
        }
        JSONArray ordersA = obj.optJSONArray("orders");
        if(ordersA != null){
            // getJSONObject throws on an element that isn't an object; the catch then ends the
            // loop, keeping the entries already added.
            try {
                for (int i = 0; i < ordersA.length(); i++){
                    JSONObject o = ordersA.getJSONObject(i);
                    if(o != null){
                        Order or  = new Order();
                        or.fromJson(o);
                        orders.add(or);
                    }
                }
            } catch (JSONException e) {
            }
        }
    }

    public long getNonce() {
        return nonce;
    }

    public void setNonce(long nonce) {
        this.nonce = nonce;
    }

    @Override
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("nonce",nonce);
            JSONArray array = new JSONArray();
            // orders may be null here (new instance, fromJson(null) or setOrders(null)); it then
            // writes an empty array.
            for (int i = 0; orders != null && i < orders.size(); i++){
                array.put(orders.get(i).toJson());
            }
            obj.put("orders",array);
        } catch (JSONException e) {
        }
        return obj;
    }

    @Override
    public String toString() {
        JSONObject obj = toJson();
        if(obj == null){
            return "";
        }
        return obj.toString();
    }

    public void setOrders(List<Order> orders) {
        this.orders = orders;
    }

    // Orders with the same stock code are merged: only the order id is collected.
    public void addOrder(Order order){
        if(orders == null){
            orders = new ArrayList<>();
        }
        // TextUtils.equals treats two null codes as equal. Example: adding A (code X, id 1) to an
        // empty list stores A with ids [1]; then adding B (code X, id 2) puts 2 into A's ids and B
        // itself is not stored.
        for (int i = 0; i < orders.size(); i++){
            Order order1 = orders.get(i);
            if(order1 != null){
                if(TextUtils.equals(order1.getStockCode(), order.getStockCode())){
                    order1.getOrderIds().add(order.getOrder_id());
                    return;
                }
            }
        }
        order.getOrderIds().add(order.getOrder_id());
        orders.add(order);
    }
}
