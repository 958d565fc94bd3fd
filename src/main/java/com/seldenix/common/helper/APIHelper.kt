/*
 * Gathers the relative request paths for the global and contract endpoints in one singleton
 * object, which callers read when they build their requests.
 */
package com.seldenix.common.helper

object APIHelper{


     /**
      * Every path is a var rather than a constant, so assigning a new value changes it for all
      * later readers in the process.
      */
     var globalPath: String = "/ifglobal/global" //global
     var tickersPath: String = "/ifcontract/tickers" // ticker
     var userPositionsPath: String = "/ifcontract/userPositions"
     var userOrdersPath: String = "/ifcontract/userOrders"
     var userPlanOrdersPath:String = "/ifcontract/userPlanOrders"
     var contractsPath: String = "/ifcontract/contracts" //contract
     var accountsPath: String = "/ifcontract/accounts"
     /**
      * Ends with the contractID query key, so callers append the id value directly to this string.
      */
     var depthPath: String = "/ifcontract/depth?contractID="
     var tradesPath: String = "/ifcontract/trades"
     var userTradesPath: String = "/ifcontract/userTrades"
     var submitOrderPath: String = "/ifcontract/submitOrder" //下单
     var submitPlanOrderPath: String = "/ifcontract/submitPlanOrder" //下计划单
     var cancelOrdersPath: String = "/ifcontract/cancelOrders" //订单取消
     var cancelPlanOrdersPath: String = "/ifcontract/cancelPlanOrders" //计划单取消
     var quotePath: String = "/ifcontract/quote" //市场报价

     var userLiqRecordsPath: String = "/ifcontract/userLiqRecords"
     var marginOperPath: String = "/ifcontract/marginOper" //获取保证金操作记录
     var fundingRatePath: String = "/ifcontract/fundingrate"
     var riskReservesPath: String = "/ifcontract/riskReserves" //获取风险准备金信息
     var indexesPath: String = "/ifcontract/indexes" //合成指数
     var createContractAccountPath: String = "/ifcontract/createContractAccount" //创建合约账户

     var calculatePath: String = "/ifcontract/calculate"

}
