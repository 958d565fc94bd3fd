/*
 * Holds one account's balance record for a coin, parsed from and written back to JSON with
 * snake_case keys, and derives two figures from live positions. getTotalPositionProfit and
 * getWithdrawableBalance both take the positions for coinCode from the BTContract singleton. For
 * each position with open type 2, they look up its contract and ticker in SwapLogicGlobal and add
 * a ContractCalculate result chosen by position direction. The withdrawable amount lets only a net
 * loss reduce availableBalance and never goes below zero. coinCode must be set first, through
 * fromJson or setCoin_code, because it selects the positions.
 */
package com.seldenix.common.model;

import com.seldenix.common.helper.BTContract;
import com.seldenix.common.uilogic.SwapLogicGlobal;
import com.seldenix.common.utils.MathHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContractAccount extends JsonData {
    private long accountId;
    private int contractId;
    private String coinCode;
    private String freezeVol;
    private String cashVol;
    private String realisedVol;
    private String earningsVol;
    private String availableVol;
    /**
     * Starts as "0" so getUnrealisedVol has a value before parsing; fromJson replaces it, with an
     * empty string if unrealised_vol is absent.
     */
    private String unrealisedVol = "0";
    private String createdAt;
    private String updatedAt;
    private String marginBalance;
    private String transOutBalance;
    private String totalIm;
    private String availableBalance;

    public ContractAccount() {
    }

    public void setMarginBalance(String marginBalance) {
        this.marginBalance = marginBalance;
    }

    public String getAvailableVol() {
        return availableVol;
    }

    public void setUnrealisedVol(String unrealisedVol) {
        this.unrealisedVol = unrealisedVol;
    }

    public String getFreezeVol() {
        return freezeVol;
    }

    public String getMarginBalance() {
        return marginBalance;
    }

    public String getTotalIm() {
        return totalIm;
    }

    @Override
    public void fromJson(JSONObject data) {
        // A null object leaves every field unchanged; missing keys become 0 or empty strings and
        // overwrite earlier values.
        if (data == null) {
            return;
        }
        accountId = data.optLong("account_id");
        contractId = data.optInt("contract_id");
        coinCode = data.optString("coin_code");
        freezeVol = data.optString("freeze_vol");
        availableVol = data.optString("available_vol");
        cashVol = data.optString("cash_vol");
        realisedVol = data.optString("realised_vol");
        unrealisedVol = data.optString("unrealised_vol");
        earningsVol = data.optString("earnings_vol");
        createdAt = data.optString("created_at");
        updatedAt = data.optString("updated_at");
        marginBalance = data.optString("margin_balance");
        availableBalance = data.optString("available_balance");
        transOutBalance = data.optString("trans_out_balance");
        totalIm = data.optString("total_im");
    }

    public String getUnrealisedVol() {
        return unrealisedVol;
    }

    public String getCoin_code() {
        return coinCode;
    }

    public int getContract_id() {
        return contractId;
    }

    public String getCreated_at() {
        return createdAt;
    }

    public double getTotalPositionProfit() {
        // Returns 0 when the position list is null or no position qualifies. Null entries,
        // positions whose open type is not 2, and positions whose contract or ticker is not yet in
        // SwapLogicGlobal are skipped, and positions that are neither long nor short add nothing.
        List<ContractPosition> positionList = BTContract.getInstance().getPositions(coinCode);
        if (positionList != null) {
            double positionProfit = 0;
            for (int i = 0; i < positionList.size(); i++) {
                ContractPosition pos = positionList.get(i);
                if (pos == null) {
                    continue;
                }
                if (pos.getOpenType() == 2) {
                    Contract c = SwapLogicGlobal.findContract(pos.getContract_id());
                    ContractTicker ticker = SwapLogicGlobal.findContractTicker(pos.getContract_id());
                    if (c == null || ticker == null) {
                        continue;
                    }
                    // 持仓方向，多头
                    if (pos.getPositionType() == ContractPosition.POSITION_TYPE_LONG) {
                        // Long positions use calcPriceRangeFee and short ones calcPriceDiffFee,
                        // each given the hold volume, average hold price, ticker fair price,
                        // contract size and whether the quote coin equals the price coin.
                        positionProfit = positionProfit + ContractCalculate.calcPriceRangeFee(pos.getHoldVol(), pos.getHoldAvgPrice(),
                            ticker.getFairPrice(), c.getContractSize(), c.isQuoteSameAsPrice());
                        // 持仓方向，空头
                    } else if (pos.getPositionType() == ContractPosition.POSITION_TYPE_SHORT) {
                        positionProfit = positionProfit + ContractCalculate.calcPriceDiffFee(pos.getHoldVol(), pos.getHoldAvgPrice(),
                            ticker.getFairPrice(), c.getContractSize(), c.isQuoteSameAsPrice());
                    }
                }


            }
            return positionProfit;
        }
        return 0;
    }

    public void setCoin_code(String coin_code) {
        this.coinCode = coin_code;
    }

    public void setContract_id(int contract_id) {
        this.contractId = contract_id;
    }

    public void setCreated_at(String created_at) {
        this.createdAt = created_at;
    }

    @Override
    public JSONObject toJson() {
        // Writes the same keys that fromJson reads; a JSONException is swallowed and the object
        // built so far is returned.
        JSONObject data = new JSONObject();
        try {
            data.put("account_id", accountId);
            data.put("contract_id", contractId);
            data.put("coin_code", coinCode);
            data.put("freeze_vol", freezeVol);
            data.put("available_vol", availableVol);
            data.put("cash_vol", cashVol);
            data.put("realised_vol", realisedVol);
            data.put("unrealised_vol", unrealisedVol);
            data.put("earnings_vol", earningsVol);
            data.put("created_at", createdAt);
            data.put("updated_at", updatedAt);
            data.put("margin_balance", marginBalance);
            data.put("available_balance", availableBalance);
            data.put("trans_out_balance", transOutBalance);
            data.put("total_im", totalIm);
        } catch (JSONException ignored) {
        }
        return data;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = toJson();
        if (jsonObject == null) {
            return "";
        }
        return jsonObject.toString();
    }

    public String getAvailableBalance() {
        return availableBalance;
    }

    public void setTotalIm(String totalIm) {
        this.totalIm = totalIm;
    }

    public double getWithdrawableBalance() {
        List<ContractPosition> positionList = BTContract.getInstance().getPositions(coinCode);
        if (positionList == null) {
            return Math.max(MathHelper.toDouble(availableBalance), 0);
        }

        double positionProfit = 0;
        for (int i = 0; i < positionList.size(); i++) {
            ContractPosition pos = positionList.get(i);
            if (pos == null) {
                continue;
            }
            if (pos.getOpenType() == 2) {
                Contract c = SwapLogicGlobal.findContract(pos.getContract_id());
                ContractTicker ticker = SwapLogicGlobal.findContractTicker(pos.getContract_id());
                if (c == null || ticker == null) {
                    continue;
                }
                // 持仓方向，多头
                if (pos.getPositionType() == ContractPosition.POSITION_TYPE_LONG) {
                    positionProfit = positionProfit + ContractCalculate.calcPriceRangeFee(pos.getHoldVol(), pos.getHoldAvgPrice(),
                        ticker.getFairPrice(), c.getContractSize(), c.isQuoteSameAsPrice());
                    // 持仓方向，空头
                } else if (pos.getPositionType() == ContractPosition.POSITION_TYPE_SHORT) {
                    positionProfit = positionProfit + ContractCalculate.calcPriceDiffFee(pos.getHoldVol(), pos.getHoldAvgPrice(),
                        ticker.getFairPrice(), c.getContractSize(), c.isQuoteSameAsPrice());
                }
            }

        }
        // Only a net loss is applied. With availableBalance 100, a sum of -30 gives 70, a sum of
        // +20 is cut to 0 and gives 100, and a sum of -150 gives -50, which is clamped to 0.
        positionProfit = Math.min(0, positionProfit);
        return Math.max(MathHelper.toDouble(availableBalance) + positionProfit, 0);
    }

}
