/*
 * Holds a buy size and a sell size as strings, both starting at "0" so a fresh instance reads as
 * zero on each side.
 */
package com.seldenix.common.model;

public class ContractOrderSize {
    private String buySize = "0";
    private String sellSize = "0";

    public String getBuySize() {
        return buySize;
    }

    public String getSellSize() {
        return sellSize;
    }

    public void setBuySize(String buySize) {
        this.buySize = buySize;
    }

    public void setSellSize(String sellSize) {
        this.sellSize = sellSize;
    }
}
