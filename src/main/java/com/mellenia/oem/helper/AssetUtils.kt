/*
 * Selects spot coins by bit flags in their cashAsset, cashAbility and depositStyle fields, and by
 * name. filterByType maps a type to one bit and keeps the coins that carry it. getFirstSpotCoin
 * applies filterByType with type 0 to the global coin list.
 */
package com.mellenia.oem.helper

import com.mellenia.oem.uilogic.LogicGlobal
import com.seldenix.common.ext.isEmpty
import com.seldenix.common.model.SpotCoin

object AssetUtils {
    @JvmField
    val instance: AssetUtils = this


    /**
     * Each type tests one bit: type 0 uses 4, so cashAsset 6 (binary 110) passes and 3 fails; any
     * other type yields an empty list.
     */
    fun filterByType(spotCoins: List<SpotCoin>, type: Int): List<SpotCoin> {
        val mutableList = mutableListOf<SpotCoin>();
        var temp: Int = 0
        // 每种类型对应 cashAsset 中的一个标志位
        when (type) {
            0 -> {
                temp = 4
            }
            1 -> {
                temp = 2
            }
            2 -> {
                temp = 1
            }
            3 -> {
                temp = 8
            }

            else -> {
                return mutableList
            }
        }

        spotCoins.forEach {
            if (it.cashAsset and temp == temp) {
                mutableList.add(it)
            }
        }
        return mutableList
    }

    /**
     * 二者都满足
     */
    fun hasBothFlags(spotCoin: SpotCoin): Boolean {
        // 0xC covers bits 4 and 8; cashAbility 13 gives 12 and passes, while 4 gives 4 and fails.
        return (spotCoin.cashAbility and 0xC) == 12
    }

    /**
     * 标志2
     */
    fun isFlagTwoEligible(spotCoin: SpotCoin) =
        (spotCoin.depositStyle and 3) != 3 &&
                (spotCoin.cashAbility and 2) == 2


    /**
     * 标志1
     */
    fun isFlagOneEligible(spotCoin: SpotCoin) =
        (spotCoin.depositStyle and 3) != 3 &&
                (spotCoin.cashAbility and 1) == 1

    /**
     * Returns the first coin with cashAsset bit 4 in list order, or null when the global list or
     * the filtered result is empty.
     */
    fun getFirstSpotCoin(): SpotCoin? {
        val globalData = LogicGlobal.globalData
        val allCoins = globalData.spot_coins
        if (isEmpty(allCoins) || allCoins.size == 0) {
            return null
        }

        val spotCoins = filterByType(allCoins, 0)

        if (isEmpty(spotCoins) || spotCoins.isEmpty()) {
            return null
        }

        return spotCoins[0]
    }

    /**
     * 排除 LSQ 和 JBC
     */
    fun filterValidCoins(coins: List<SpotCoin>): MutableList<SpotCoin>? {
        if (isEmpty(coins)) return null
        if (coins.isEmpty()) return null

        val spotCoinList = mutableListOf<SpotCoin>()
        for (coin in coins) {
            // 如果有LSQ 和 JBC  则 排除
            val isLsqOrJbc = coin.name.equals("LSQ") || coin.name.equals("JBC")
            if (isLsqOrJbc) {
                continue
            }

            spotCoinList.add(coin)
        }

        return spotCoinList
    }



}
