/*
 * Holds one risk-limit tier for a contract: a base holding amount, the step between tiers, and the
 * maintenance and initial margin rates for that tier. fromJson and toJson use the same five keys,
 * so a round trip keeps every field.
 */
package com.seldenix.common.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ContractRiskLimit extends JsonData {
    private int contractId;
    /**
     * All amounts and rates stay as the strings the JSON carries, so their precision is whatever
     * the JSON held.
     */
    private String baseLimit; // 基础持仓金额
    private String step; // 分层档位间隔
    private String maintenanceMargin; // 该档位维持保证金率
    private String initialMargin; // 该档位起始保证金率

    public String getBaseLimit() {
        return baseLimit;
    }

    public String getInitialMargin() {
        return initialMargin;
    }

    public String getMaintenanceMargin() {
        return maintenanceMargin;
    }

    public String getStep() {
        return step;
    }

    @Override
    public void fromJson(JSONObject obj) {
        // A null object changes nothing; otherwise absent keys reset the fields to 0 or an empty
        // string.
        if (null == obj)
            return;

        contractId = obj.optInt("contract_id");
        baseLimit = obj.optString("base_limit");
        step = obj.optString("step");
        maintenanceMargin = obj.optString("maintenance_margin");
        initialMargin = obj.optString("initial_margin");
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

        // put drops a key whose string value is null, so a tier that was never parsed or set
        // writes only contract_id, as 0.
        try{
            obj.put("contract_id", contractId);
            obj.put("base_limit", baseLimit);
            obj.put("step", step);
            obj.put("maintenance_margin", maintenanceMargin);
            obj.put("initial_margin", initialMargin);
        }catch (JSONException e) {
        }

        return obj;
    }

    @Override
    public String toString() {
        JSONObject obj = toJson();
        return (null == obj) ? "" : obj.toString();
    }

    public void setBaseLimit(String baseLimit) {
        this.baseLimit = baseLimit;
    }

    public void setInitialMargin(String initialMargin) {
        this.initialMargin = initialMargin;
    }

    public void setMaintenanceMargin(String maintenanceMargin) {
        this.maintenanceMargin = maintenanceMargin;
    }

    public void setStep(String step) {
        this.step = step;
    }

}
