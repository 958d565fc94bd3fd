/*
 * Groups the orders of one contract. fromJson builds a ContractOrder from each element of the
 * orders array, and toJson writes the contract id together with the order ids only.
 */
package com.seldenix.common.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContractOrders extends JsonData {
    private int contractId;
    private List<ContractOrder> orders = new ArrayList<>();

    public List<ContractOrder> getOrders() {
        return orders;
    }

    @Override
    public void fromJson(JSONObject obj) {
        if (null == obj)
            return;

        contractId = obj.optInt("contract_id");

        // Restores a list after setOrders(null). New orders are appended to whatever the list
        // already holds, so calling fromJson twice on one instance duplicates the orders.
        if (null == orders) {
            orders = new ArrayList<>();
        }

        // Create order
        JSONArray ordersArray = obj.optJSONArray("orders");

        if (null != ordersArray) {
            try {
                JSONObject orderObj;
                ContractOrder order;
                for (int i = 0; i < ordersArray.length(); ++i) {
                    // getJSONObject throws on an element that is not an object, and the catch
                    // below ends the loop there while keeping the orders parsed before it.
                    orderObj = ordersArray.getJSONObject(i);
                    if (null != orderObj) {
                        order = new ContractOrder();
                        order.fromJson(orderObj);
                        orders.add(order);
                    }
                }
            } catch (JSONException e) {
            }
        }
    }

    public int getContract_id() {
        return contractId;
    }

    public void setContract_id(int contract_id) {
        this.contractId = contract_id;
    }

    @Override
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();

        try {
            obj.put("contract_id", contractId);

            // Each order goes out as its id alone, in a plain number array, not as a full order
            // object.
            JSONArray array = new JSONArray();
            for (int i = 0; i < orders.size(); ++i) {
                array.put(orders.get(i).getOrder_id());
            }

            obj.put("orders", array);

        } catch (JSONException e) {
        }

        return obj;
    }

    @Override
    public String toString() {
        JSONObject obj = toJson();
        return (null == obj) ? "" : obj.toString();
    }

    public void setOrders(List<ContractOrder> orders) {
        this.orders = orders;
    }

}
