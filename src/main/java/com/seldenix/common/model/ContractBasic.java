/*
 * Bundles a contract specification, its risk limit and its fee config, and reads or writes them as
 * the nested "contract", "risk_limit" and "fee_config" objects of one JSON object.
 */
package com.seldenix.common.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ContractBasic extends JsonData {
    private Contract contract;
    private ContractRiskLimit riskLimit;
    private ContractFeeConfig feeConfig;

    public ContractBasic() {
        // All three parts are created up front so the getters and toJson work before fromJson
        // runs.
        this.contract = new Contract();
        this.riskLimit = new ContractRiskLimit();
        this.feeConfig = new ContractFeeConfig();
    }

    public Contract getContract() {
        return contract;
    }

    public ContractFeeConfig getFeeConfig() {
        return feeConfig;
    }

    public ContractRiskLimit getRiskLimit() {
        return riskLimit;
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        // Recreates any part that a setter left null, then fills each part from its nested object;
        // a missing nested object keeps that part's existing values instead of resetting them.
        if (null == jsonObject) {
            return;
        }

        if (null == this.contract) {
            this.contract = new Contract();
        }

        JSONObject jsonObj = jsonObject.optJSONObject("contract");
        if (null != jsonObj) {
            this.contract.fromJson(jsonObj);
        }


        if (null == this.riskLimit) {
            this.riskLimit = new ContractRiskLimit();
        }

        jsonObj = jsonObject.optJSONObject("risk_limit");
        if (null != jsonObj) {
            this.riskLimit.fromJson(jsonObj);
        }


        if (null == this.feeConfig) {
            this.feeConfig = new ContractFeeConfig();
        }

        jsonObj = jsonObject.optJSONObject("fee_config");
        if (null != jsonObj) {
            this.feeConfig.fromJson(jsonObj);
        }
    }

    @Override
    public JSONObject toJson() {
        // Calls toJson on each part, so all three must be non-null; a null passed to a setter has
        // to be replaced, for example by fromJson, before this runs.
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("contract", this.contract.toJson());
            jsonObj.put("risk_limit", this.riskLimit.toJson());
            jsonObj.put("fee_config", this.feeConfig.toJson());
        } catch (JSONException ignored) {
        }

        return jsonObj;
    }

    @Override
    public String toString() {
        JSONObject jsonObj = this.toJson();
        String jsonStr = null==jsonObj ? "" : jsonObj.toString();
        return jsonStr;
    }

    public void setContract(Contract contract) {
        this.contract = contract;
    }

    public void setRiskLimit(ContractRiskLimit riskLimit) {
        this.riskLimit = riskLimit;
    }

    public void setFeeConfig(ContractFeeConfig feeConfig) {
        this.feeConfig = feeConfig;
    }
}
