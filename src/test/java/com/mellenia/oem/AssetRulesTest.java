/*
 * Unit checks on AssetsHelper and AssetUtils, with LogicGlobal's static market data swapped for
 * fixed JSON and put back in finally so other tests see the real values.
 */
package com.mellenia.oem;

import static org.junit.Assert.*;

import com.mellenia.oem.data.GlobalData;
import com.mellenia.oem.helper.*;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.seldenix.common.model.*;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.util.*;

/** The rules the asset jobs rest on: totals and conversions, account-type codes, coin abilities. */
@RunWith(RobolectricTestRunner.class)
public class AssetRulesTest {
    /**
     * Fills a JsonData from a JSON literal and returns it for inline use. org.json accepts the
     * unquoted names and values used here.
     */
    static <T extends JsonData> T of(T t, String json) throws Exception { t.fromJson(new JSONObject(json)); return t; }

    @Test
    public void totalsGoThroughUsdtMarketsThenUsdAndCny() throws Exception {
        // Saved, to be restored after the figures are swapped.
        GlobalData global = LogicGlobal.globalData;
        List<SpotTicker> tickers = LogicGlobal.spotTickers;
        try {
            // One USDT is 1 USD, and one USD is 7 CNY.
            LogicGlobal.globalData = of(new GlobalData(), "{coin_prices:[{Name:USDT,price_usd:'1'}],usd_rates:[{name:CNY,rate:'7'}]}");
            LogicGlobal.spotTickers = List.of(of(new SpotTicker(), "{stock_code:'BTC/USDT',last_price:'30000'}"));
            List<UserAsset> assets = List.of(of(new UserAsset(), "{coin_code:USDT,available_vol:'10',freeze_vol:'2'}"),
                    of(new UserAsset(), "{coin_code:BTC,available_vol:'0.5',freeze_vol:'0'}"),
                    of(new UserAsset(), "{coin_code:EOS,available_vol:'100',freeze_vol:'0'}")); // no market: nothing
            // USDT counts 10 available plus 2 frozen. BTC is 0.5 × 30000 from its USDT market. EOS
            // has no market and adds 0. 12 + 15000 = 15012.
            assertEquals(15012, AssetsHelper.totalAvailableBalance(assets), 1e-9);
            // Unchanged, because USDT is priced at 1 USD.
            assertEquals(15012, AssetsHelper.convertToUsd(15012), 1e-9);
            // 15012 × 7 = 105084.
            assertEquals(105084, AssetsHelper.convertToCny(15012), 1e-6);
        } finally {
            LogicGlobal.globalData = global;
            LogicGlobal.spotTickers = tickers;
        }
    }

    @Test
    public void accountTypeCodesAndCoinAbilities() throws Exception {
        // the transfer list's order: wallet 4, contract 2, spot 1, OTC 8 (the stand-in's account bits)
        int[] bits = new int[4];
        // Maps each transfer-list index to its account bit.
        for (int i = 0; i < 4; i++) bits[i] = AssetsHelper.getFlagByIndex(i);
        assertArrayEquals(new int[]{4, 2, 1, 8}, bits);
        assertEquals("withdraw", AssetsHelper.getTypeKeyByIndex(2)); // record filter keys: index = settle type
        // cash_ability bits: 1 deposit, 2 withdraw, 4 and 8 together transfer
        SpotCoin coin = of(new SpotCoin(), "{name:EOS,cash_ability:13,deposit_style:1}");
        // 13 is 1 + 4 + 8: flag one holds with deposit style 1, bit 2 is absent, and both 4 and 8
        // are set.
        assertTrue(AssetUtils.instance.isFlagOneEligible(coin));
        assertFalse(AssetUtils.instance.isFlagTwoEligible(coin));
        assertTrue(AssetUtils.instance.hasBothFlags(coin));
        // 15 has every bit, yet flag one fails with deposit style 3, so the style decides it as
        // well as the bit.
        assertFalse(AssetUtils.instance.isFlagOneEligible(of(new SpotCoin(), "{cash_ability:15,deposit_style:3}")));
    }
}
