/*
 * Holds a flat record of two ids, two addresses, a coin code, block and transaction strings, a
 * type, a status, amount and fee text, an unfreeze flag and creation and update times, and maps it
 * to and from JSON with snake_case keys. fromJson reads the same fifteen keys that toJson writes,
 * so values read from JSON survive a round trip. Getters and setters only copy fields; none of
 * them validate or convert.
 */
package com.seldenix.common.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Record extends JsonData{

	/**
	 * Constants 1 to 7 sit beside the int type field; fromJson stores 0 when "type" is missing,
	 * which equals none of them.
	 */
	public final static int TYPE_1 = 1;
	public final static int TYPE_2 = 2;
	public final static int TYPE_3 = 3;
	public final static int TYPE_4 = 4;
	public final static int TYPE_5 = 5;
	public final static int TYPE_6 = 6;
	public final static int TYPE_7 = 7;

    private long settleId;
    private long accountId;
    private String fromAddress;
    private String toAddress;
    private String coinCode;
    private String blockId;
    private String blockHash;
    private String txHash;
    private int type;
    private int status;
    /**
     * vol and fee are kept as text; optString turns a numeric JSON value into its string form and
     * toJson writes it back as a string, so no decimal parsing or rounding happens here.
     */
    private String vol;
    private String fee;
    private boolean unfreezeFunds;
    private String createdAt;
    private String updatedAt;

    public void setSettleId(long settleId) {
		this.settleId = settleId;
	}

	public String getBlockId() {
		return blockId;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public long getSettleId() {
		return settleId;
	}

	public String getTxHash() {
		return txHash;
	}

	public boolean isUnfreezeFunds() {
		return unfreezeFunds;
	}

	@Override
    public void fromJson(JSONObject obj) {
        if(obj == null){
            return;
        }
        // Absent keys give 0 for the ids, type and status, false for unfreeze_funds and an empty
        // string for text fields, overwriting whatever the object held before.
        settleId = obj.optLong("settle_id");
        accountId = obj.optLong("account_id");
        fromAddress = obj.optString("from_address");
        toAddress = obj.optString("to_address");
        coinCode = obj.optString("coin_code");
        blockId = obj.optString("block_id");
        blockHash = obj.optString("block_hash");
        txHash = obj.optString("tx_hash");
        type = obj.optInt("type");
        status = obj.optInt("status");
        vol = obj.optString("vol");
        fee = obj.optString("fee");
        // optBoolean also accepts the strings "true" and "false" in any case; any other value
        // gives false.
        unfreezeFunds = obj.optBoolean("unfreeze_funds");
        createdAt = obj.optString("created_at");
        updatedAt = obj.optString("updated_at");
    }

    public long getAccount_id() {
        return accountId;
    }

    public String getCoin_code() {
        return coinCode;
    }

    public String getCreated_at() {
        return createdAt;
    }

    public String getFee() {
        return fee;
    }

    public int getStatus() {
        return status;
    }

    public String getTo_address() {
        return toAddress;
    }

    public int getType() {
        return type;
    }

    public String getUpdated_at() {
        return updatedAt;
    }

    public String getVol() {
        return vol;
    }

    public void setAccount_id(long accountId) {
        this.accountId = accountId;
    }

    public void setCoin_code(String coinCode) {
        this.coinCode = coinCode;
    }

    public void setCreated_at(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTo_address(String to_address) {
        this.toAddress = to_address;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdated_at(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setVol(String vol) {
        this.vol = vol;
    }

    @Override
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            // Null string fields are dropped because put with a null value removes the key; the
            // longs, ints and the boolean are always written.
            obj.put("settle_id",settleId);
            obj.put("account_id",accountId);
            obj.put("from_address",fromAddress);
            obj.put("to_address",toAddress);
            obj.put("coin_code",coinCode);
            obj.put("block_id",blockId);
            obj.put("block_hash",blockHash);
            obj.put("tx_hash",txHash);
            obj.put("type",type);
            obj.put("status",status);
            obj.put("vol",vol);
            obj.put("fee",fee);
            obj.put("unfreeze_funds",unfreezeFunds);
            obj.put("created_at",createdAt);
            obj.put("updated_at",updatedAt);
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

	public String getBlockHash() {
		return blockHash;
	}

	public void setBlockId(String blockId) {
		this.blockId = blockId;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public void setTxHash(String txHash) {
		this.txHash = txHash;
	}

	public void setBlockHash(String blockHash) {
		this.blockHash = blockHash;
	}

	public void setUnfreezeFunds(boolean unfreezeFunds) {
		this.unfreezeFunds = unfreezeFunds;
	}
}
