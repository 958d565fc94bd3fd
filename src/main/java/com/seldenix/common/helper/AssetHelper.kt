/*
 * Derives market lists and asset totals from shared contract state. Tickers are filtered from
 * SwapLogicGlobal by market type. The total sums each contract account's balance, margin and
 * open-position profit, then converts it to USD. Both read caches in SwapLogicGlobal, BTContract
 * and LogicCollects, so results depend on those caches being filled first.
 */
package com.seldenix.common.helper

import com.seldenix.common.model.ContractAccount
import com.seldenix.common.model.ContractCalculate
import com.seldenix.common.model.ContractPosition
import com.seldenix.common.model.ContractTicker
import com.seldenix.common.uilogic.LogicCollects
import com.seldenix.common.uilogic.SwapLogicGlobal
import com.seldenix.common.utils.MathHelper

object AssetHelper {

    // 获取市场类型对应的交易对列表
    fun filterTickersByType(type: Int): List<ContractTicker>? {
        val data = SwapLogicGlobal.contractTickers
        // Maps market type to ticker decimals: 0 keeps decimals 1, 1 keeps 2 or 3, and 3 keeps 4.
        // Type 5 keeps tickers whose symbol has a collect entry, while 2, 4 and any other type
        // return null rather than an empty list.
        return when (type) {
            0 -> data.filter { it.decimals == 1 }
            1 -> data.filter{ it.decimals == 2 || it.decimals == 3 }
            3 -> data.filter{ it.decimals == 4 }
            5 -> data.filter {LogicCollects.getInstance().getCollect(it.symbol) != null}
            else -> null // 如果 type 不匹配任何已知值，返回 null
        }
    }


    fun calculateTotalAssets():Double{
        // A null account list gives 0.0; otherwise the USD value of each non-null account is added
        // up.
        val accounts :List<ContractAccount>? = BTContract.getInstance().getContractAccounts()
        if (accounts != null ){
            var totalUsd = 0.0
            val size = accounts.size
            for (index in 0 until size){
                val account = accounts[index]
                if (account != null){
                    val freezevol = MathHelper.toDouble(account.freezeVol)
                    val availableVol = MathHelper.toDouble(account.availableVol)

                    val positions: List<ContractPosition?>? = BTContract.getInstance().getPositions(account.getCoin_code())
                    var calc_fee_vol =0.0
                    var long_raw_profit = 0.0
                    var short_raw_profit = 0.0
                    var initial_margin = 0.0

                    // With no positions the account counts only its frozen and available volume;
                    // with positions, their margin and profit are added on top.
                    if (positions != null && positions!!.size > 0) {
                        val position_size = positions.size
                        for (index in 0 until position_size){
                            val position = positions[index]
                            if (position != null){
                                val contract = SwapLogicGlobal.findContract(position.getContract_id())
                                val ticker = SwapLogicGlobal.findContractTicker(position.getContract_id())
                                // A position whose contract or ticker cannot be found is skipped
                                // entirely, so neither its margin nor its profit is counted.
                                if (contract != null && ticker != null) {
                                    initial_margin+= MathHelper.toDouble(position.initialMargin)//保证金
                                    // Long positions use calcPriceRangeFee and short ones
                                    // calcPriceDiffFee, both fed the hold volume, hold average
                                    // price, the ticker's fair price, contract size and the quote
                                    // flag; any other type adds only its margin.
                                    if (position.positionType == ContractPosition.POSITION_TYPE_LONG) {
                                        //多头
                                        long_raw_profit += ContractCalculate.calcPriceRangeFee(
                                            position!!.holdVol,
                                            position!!.holdAvgPrice,
                                            ticker.getFairPrice(),
                                            contract.getContractSize(),
                                            contract.isQuoteSameAsPrice
                                        )

                                    } else if (position.positionType == ContractPosition.POSITION_TYPE_SHORT) {
                                        //空头
                                        short_raw_profit += ContractCalculate.calcPriceDiffFee(
                                            position!!.holdVol,
                                            position!!.holdAvgPrice,
                                            ticker.getFairPrice(),
                                            contract.getContractSize(),
                                            contract.isQuoteSameAsPrice
                                        )
                                    }
                                }
                            }
                        }
                        // Example: frozen plus available 100, margin 5, long profit 2 and short
                        // profit -1 give 106.
                        calc_fee_vol = MathHelper.add(freezevol, availableVol) + initial_margin + long_raw_profit + short_raw_profit
                    }else{
                        calc_fee_vol = MathHelper.add(freezevol, availableVol)
                    }

                    val coinUsdPrice = SwapLogicGlobal.globalData.getCoin_price_usd(account.getCoin_code())
                    // The coin's USD price goes through MathHelper.round with 6 before the
                    // multiply, so 106 at a price of 2.0 adds 212 to the total.
                    val usd = MathHelper.mul(calc_fee_vol, MathHelper.round(coinUsdPrice,6))
                    totalUsd += usd
                }
            }
            return totalUsd
        }else{
            return 0.0
        }
    }
}
