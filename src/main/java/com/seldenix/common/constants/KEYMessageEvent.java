/*
 * String keys that tag message events for KYC and mine-page refresh.
 */
package com.seldenix.common.constants;

public class KEYMessageEvent {
    public static final String kycMessage = "kyc_msg";

    public static final String meMineRefresh = "me_mine_refresh";
}
