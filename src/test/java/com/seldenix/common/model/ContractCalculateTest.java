/*
 * Pins the ContractCalculate formulas with hand-worked numbers. The contracts come from lenient
 * JSON read through ContractBasic.fromJson. The INVERSE fixture serves the order-value and
 * short-liquidation checks, and LINEAR serves the maximum-volume and long-liquidation checks. Risk
 * limits, positions and depth levels are built inline, and each test stands alone.
 */
package com.seldenix.common.model;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Contract cost, margin, PnL and liquidation rules that the contract order screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class ContractCalculateTest {

    /**
     * Wraps a JSON text in a ContractBasic, so a test can take the contract, fee and risk settings
     * from one literal.
     */
    private static ContractBasic basic(String json) throws Exception {
        ContractBasic basic = new ContractBasic();
        basic.fromJson(new JSONObject(json));
        return basic;
    }

    /** A coin-margined (inverse) contract: 100 USD a contract, price in USD, settled in BTC. */
    private static final String INVERSE = "{contract:{contract_id:99001,contract_size:'100',quote_coin:'USD',"
            + "price_coin:'USD',base_coin:'BTC',price_unit:'0.5'},fee_config:{taker_fee:'0'}}";

    @Test
    public void orderValueFollowsTheContractKind() throws Exception {
        Contract inverse = basic(INVERSE).getContract();
        Contract linear = basic("{contract:{contract_size:'0.01',quote_coin:'USDT',price_coin:'BTC'}}").getContract();
        // Inverse: amount * size / price; linear: amount * size * price.
        assertEquals(0.02, ContractCalculate.calcTradeValue("10", "50000", inverse), 1e-12);
        // Worked numbers: linear 10 * 0.01 * 50000 = 5000; inverse, above, 10 * 100 / 50000 =
        // 0.02.
        assertEquals(5000, ContractCalculate.calcTradeValue("10", "50000", linear), 1e-9);
        // A zero amount must give exactly 0, with no tolerance.
        assertEquals(0, ContractCalculate.calcTradeValue("0", "50000", linear), 0);
    }

    @Test
    public void marginTakesTheLargerOfTierAndLeverage() throws Exception {
        ContractRiskLimit limit = new ContractRiskLimit();
        limit.fromJson(new JSONObject("{base_limit:'10000',step:'5000',initial_margin:'0.01',maintenance_margin:'0.005'}"));
        // At 20X, 1000 / 20 = 50 is above the tier margin 1000 * 0.01 = 10, so the result is 50.
        // At 200X, 1000 / 200 = 5 is below 10, so the tier's 10 wins.
        assertEquals(50, ContractCalculate.calcRiskAmountByLeverage("1000", 20, limit), 1e-9);
        assertEquals(10, ContractCalculate.calcRiskAmountByLeverage("1000", 200, limit), 1e-9);
        // 12000 is above base_limit 10000 but within one step of 5000. The capped ratio comes out
        // at 0.02 there, while the limit rate stays at 0.01.
        assertEquals(0.02, ContractCalculate.calcRiskRatioCapped("12000", limit), 1e-12);
        assertEquals(0.01, ContractCalculate.calcRiskLimitRate("12000", limit), 1e-12);
    }

    @Test
    public void longAndShortProfitAreMirrored() {
        // 2 * (110 - 100) * 10 = 200. calcPriceDiffFee gives the same size with the opposite sign
        // for the same arguments.
        assertEquals(200, ContractCalculate.calcPriceRangeFee("2", "100", "110", "10", false), 1e-9);
        assertEquals(-200, ContractCalculate.calcPriceDiffFee("2", "100", "110", "10", false), 1e-9);
        // An opening price of "0" yields 0 rather than a division result.
        assertEquals(0, ContractCalculate.calcPriceRangeFee("2", "0", "110", "10", false), 0);
    }

    @Test
    public void marketPriceAveragesTheBookLevelsNeeded() {
        DepthData a = new DepthData();
        a.setPrice("100");
        a.setVol("2");
        DepthData b = new DepthData();
        b.setPrice("101");
        b.setVol("2");
        // Filling 3 takes 2 at 100 and 1 at 101, so 301 / 3 = 100.3333. Asking for 5 against only
        // 4 in the book averages what exists: (200 + 202) / 4 = 100.5.
        assertEquals(100.3333, ContractCalculate.calcAveragePriceFromDepth("3", Arrays.asList(a, b), true), 1e-4);
        assertEquals(100.5, ContractCalculate.calcAveragePriceFromDepth("5", Arrays.asList(a, b), true), 1e-9);
    }

    @Test
    public void shortOnAnInverseContractLiquidatesAboveItsPrice() throws Exception {
        // In the comment below, 0.02 is the position value, 10 * 100 / 50000, and 0.004 is im
        // minus mm, 0.005 - 0.001. position_type 2 is the short this test names.
        ContractPosition position = new ContractPosition();
        position.fromJson(new JSONObject("{contract_id:99001,position_type:2,hold_vol:'10',"
                + "hold_avg_price:'50000',im:'0.005',mm:'0.001'}"));
        // (0.02 - 0.004) / (10 * 100) = 0.000016, inverted: 62500.
        assertEquals(62500, ContractCalculate.calcLiquidationPriceByAccount(position, null, basic(INVERSE)), 1e-6);
    }

    /** A linear contract: 0.01 BTC a contract, priced and settled in USDT. */
    private static final String LINEAR = "{contract:{contract_size:'0.01',quote_coin:'USDT',price_coin:'BTC',price_unit:'0.1'},"
            + "fee_config:{taker_fee:'0.0005'},risk_limit:{base_limit:'1000000',initial_margin:'0.01'}}";

    @Test
    public void ordersAndLiquidationOnALinearContract() throws Exception {
        // Zero buy and sell sizes leave no open orders taking room from the new order.
        ContractOrderSize none = new ContractOrderSize();
        none.setBuySize("0");
        none.setSellSize("0");
        // The order check: 51 USDT at 20X, a 1 USDT contract costs 0.05 margin + 2 * 0.0005 fee, so 1000 fit.
        assertEquals(1000, ContractCalculate.calcMaxOpenVolume("51", 20, none, null, "100", 1, basic(LINEAR)), 0);
        ContractPosition position = new ContractPosition();
        // position_type 1 is the long that the comment below works through.
        position.fromJson(new JSONObject("{position_type:1,hold_vol:'10',hold_avg_price:'100',im:'0.5',mm:'0.05'}"));
        // A long: (10 - (0.5 - 0.05)) / (10 * 0.01 * (1 - 0.0005)) = 95.5478, to the 0.1 price unit.
        assertEquals(95.5, ContractCalculate.calcLiquidationPriceByAccount(position, null, basic(LINEAR)), 1e-9);
    }
}
