/*
 * Builds a filtered copy of a ticker list through one lazily created shared instance, keeping the
 * input list unchanged and the survivors in their original order.
 */
package com.mellenia.oem.utils;

import com.seldenix.common.model.SpotTicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Leaves given markets out of a spot ticker list, returning a new list.
 */
public class ListRemoveUtils {
    private static ListRemoveUtils instance;

    public static ListRemoveUtils getInstance() {
        if (instance == null) {
            instance = new ListRemoveUtils();
        }
        return instance;
    }

    public List<SpotTicker> removeTickers(List<SpotTicker> tickers, String... stockCodes) {
        List<SpotTicker> result = new ArrayList<>();
        if (tickers == null) {
            return result;
        }
        List<String> removed = Arrays.asList(stockCodes);
        for (SpotTicker ticker : tickers) {
            // Null tickers are kept, and any ticker whose code is among stockCodes is dropped. For
            // example, codes "A" and "B" with tickers A, C and null give C and null. A null list
            // gives an empty list.
            if (ticker == null || !removed.contains(ticker.getStockCode())) {
                result.add(ticker);
            }
        }
        return result;
    }
}
