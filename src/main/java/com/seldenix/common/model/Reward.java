/*
 * Holds one reward entry, with its coin, amount text, type, status, reject reason and creation
 * time, and maps it to and from JSON. fromJson and toJson share the same six keys, so values read
 * from JSON survive a round trip.
 */
package com.seldenix.common.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Reward extends JsonData{
    /**
     * Constants 1 to 4 sit beside rewardType; a missing "reward_type" key leaves 0, which matches
     * none of them.
     */
    public static final int REWARD_TYPE_1 = 1;
    public static final int REWARD_TYPE_2 = 2;
    public static final int REWARD_TYPE_3 = 3;
    public static final int REWARD_TYPE_4 = 4;

    private String rewardCoin;
    private int rewardType;
    private int status;
    private String reward;
    private String rejectReason;
    private String createdAt;

    public void setRewardType(int rewardType) {
        this.rewardType = rewardType;
    }

    public String getReward() {
        return reward;
    }

    public String getRewardCoin() {
        return rewardCoin;
    }

    public int getRewardType() {
        return rewardType;
    }

    @Override
    public void fromJson(JSONObject obj) {
        if(obj == null){
            return;
        }
        // Absent keys give empty strings and 0, replacing any earlier values rather than keeping
        // them.
        rewardCoin = obj.optString("reward_coin");
        reward = obj.optString("reward");
        // The key is spelled "reject_resion" here and in toJson; changing one side alone would
        // stop the other from reading what it writes.
        rejectReason = obj.optString("reject_resion");
        rewardType = obj.optInt("reward_type");
        status = obj.optInt("status");
        createdAt = obj.optString("created_at");
    }

    public String getCreated_at() {
        return createdAt;
    }

    public int getStatus() {
        return status;
    }

    public void setCreated_at(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            // A string field left null is omitted, since put with null removes the key.
            obj.put("reward_coin",rewardCoin);
            obj.put("reward_type",rewardType);
            obj.put("status",status);
            obj.put("reward",reward);
            obj.put("reject_resion",rejectReason);
            obj.put("created_at",createdAt);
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

    public String getRejectReason() {
        return rejectReason;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public void setRewardCoin(String rewardCoin) {
        this.rewardCoin = rewardCoin;
    }

    public void setRejectReason(String rejectReason) {
        this.rejectReason = rejectReason;
    }
}
