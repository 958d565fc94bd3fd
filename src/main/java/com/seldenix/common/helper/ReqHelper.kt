/*
 * Wraps the contract trading HTTP endpoints in one singleton. Each method builds a URL or JSON
 * body from its arguments, sends it through a single RequestHelper with get, getSigned, postSigned
 * or postString, and parses the JSON reply inside the callback. Most replies are read as an object
 * with errno, message and data, and the parsed models reach an IResponse as (errno, message,
 * value). Some methods also write results into shared state: SwapLogicGlobal fields, BTContract
 * caches or the private order cache. Those methods write the state before answering the caller and
 * fire events through SwapLogicGlobal, LogicContractOrder or LogicUserState only after the caller
 * has been answered. Failures come back through the same callback with codes such as ERROR,
 * NONETWORK or no, though some failure paths make no callback at all.
 */
package com.seldenix.common.helper

import android.text.TextUtils
import com.seldenix.common.R
import com.seldenix.common.ext.isEmpty
import com.seldenix.common.ext.showInfo
import com.seldenix.common.model.ContractAccount
import com.seldenix.common.model.ContractBasic
import com.seldenix.common.model.ContractFundingRate
import com.seldenix.common.model.ContractIndex
import com.seldenix.common.model.ContractLiqRecord
import com.seldenix.common.model.ContractOrder
import com.seldenix.common.model.ContractOrders
import com.seldenix.common.model.ContractPosition
import com.seldenix.common.model.ContractSpot
import com.seldenix.common.model.ContractTicker
import com.seldenix.common.model.ContractTrade
import com.seldenix.common.model.Depth
import com.seldenix.common.model.GlobalData
import com.seldenix.common.model.IResponse
import com.seldenix.common.model.InsuranceFund
import com.seldenix.common.model.LogInfo
import com.seldenix.common.uilogic.LogicContractOrder
import com.seldenix.common.uilogic.LogicUserState
import com.seldenix.common.uilogic.SwapLogicGlobal
import com.seldenix.common.utils.DeviceUtil
import com.seldenix.common.utils.MathHelper
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 合约账户api请求 路由聚合
 */
object ReqHelper {
    /**
     * Marked as a JVM field so Java callers can reach the singleton as the plain static field
     * instance instead of going through INSTANCE.
     */
    @JvmField
    val instance: ReqHelper = this
    /**
     * Created once in init and, being private, never reassigned anywhere in this object, so every
     * null guard below passes. If it were ever null, a method would return silently without
     * calling its response.
     */
    private var requestHelper: RequestHelper? = null
    /**
     * Holds the last non-empty order list that userOrders parsed for status 1 or 2, keyed by the
     * contractId argument. Key 0 is the one used for the unfiltered query, and a newer result for
     * the same key overwrites the older one.
     */
    private var orderCache: HashMap<Int, List<ContractOrder>>

    init {
        requestHelper = RequestHelper()
        orderCache = HashMap()
    }

    /**
     * 提交计划委托
     * @param order 计划委托
     * @param response 回调
     */
    fun submitPlanOrder(order: ContractOrder, response: IResponse<String>) {
        // The order serializes itself into the signed POST body. The reply is parsed without
        // looking at the ok flag, so a failed transport reply whose data is not JSON goes straight
        // to the ERROR branch below.
        val url = APIHelper.submitPlanOrderPath
        if (requestHelper != null) {
            requestHelper!!.postSigned(url, order.toJson(), object : RequestHelper.RequestCallback {
                override fun onResult(data: String?, ok: Boolean, message: String) {
                    try {
                        // errno and message are read with optString, so an absent field becomes an
                        // empty string rather than an exception.
                        val jsonObject = JSONObject(data)
                        val errno = jsonObject.optString("errno")
                        val errmsg = jsonObject.optString("message")
                        val result = jsonObject.optJSONObject("data")
                        // A reply without a data object still reaches the caller with its errno
                        // and message, but no order event is sent on this path.
                        if (result == null) {
                            response.onResponse(errno, errmsg, null)
                            return
                        }
                        // The new id is read as a string, and optString yields an empty string
                        // when order_id is absent. The order event fires only after the caller has
                        // been answered, and it carries the submitted order together with the
                        // EVENT_ORDER_CANCELLED constant.
                        response.onResponse(errno, errmsg, result.optString("order_id"))
                        LogicContractOrder.getInstance().notifyOrderEvent(LogicContractOrder.EVENT_ORDER_CANCELLED, order)
                    } catch (e: Exception) {
                        // Any exception during parsing, including one from a body that is not
                        // JSON, is logged and reported as ERROR, with the exception text as the
                        // message.
                        LogHelper.log("submitPlanOrder : $e")
                        response.onResponse("ERROR", e.toString(), null)
                    }
                }
            }, LogInfo())
        }
    }

    /**
     * 查询资金费率
     * @param contractId 合约ID
     * @param response 回调
     */
    fun fundingrate(contractId: Int, response: IResponse<List<ContractFundingRate>>) {
        // A positive id narrows the query to one contract through the contractID parameter. An id
        // of 0 or below sends the bare path, which asks for every contract; for example, id 4
        // gives the path followed by ?contractID=4.
        var url = APIHelper.fundingRatePath
        if (contractId > 0) {
            url += "?contractID=$contractId"
        }
        if (requestHelper != null) {
            requestHelper!!.get(url, object : RequestHelper.RequestCallback {
                override fun onResult(data: String?, ok: Boolean, message: String) {
                    if (ok) {
                        try {
                            val jsonObject = JSONObject(data)
                            val errno = jsonObject.optString("errno")
                            val errmsg = jsonObject.optString("message")
                            // Here data is read directly as an array of rate objects, not as an
                            // object wrapping a named array as most other queries in this object
                            // expect.
                            val result = jsonObject.optJSONArray("data")
                            if (result == null) {
                                response.onResponse(errno, errmsg, null)
                                return
                            }
                            val rates: MutableList<ContractFundingRate> = ArrayList()
                            // getJSONObject throws for an element that is not an object. That
                            // sends the whole reply to the ERROR branch instead of skipping the
                            // one element, so a single bad entry loses the entire list.
                            for (i in 0 until result.length()) {
                                val jobj = result.getJSONObject(i)
                                if (jobj != null) {
                                    val rate = ContractFundingRate()
                                    rate.fromJson(jobj)
                                    rates.add(rate)
                                }
                            }
                            // The list keeps the order of the reply. An empty data array gives an
                            // empty list, not null, so callers can tell an empty answer from a
                            // missing one.
                            response.onResponse(errno, errmsg, rates)
                        } catch (e: Exception) {
                            LogHelper.log("------------------fundingrate : " + e.toString() + ".toString()")
                            response.onResponse("ERROR", e.toString(), null)
                        }
                    } else {
                        // A transport message equal to loading is dropped with no callback, so the
                        // caller hears nothing for that attempt. Any other failure passes the raw
                        // data string in the errno slot and the transport message as the error
                        // text.
                        if ("loading" == message) {
                            // 加载中不回调
                        } else {
                            response.onResponse(data, message, null)
                        }
                    }
                }
            }, LogInfo())
        }
    }

    /**
     * 查询风险准备金
     * @param contractId 合约ID
     * @param response 回调
     */
    fun riskReserves(contractId: Int, response: IResponse<List<InsuranceFund>?>) {
        // Uses the same URL rule as fundingrate: contractID is appended only for a positive id,
        // and any other id requests every contract.
        var url = APIHelper.riskReservesPath
        if (contractId > 0) {
            url += "?contractID=$contractId"
        }
        if (requestHelper != null) {
            requestHelper!!.get(url, object : RequestHelper.RequestCallback {
                override fun onResult(data: String?, ok: Boolean, message: String) {
                    if (ok) {
                        try {
                            val jsonObject = JSONObject(data)
                            val errno = jsonObject.optString("errno")
                            val errmsg = jsonObject.optString("message")
                            // data is again a plain array. A missing array gives a null list along
                            // with the server's errno and message.
                            val result = jsonObject.optJSONArray("data")
                            if (result == null) {
                                response.onResponse(errno, errmsg, null)
                                return
                            }
                            // Each array element becomes one InsuranceFund, filled by fromJson, in
                            // reply order.
                            val rates: MutableList<InsuranceFund> = ArrayList()
                            for (i in 0 until result.length()) {
                                val jobj = result.getJSONObject(i)
                                if (jobj != null) {
                                    val rate = InsuranceFund()
                                    rate.fromJson(jobj)
                                    rates.add(rate)
                                }
                            }
                            response.onResponse(errno, errmsg, rates)
                        } catch (e: JSONException) {
                            LogHelper.log("riskReserves : $e")
                            response.onResponse("ERROR", e.toString(), null)
                        }
                    } else {
                        // Every transport failure is reported as NONETWORK with the localized
                        // no-network string, whatever the real message was. The real message
                        // survives only in the log.
                        LogHelper.log("riskReserves : $message")
                        response.onResponse("NONETWORK", SwapLogicGlobal.appContext.getString(R.string.str_no_network), null)
                    }
                }
            }, LogInfo())
        }
    }

    /**
     * 查询行情
     * @param contractId 合约ID
     * @param response 回调
     */
    fun tickers(contractId: Int, response: IResponse<List<ContractTicker>>) {
        // contractId also decides the caching below. Only 0 replaces the global ticker list; any
        // other id, including a negative one that sends the bare path, updates the single entry
        // for that id.
        var url = APIHelper.tickersPath
        if (contractId > 0) {
            url += "?contractID=$contractId"
        }
        if (requestHelper != null) {
            requestHelper!!.get(url, object : RequestHelper.RequestCallback {
                override fun onResult(data: String?, ok: Boolean, message: String) {
                    if (ok) {
                        try {
                            val jsonObject = JSONObject(data)
                            val errno = jsonObject.optString("errno")
                            val errmsg = jsonObject.optString("message")
                            // The reply nests the list one level down, as data.tickers, unlike
                            // fundingrate, where data itself is the array.
                            val result = jsonObject.optJSONObject("data")
                            if (result == null) {
                                if (response != null) {
                                    response.onResponse(errno, errmsg, null)
                                }
                                return
                            }
                            // A missing tickers array is treated like a missing data object: the
                            // caller gets a null list and the global cache is not touched.
                            val array = result.optJSONArray("tickers")
                            if (array == null) {
                                if (response != null) {
                                    response.onResponse(errno, errmsg, null)
                                }
                                return
                            }
                            val tickers: MutableList<ContractTicker> = ArrayList()
                            for (i in 0 until array.length()) {
                                val jobj = array.getJSONObject(i)
                                if (jobj != null) {
                                    val ticker = ContractTicker()
                                    ticker.fromJson(jobj)
                                    tickers.add(ticker)
                                }
                            }
                            // With id 0 the parsed list, even an empty one, becomes
                            // SwapLogicGlobal.contractTickers. Otherwise only the first ticker is
                            // stored under contractId, and an empty list changes nothing. The
                            // cache is written before the caller is answered, so the callback can
                            // already read the new values.
                            if (contractId == 0) {
                                SwapLogicGlobal.contractTickers = tickers
                            } else {
                                if (tickers.size > 0) {
                                    SwapLogicGlobal.updateContractTicker(contractId, tickers[0])
                                }
                            }
                            if (response != null) {
                                response.onResponse(errno, errmsg, tickers)
                            }
                        } catch (e: JSONException) {
                            // Only JSONException is caught, so ERROR here means the JSON itself
                            // could not be read. Other exceptions leave onResult unanswered.
                            LogHelper.log("tickers : $e")
                            if (response != null) {
                                response.onResponse("ERROR", e.toString(), null)
                            }
                        }
                    } else {
                        LogHelper.log("tickers : $message")
                        // Transport failures map to NONETWORK with the localized no-network text,
                        // matching riskReserves.
                        response.onResponse("NONETWORK", SwapLogicGlobal.appContext.getString(R.string.str_no_network), null)
                    }
                }
            }, LogInfo())
        }
    }

    /**
     * Lambda form of the ticker query. The callback receives the parsed list, an ok flag and a
     * message, and the same caching rule as the IResponse form applies.
     */
    fun tickers(contractId: Int, callback: (List<ContractTicker?>?, Boolean, String?) -> Unit) {
        // The question mark is always appended. With contractId 0 or below the request goes to the
        // path followed by a bare ?, while a positive id such as 12 gives ?contractID=12.
        var url = APIHelper.tickersPath + "?"
        if (contractId > 0) {
            url += "contractID=$contractId"
        }
        if (requestHelper != null) {
            requestHelper!!.get(url, object : RequestHelper.RequestCallback {
                override fun onResult(data: String?, ok: Boolean, message: String) {
                    // A parse error passes null with ok set to false. Parsing runs only on success,
                    // and a failure passes null together with the ok flag and the message.
                    if (ok) {
                        try {
                            val jsonObject = JSONObject(data)
                            // Neither data nor data.tickers is null-checked. If either is missing,
                            // the next call throws, and the catch turns it into a null list with
                            // ok false and the exception text.
                            val result = jsonObject.optJSONObject("data")
                            val array = result.optJSONArray("tickers")
                            val tickers: MutableList<ContractTicker?> = ArrayList()
                            for (i in 0 until array.length()) {
                                val jobj = array.getJSONObject(i)
                                if (jobj != null) {
                                    val ticker = ContractTicker()
                                    ticker.fromJson(jobj)
                                    tickers.add(ticker)
                                }
                            }
                            // Same cache rule as the IResponse overload: id 0 replaces the whole
                            // list, and any other id stores only the first ticker when there is
                            // one.
                            if (contractId == 0) {
                                SwapLogicGlobal.contractTickers = tickers
                            } else {
                                if (tickers.size > 0) {
                                    SwapLogicGlobal.updateContractTicker(contractId, tickers[0])
                                }
                            }
                            // On success the transport's own ok flag and message are forwarded
                            // unchanged alongside the parsed list.
                            callback(tickers, ok, message)
                        } catch (e: Exception) {
                            LogHelper.log("tickers : $e")
                            callback(null, false, e.toString())
                        }
                    } else {
                        // A transport failure forwards the original ok flag and message with a
                        // null list, without logging.
                        callback(null, ok, message)
                    }
                    return
                }
            }, LogInfo())
        }
    }

    /**
     * 查询交易
     * @param contractId 合约ID
     * @param response 回调
     */
    fun trades(contractId: Int, response: IResponse<List<ContractTrade?>?>) {
        // Public trade query sent through plain get. Its per-user counterpart, userTrades, goes
        // through getSigned but parses the same shape.
        var url = APIHelper.tradesPath
        if (contractId > 0) {
            url += "?contractID=$contractId"
        }
        if (requestHelper != null) {
            requestHelper!!.get(url, object : RequestHelper.RequestCallback {
                override fun onResult(data: String?, ok: Boolean, message: String) {
                    if (ok) {
                        try {
                            val jsonObject = JSONObject(data)
                            val errno = jsonObject.optString("errno")
                            val errmsg = jsonObject.optString("message")
                            // A reply without data gives a null list together with the server's
                            // errno and message.
                            val result = jsonObject.optJSONObject("data")
                            if (result == null) {
                                response.onResponse(errno, errmsg, null)
                                return
                            }
                            // Trades are read from data.trades. A missing array at either level
                            // answers with a null list instead of an empty one.
                            val array = result.optJSONArray("trades")
                            if (array == null) {
                                response.onResponse(errno, errmsg, null)
                                return
                            }
                            // Each object element becomes one ContractTrade in reply order. A
                            // non-object element throws and turns the whole reply into ERROR.
                            val trades: MutableList<ContractTrade?> = ArrayList()
                            for (i in 0 until array.length()) {
                                val jobj = array.getJSONObject(i)
                                if (jobj != null) {
                                    val trade = ContractTrade()
                                    trade.fromJson(jobj)
                                    trades.add(trade)
                                }
                            }
                            response.onResponse(errno, errmsg, trades)
                        } catch (e: Exception) {
                            // Unlike userTrades, this catch takes any Exception, so every parse
                            // problem is answered with ERROR.
                            LogHelper.log("trades : $e")
                            response.onResponse("ERROR", e.toString(), null)
                        }
                    } else {
                        LogHelper.log("trades : $message")
                        response.onResponse("NONETWORK", SwapLogicGlobal.appContext.getString(R.string.str_no_network), null)
                    }
                }
            }, LogInfo())
        }
    }

    /**
     * 查询用户成交信息
     * @param contractId 合约ID
     * @param response 回调
     */
    fun userTrades(contractId: Int, response: IResponse<List<ContractTrade>>) {
        // contractID is added only for a positive id, so 0 asks for the user's trades across all
        // contracts.
        var url = APIHelper.userTradesPath
        if (contractId > 0) {
            url += "?contractID=$contractId"
        }
        if (requestHelper != null) {
            // Goes through getSigned, unlike trades, and reads the same data.trades shape into
            // ContractTrade objects.
            requestHelper!!.getSigned(url, object : RequestHelper.RequestCallback {
                override fun onResult(data: String?, ok: Boolean, message: String) {
                    if (ok) {
                        try {
                            val jsonObject = JSONObject(data)
                            val errno = jsonObject.optString("errno")
                            val errmsg = jsonObject.optString("message")
                            val result = jsonObject.optJSONObject("data")
                            if (result == null) {
                                response.onResponse(errno, errmsg, null)
                                return
                            }
                            val array = result.optJSONArray("trades")
                            if (array == null) {
                                response.onResponse(errno, errmsg, null)
                                return
                            }
                            // The list is typed non-null here, while trades returns a list of
                            // nullable entries, although both fill it the same way.
                            val trades: MutableList<ContractTrade> = ArrayList()
                            for (i in 0 until array.length()) {
                                val jobj = array.getJSONObject(i)
                                if (jobj != null) {
                                    val trade = ContractTrade()
                                    trade.fromJson(jobj)
                                    trades.add(trade)
                                }
                            }
                            response.onResponse(errno, errmsg, trades)
                        } catch (e: JSONException) {
                            LogHelper.log("trades : $e")
                            response.onResponse("ERROR", e.toString(), null)
                        }
                    } else {
                        LogHelper.log("trades : $message")
                        response.onResponse("NONETWORK", SwapLogicGlobal.appContext.getString(R.string.str_no_network), null)
                    }
                }
            }, LogInfo())
        }
    }

    /**
     * 提交委托
     * @param order 待提交的委托
     * @param response 回调
     */
    fun submitOrder(order: ContractOrder, response: IResponse<String?>) {
        // Unlike submitPlanOrder, this method tests ok, but only after parsing. That way a server
        // error body is still read for its errno and message.
        val url = APIHelper.submitOrderPath
        if (requestHelper != null) {
            requestHelper!!.postSigned(url, order.toJson(), object : RequestHelper.RequestCallback {
                override fun onResult(data: String?, ok: Boolean, message: String) {
                    try {
                        // The body is parsed before ok is tested. A failure whose data is not JSON
                        // therefore jumps straight to the ERROR branch, and the loading check
                        // below never runs.
                        val jsonObject = JSONObject(data)
                        val errno = jsonObject.optString("errno")
                        val errmsg = jsonObject.optString("message")
                        if (ok) {
                            val result = jsonObject.optJSONObject("data")
                            if (result == null) {
                                response.onResponse(errno, errmsg, null)
                                return
                            }
                            // Success returns the order_id string and then sends
                            // EVENT_ORDER_CANCELLED with the submitted order, after the caller has
                            // its answer.
                            response.onResponse(errno, errmsg, result.optString("order_id"))
                            LogicContractOrder.getInstance().notifyOrderEvent(LogicContractOrder.EVENT_ORDER_CANCELLED, order)
                        } else {
                            LogHelper.log("-------------submitOrder : $errmsg")
                            // loading is compared with the message field of the parsed body here,
                            // not with the transport message as in fundingrate. A match ends with
                            // neither a callback nor an order event.
                            if ("loading" == errmsg) {
                                // 加载中不回调
                            } else {
                                // Other failures answer with an empty string as the id, while a
                                // parse failure passes null. The order event is still sent after
                                // the callback.
                                response.onResponse(errno, errmsg, "")
                                LogicContractOrder.getInstance().notifyOrderEvent(LogicContractOrder.EVENT_ORDER_CANCELLED, order)
                            }
                        }
                    } catch (e: Exception) {
                        LogHelper.log("------------------submitOrder : $e")
                        response.onResponse("ERROR", e.toString(), null)
                    }
                }
            }, LogInfo())
        }
    }

    /**
     * 创建合约账户信息
     * @param contractId 合约ID
     * @param response 回调
     */
    fun createContractAccount(contractId: Int, response: IResponse<Void?>) {
        // The id is sent as contractID only when positive. The request goes through getSigned, and
        // the reply is expected to carry only errno and message, with no payload.
        var url = APIHelper.createContractAccountPath
        if (contractId > 0) {
            url += "?contractID=$contractId"
        }
        if (requestHelper != null) {
            requestHelper!!.getSigned(url, object : RequestHelper.RequestCallback {
                override fun onResult(data: String?, ok: Boolean, message: String) {
                    if (ok) {
                        // No try surrounds this parse. A JSONException thrown here leaves onResult
                        // without any call to response.
                        val jo = JSONObject(data)
                        val errno = jo.optString("errno")
                        val errmsg = jo.optString("message")
                        response.onResponse(errno, errmsg, null)
                        // The raw reply is logged only after the caller has been answered.
                        LogHelper.log("-------------createContractAccount : $data")
                    } else {
                        LogHelper.log("createContractAccount : $message")
                        // Transport failures report NONETWORK with the localized no-network text.
                        response.onResponse("NONETWORK", SwapLogicGlobal.appContext.getString(R.string.str_no_network), null)
                    }
                }
            }, LogInfo())
        }
    }

    /**
     * 取消委托
     * @param orders 待取消的委托列表
     * @param response 回调
     */
    fun cancelOrders(orders: ContractOrders, response: IResponse<List<Long?>?>) {
        // The whole ContractOrders value is serialized once and placed as the only element of an
        // array under the orders key. For example, the body is {"orders":[ ...orders.toJson()...
        // ]}, sent as a signed POST.
        val url = APIHelper.cancelOrdersPath
        val param = JSONObject()
        val array = JSONArray()
        array.put(orders.toJson())
        param.put("orders", array)
        if (requestHelper != null) {
            requestHelper!!.postSigned(url, param, object : RequestHelper.RequestCallback {
                override fun onResult(data: String?, ok: Boolean, message: String) {
                    // Only an ok reply is parsed. A transport failure produces no callback at all.
                    if (ok) {
                        try {
                            val jsonObject = JSONObject(data)
                            val errno = jsonObject.optString("errno")
                            val errmsg = jsonObject.optString("message")
                            // Without a data object the caller gets null, and no order event
                            // fires.
                            val result = jsonObject.optJSONObject("data")
                            if (result == null) {
                                response.onResponse(errno, errmsg, null)
                                return
                            }
                            // Each entry of data.failed is read with getLong, so a non-numeric
                            // entry throws and ends in the catch. When the array exists, the ids
                            // are returned and EVENT_ORDER_CHANGED is sent with no order. When it
                            // is absent, the caller gets null and no event is sent.
                            val array = result.optJSONArray("failed")
                            val failed: MutableList<Long?> = ArrayList()
                            if (array != null) {
                                for (i in 0 until array.length()) {
                                    failed.add(array.getLong(i))
                                }
                                response.onResponse(errno, errmsg, failed)
                                LogicContractOrder.getInstance().notifyOrderEvent(LogicContractOrder.EVENT_ORDER_CHANGED, null)
                            } else {
                                LogHelper.log("-------------cancelOrders : $errmsg")
                                response.onResponse(errno, errmsg, null)
                            }
                        } catch (e: Exception) {
                            LogHelper.log("------------------cancelOrders : $e")
                            // Parse errors here are reported with the code NONETWORK and the
                            // exception text, not with ERROR as in most query methods.
                            response.onResponse("NONETWORK", e.toString(), null)
                        }
                    }
                }
            }, LogInfo())
        }
    }

    /**
     * 查询仓位
     * @param contractId 合约ID
     * @param status 查询状态
     * @param offset 起始页数
     * @param size 每页条数
     * @param response 回调
     */
    fun userPositions(contractId: Int, status: Int, offset: Int, size: Int, response: IResponse<List<ContractPosition?>?>) {
        // Parameters are joined so that at most one ? leads. contractId 7, status 1, offset 0 and
        // size 20 give ?contractID=7&status=1&offset=0&size=20, while contractId 0, status 0 and
        // size 10 give ?offset=0&size=10. A size of 0 or less drops both paging parameters, and a
        // status of 0 or less drops status.
        var url = APIHelper.userPositionsPath
        if (contractId > 0) {
            url += "?contractID=" + contractId
            if (status > 0) {
                url += "&status=$status"
            }
            if (size > 0) {
                url += "&offset=" + offset + "&size=" + size
            }
        } else {
            if (status > 0) {
                url += "?status=$status"
            }
            if (size > 0) {
                url += (if (status > 0) "&" else "?") + "offset=" + offset + "&size=" + size
            }
        }
        if (requestHelper != null) {
            requestHelper!!.getSigned(url, object : RequestHelper.RequestCallback {
                override fun onResult(data: String?, ok: Boolean, message: String) {
                    if (ok) {
                        try {
                            // Parsing runs only for an ok reply, and a missing data object answers
                            // with null and leaves the position cache alone.
                            val jsonObject = JSONObject(data)
                            val errno = jsonObject.optString("errno")
                            val errmsg = jsonObject.optString("message")
                            val result = jsonObject.optJSONObject("data")
                            if (result == null) {
                                response.onResponse(errno, errmsg, null)
                                return
                            }
                            // A missing positions array also answers with null, and it too leaves
                            // BTContract untouched, unlike the coinCode overload below.
                            val array = result.optJSONArray("positions")
                            if (array == null) {
                                response.onResponse(errno, errmsg, null)
                                return
                            }
                            val positions: MutableList<ContractPosition?> = ArrayList()
                            for (i in 0 until array.length()) {
                                // getJSONObject throws for a non-object element, and the catch
                                // below handles only JSONException, so that failure is answered
                                // with ERROR.
                                val jobj = array.getJSONObject(i)
                                if (jobj != null) {
                                    val position = ContractPosition()
                                    position.fromJson(jobj)
                                    positions.add(position)
                                }
                            }
                            // BTContract is written with a list only for status 1 with results. An
                            // empty result stores null for any status.
                            if (positions.size > 0) {
                                if (status == 1) {
                                    // Order matters here. The list is first stored under
                                    // contractId. Then, for id 0, clearPositions runs and the map
                                    // is rebuilt by contractName, with each position appended to
                                    // the list for its name, which is created empty the first time
                                    // the name is seen. Two positions sharing a contractName end
                                    // up in one list, in reply order.
                                    BTContract.getInstance().setPositions(contractId, positions)
                                    if (contractId == 0) {
                                        BTContract.getInstance().clearPositions()
                                        for (position in positions) {
                                            if (position != null) {
                                                val coinCode = position.contractName
                                                if (BTContract.getInstance().getPositionMap().get(coinCode) == null) {
                                                    BTContract.getInstance().setPositions(coinCode, java.util.ArrayList())
                                                }
                                                val list = BTContract.getInstance().getPositionMap().get(coinCode)
                                                list?.add(position)
                                            }
                                        }
                                    }
                                }
                            } else {
                                // An empty result stores null for this contractId, whatever status
                                // was asked for.
                                BTContract.getInstance().setPositions(contractId, null)
                            }
                            response.onResponse(errno, errmsg, positions)
                            // EVENT_ACCOUNT_CHANGED goes out with no account after every
                            // successful parse, including an empty one, and only after the
                            // caller's callback.
                            LogicUserState.getInstance().dispatchAccountEvent(LogicUserState.EVENT_ACCOUNT_CHANGED, null)
                        } catch (e: JSONException) {
                            LogHelper.log("userPositions : $e")
                            response.onResponse("ERROR", e.toString(), null)
                        }
                    } else {
                        LogHelper.log("userPositions : $message")
                        response.onResponse("NONETWORK", SwapLogicGlobal.appContext.getString(R.string.str_no_network), null)
                    }
                }
            }, LogInfo())
        }
    }

    /**
     * 取消计划委托（批量）
     * @param orders 待取消的计划委托列表
     * @param response 回调
     */
    fun cancelPlanOrders(orders: ContractOrders, response: IResponse<List<Long?>?>) {
        // Builds the same one-element orders array as cancelOrders but posts it to the plan-order
        // path.
        val url = APIHelper.cancelPlanOrdersPath
        val param = JSONObject()
        val array = JSONArray()
        array.put(orders.toJson())
        param.put("orders", array)
        if (requestHelper != null) {
            requestHelper!!.postSigned(url, param, object : RequestHelper.RequestCallback {
                override fun onResult(data: String?, ok: Boolean, message: String) {
                    try {
                        // Parsing comes before the ok test, so a failure body that is not JSON is
                        // reported as NONETWORK with the exception text. A parsed reply with ok
                        // false gives no callback at all.
                        val jsonObject = JSONObject(data)
                        val errno = jsonObject.optString("errno")
                        val errmsg = jsonObject.optString("message")
                        if (ok) {
                            val result = jsonObject.optJSONObject("data")
                            if (result == null) {
                                response.onResponse(errno, errmsg, null)
                                return
                            }
                            // data.failed is handled as in cancelOrders, with getLong per entry
                            // and EVENT_ORDER_CHANGED after the callback. When the array is
                            // missing, a message of loading suppresses the callback.
                            val array = result.optJSONArray("failed")
                            val failed: MutableList<Long?> = ArrayList()
                            if (array != null) {
                                for (i in 0 until array.length()) {
                                    failed.add(array.getLong(i))
                                }
                                response.onResponse(errno, errmsg, failed)
                                LogicContractOrder.getInstance().notifyOrderEvent(LogicContractOrder.EVENT_ORDER_CHANGED, null)
                            } else {
                                // This log tag is shared with cancelOrders, so plan-order failures
                                // appear under the same name.
                                LogHelper.log("-------------cancelOrders : $errmsg")
                                if ("loading" == errmsg) {
                                    // 加载中不回调
                                } else {
                                    response.onResponse(errno, errmsg, null)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        LogHelper.log("------------------cancelOrders : $e")
                        response.onResponse("NONETWORK", e.toString(), null)
                    }
                }
            }, LogInfo())
        }
    }

    /**
     * 查询委托
     * @param contractId 合约ID
     * @param offset 起始页数
     * @param size 每页条数
     * @param status 委托状态
     * @param response 回调
     */
    fun userOrders(contractId: Int, offset: Int, size: Int, status: Int, response: IResponse<List<ContractOrder?>?>) {
        // All four parameters are always sent, even when offset or size is 0, and contractID is
        // added only for a positive id. For example, contractId 3, offset 0, size 20 and status 1
        // give ?contractID=3&offset=0&size=20&status=1.
        val url: String
        url = if (contractId > 0) {
            APIHelper.userOrdersPath + "?contractID=" + contractId + "&offset=" + offset + "&size=" + size + "&status=" + status
        } else {
            APIHelper.userOrdersPath + "?offset=" + offset + "&size=" + size + "&status=" + status
        }
        if (requestHelper != null) {
            requestHelper!!.getSigned(url, object : RequestHelper.RequestCallback {
                override fun onResult(data: String?, ok: Boolean, message: String) {
                    // The ok flag is never checked. Whatever arrives in data is parsed, and a body
                    // that is not JSON ends in ERROR.
                    try {
                        val jsonObject = JSONObject(data)
                        val errno = jsonObject.optString("errno")
                        val errmsg = jsonObject.optString("message")
                        val result = jsonObject.optJSONObject("data")
                        if (result == null) {
                            response.onResponse(errno, errmsg, null)
                            return
                        }
                        // Orders come from data.orders. A missing level answers with null and
                        // leaves orderCache unchanged.
                        val array = result.optJSONArray("orders")
                        if (array == null) {
                            response.onResponse(errno, errmsg, null)
                            return
                        }
                        val orders: MutableList<ContractOrder> = ArrayList()
                        for (i in 0 until array.length()) {
                            val jobj = array.getJSONObject(i)
                            if (jobj != null) {
                                val order = ContractOrder()
                                order.fromJson(jobj)
                                orders.add(order)
                            }
                        }
                        // Only status 1 or 2 with a non-empty list updates orderCache. An empty
                        // result keeps the previous entry for that contractId.
                        if (status == 2 || status == 1) {
                            if (orders.size > 0) {
                                orderCache.put(contractId, orders)
                            }
                        }
                        response.onResponse(errno, errmsg, orders)
                    } catch (e: Exception) {
                        LogHelper.log("------------------userOrders : $e")
                        response.onResponse("ERROR", e.toString(), null)
                    }
                }
            }, LogInfo())
        }
    }

    /**
     * 查询全局数据
     * @param response 回调
     */
    fun queryGlobal(response: IResponse<GlobalData?>) {
        // Fetches the global snapshot through plain get, with no parameters.
        if (requestHelper != null) {
            requestHelper!!.get(APIHelper.globalPath, object : RequestHelper.RequestCallback {
                override fun onResult(data: String?, ok: Boolean, message: String) {
                    if (ok) {
                        try {
                            val jsonObject = JSONObject(data)
                            val errno = jsonObject.optString("errno")
                            val errmsg = jsonObject.optString("message")
                            val result = jsonObject.optJSONObject("data")
                            if (result == null) {
                                if (response != null) {
                                    response.onResponse(errno, errmsg, null)
                                }
                                return
                            }
                            // The parsed GlobalData replaces SwapLogicGlobal.globalData, and the
                            // three rates are derived before the caller is answered, so the
                            // callback and later listeners both see the new values.
                            val globalData = GlobalData()
                            globalData.fromJson(result)
                            SwapLogicGlobal.globalData = globalData
                            // rateC and rateD are each rounded to 6 decimal places by
                            // MathHelper.round. rateE is their product and is not rounded again;
                            // for example, rateD 2000.5 and rateC 7.1 give rateE of about
                            // 14203.55.
                            SwapLogicGlobal.rateC = MathHelper.round(globalData.getUsd_rate("CNY"), 6) //人民币汇率
                            SwapLogicGlobal.rateD = MathHelper.round(globalData.getCoin_price_usd("ETH"), 6) //ETH美金汇率
                            SwapLogicGlobal.rateE = SwapLogicGlobal.rateD * SwapLogicGlobal.rateC //ETH人民币汇率
                            if (response != null) {
                                response.onResponse(errno, errmsg, globalData)
                            }

                            // 发出更新事件
                            SwapLogicGlobal.getInstance().notifyListeners(SwapLogicGlobal.EVENT_STOCKS_UPDATED)
                        } catch (e: JSONException) {
                            // Only JSONException is caught, and no update event is fired on this
                            // path.
                            LogHelper.log("queryGlobal : $e")
                            if (response != null) {
                                response.onResponse("ERROR", e.toString(), null)
                            }
                        }
                    } else {
                        LogHelper.log("queryGlobal : $message")
                        response.onResponse("NONETWORK", SwapLogicGlobal.appContext.getString(R.string.str_no_network), null)
                    }
                }
            }, LogInfo())
        }
    }

    /**
     * 查询指数信息
     * @param response 回调
     */
    fun indexes(response: IResponse<List<ContractIndex?>?>) {
        // data is read as a plain array of index objects. A transport failure produces no
        // callback.
        if (requestHelper != null) {
            requestHelper!!.get(APIHelper.indexesPath, object : RequestHelper.RequestCallback {
                override fun onResult(data: String?, ok: Boolean, message: String) {
                    if (ok) {
                        try {
                            val jsonObject = JSONObject(data)
                            val errno = jsonObject.optString("errno")
                            val errmsg = jsonObject.optString("message")
                            // A missing array answers with null. An empty array gives an empty
                            // list.
                            val result = jsonObject.optJSONArray("data")
                            if (result == null) {
                                response.onResponse(errno, errmsg, null)
                                return
                            }
                            // Each object element becomes one ContractIndex in reply order, and
                            // any parse exception is answered with ERROR.
                            val indexes: MutableList<ContractIndex?> = ArrayList()
                            for (i in 0 until result.length()) {
                                val jobj = result.getJSONObject(i)
                                if (jobj != null) {
                                    val index = ContractIndex()
                                    index.fromJson(jobj)
                                    indexes.add(index)
                                }
                            }
                            response.onResponse(errno, errmsg, indexes)
                        } catch (e: Exception) {
                            LogHelper.log("------------------indexes : " + e.toString() + ".toString()")
                            response.onResponse("ERROR", e.toString(), null)
                        }
                    }
                }
            }, LogInfo())
        }
    }

    /**
     * 查询计划委托
     * @param contractId 合约ID
     * @param offset 起始页数
     * @param size 每页条数
     * @param status 委托状态
     * @param response 回调
     */
    fun userPlanOrders(contractId: Int, offset: Int, size: Int, status: Int, response: IResponse<List<ContractOrder?>?>) {
        // Same URL shape as userOrders: offset, size and status are always present, and contractID
        // is added only for a positive id.
        val url: String
        url = if (contractId > 0) {
            (APIHelper.userPlanOrdersPath + "?contractID=" + contractId.toString()
                    + "&offset=" + offset.toString() + "&size=" + size.toString() + "&status=" + status)
        } else {
            APIHelper.userPlanOrdersPath + "?offset=" + offset.toString() + "&size=" + size.toString() + "&status=" + status
        }
        if (requestHelper != null) {
            requestHelper!!.getSigned(url, object : RequestHelper.RequestCallback {
                override fun onResult(data: String?, ok: Boolean, message: String) {
                    if (ok) {
                        try {
                            val jsonObject = JSONObject(data)
                            val errno = jsonObject.optString("errno")
                            val errmsg = jsonObject.optString("message")
                            // A missing data object or orders array answers with null and does not
                            // touch the plan-order cache.
                            val result = jsonObject.optJSONObject("data")
                            if (result == null) {
                                response.onResponse(errno, errmsg, null)
                                return
                            }
                            val array = result.optJSONArray("orders")
                            if (array == null) {
                                response.onResponse(errno, errmsg, null)
                                return
                            }
                            // Each element is parsed into a ContractOrder, the same model
                            // userOrders uses.
                            val planOrders: MutableList<ContractOrder?> = ArrayList()
                            for (i in 0 until array.length()) {
                                val jobj = array.getJSONObject(i)
                                if (jobj != null) {
                                    val planOrder = ContractOrder()
                                    planOrder.fromJson(jobj)
                                    planOrders.add(planOrder)
                                }
                            }
                            // Only status 2 refreshes BTContract's plan orders for this
                            // contractId, and it stores null when the list is empty. userOrders,
                            // by contrast, keeps the old entry when its result is empty.
                            if (status == 2) {
                                if (planOrders.size > 0) {
                                    BTContract.getInstance().setPlanOrders(contractId, planOrders)
                                } else {
                                    BTContract.getInstance().setPlanOrders(contractId, null)
                                }
                            }
                            response.onResponse(errno, errmsg, planOrders)
                        } catch (e: JSONException) {
                            // Parse errors are shown with showInfo rather than written through
                            // LogHelper, then reported as ERROR.
                            showInfo("userPlanOrders : $e")
                            response.onResponse("ERROR", e.toString(), null)
                        }
                    } else {
                        LogHelper.log("userPlanOrders : $message")
                        response.onResponse("NONETWORK", SwapLogicGlobal.appContext.getString(R.string.str_no_network), null)
                    }
                }
            }, LogInfo())
        }
    }

    /**
     * 盈亏试算
     * @param contractId 合约ID
     * @param mask 掩码
     * @param positionId 仓位ID
     * @param single true 多头仓位    false 空头仓位
     * @param response 回调
     */
    fun calculate(
        contractId: Int,
        mask: Int,
        positionId: Long,
        single: Boolean,
        response: IResponse<ContractPosition?>?
    ) {
        // The request body has the shape {mask, positons: [{contract_id, long_position or
        // short_position: {position_id}}]}, with single choosing the side key. The request array
        // sits under the key positons, while the reply is read from positions.
        val param = JSONObject()
        try {
            param.put("mask", mask)
            val array = JSONArray()
            val item = JSONObject()
            item.put("contract_id", contractId)
            if (single) {
                val subItem = JSONObject()
                subItem.put("position_id", positionId)
                item.put("long_position", subItem)
            } else {
                val subItem = JSONObject()
                subItem.put("position_id", positionId)
                item.put("short_position", subItem)
            }
            array.put(item)
            param.put("positons", array)
        } catch (e: Exception) {
        }
        // response is nullable in this method, so every answer goes through a safe call.
        if (requestHelper != null) {
            requestHelper!!.postSigned(APIHelper.calculatePath, param, object : RequestHelper.RequestCallback {
                override fun onResult(data: String?, ok: Boolean, message: String) {
                    if (ok) {
                        try {
                            val jsonObject = JSONObject(data)
                            val errno = jsonObject.optString("errno")
                            val errmsg = jsonObject.optString("message")
                            // A missing data object or positions array answers with a null
                            // position.
                            val result = jsonObject.optJSONObject("data")
                            if (result == null) {
                                response?.onResponse(errno, errmsg, null)
                                return
                            }
                            val array = result.optJSONArray("positions")
                            if (array == null) {
                                response?.onResponse(errno, errmsg, null)
                                return
                            }
                            // Only the first element of data.positions is used. Its long_position
                            // or short_position object, chosen by single just as in the request,
                            // is parsed into the returned ContractPosition.
                            if (array.length() > 0) {
                                val obj = array.getJSONObject(0)
                                if (obj == null) {
                                    response?.onResponse(errno, errmsg, null)
                                    return
                                }
                                if (single) {
                                    val position = ContractPosition()
                                    // optJSONObject yields null when the chosen side is absent,
                                    // and that null is what gets handed to fromJson.
                                    position.fromJson(obj.optJSONObject("long_position"))
                                    response?.onResponse(errno, errmsg, position)
                                } else {
                                    val position = ContractPosition()
                                    position.fromJson(obj.optJSONObject("short_position"))
                                    response?.onResponse(errno, errmsg, position)
                                }
                            } else {
                                // An empty positions array answers with null.
                                response?.onResponse(errno, errmsg, null)
                            }
                        } catch (e: Exception) {
                            // Any exception is shown with showInfo and answered with ERROR if a
                            // response was supplied.
                            showInfo("------------------calculate : $e")
                            if (response != null) {
                                response.onResponse("ERROR", e.toString(), null)
                            }
                        }
                    } else {
                        // A transport failure is only shown through showInfo, and the caller is
                        // never answered.
                        showInfo("------------------calculate : $message")
                    }
                }
            }, LogInfo())
        }
    }

    /**
     * 查询深度
     * @param contractId 合约ID
     * @param count 数量，大于 0 时才传
     * @param response 回调
     */
    fun queryDepth(contractId: Int, count: Int, response: IResponse<Depth?>) {
        // The contract id is appended directly to depthPath with no separator, and count is joined
        // with &. For example, id 3 and count 50 give depthPath followed by 3&count=50, while a
        // count of 0 or less sends no count.
        var url = APIHelper.depthPath + contractId
        if (count > 0) {
            url += "&count=$count"
        }
        if (requestHelper != null) {
            requestHelper!!.get(url, object : RequestHelper.RequestCallback {
                override fun onResult(data: String?, ok: Boolean, message: String) {
                    if (ok) {
                        try {
                            val jsonObject = JSONObject(data)
                            val errno = jsonObject.optString("errno")
                            val errmsg = jsonObject.optString("message")
                            val result = jsonObject.optJSONObject("data")
                            if (result == null) {
                                response.onResponse(errno, errmsg, null)
                                return
                            }
                            val depth = Depth()
                            depth.fromJson(result)
                            // The parsed Depth replaces SwapLogicGlobal.depth before the caller is
                            // answered. A missing data object leaves the old value in place.
                            SwapLogicGlobal.depth = depth
                            response.onResponse(errno, errmsg, depth)
                        } catch (e: JSONException) {
                            LogHelper.log("queryDepth : $e")
                            response.onResponse("ERROR", e.toString(), null)
                        }
                    } else {
                        LogHelper.log("queryDepth : $message")
                        response.onResponse("NONETWORK", SwapLogicGlobal.appContext.getString(R.string.str_no_network), null)
                    }
                }
            }, LogInfo())
        }
    }

    /**
     * 查询合约信息
     * @param contractId 合约ID
     * @param response 回调
     */
    fun contracts(contractId: Int, response: IResponse<List<ContractBasic?>?>) {
        // Parameters are built in two steps: first contractID for a positive id, then exchange
        // from DeviceUtil, joined with & or ? depending on whether contractID was added. For id 5
        // the suffix is ?contractID=5&exchange= followed by the exchange value, and for id 0 it is
        // ?exchange= followed by that value.
        var url = APIHelper.contractsPath
        if (contractId > 0) {
            url += "?contractID=$contractId"
        }
        try {
            val exchange = DeviceUtil.getExchange(SwapLogicGlobal.appContext)
            if (contractId > 0) {
                url += "&exchange=$exchange"
            } else {
                url += "?exchange=$exchange"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (requestHelper != null) {
            requestHelper!!.get(url, object : RequestHelper.RequestCallback {
                override fun onResult(data: String?, ok: Boolean, message: String) {
                    if (ok) {
                        try {
                            val jsonObject = JSONObject(data)
                            val errno = jsonObject.optString("errno")
                            val errmsg = jsonObject.optString("message")
                            val result = jsonObject.optJSONObject("data")
                            if (result == null) {
                                response?.onResponse(errno, errmsg, null)
                                return
                            }
                            // Contracts come from data.contracts. A missing level answers with
                            // null, leaves contractList unchanged and fires no event.
                            val array = result.optJSONArray("contracts")
                            if (array == null) {
                                response?.onResponse(errno, errmsg, null)
                                return
                            }
                            val contracts: MutableList<ContractBasic?> = ArrayList()
                            for (i in 0 until array.length()) {
                                val jobj = array.getJSONObject(i)
                                if (jobj != null) {
                                    val contract = ContractBasic()
                                    contract.fromJson(jobj)
                                    contracts.add(contract)
                                }
                            }
                            // The parsed list, even an empty one, replaces
                            // SwapLogicGlobal.contractList before the caller is answered.
                            // EVENT_SPOT_UPDATED is fired after the callback.
                            SwapLogicGlobal.contractList = contracts
                            if (response != null) {
                                response.onResponse(errno, errmsg, contracts)
                            }

                            // 发出更新事件
                            SwapLogicGlobal.getInstance().notifyListeners(SwapLogicGlobal.EVENT_SPOT_UPDATED)
                        } catch (e: JSONException) {
                            // Only JSONException is caught, and the update event does not fire on
                            // this path.
                            LogHelper.log("contracts : $e")
                            if (response != null) {
                                response.onResponse("ERROR", e.toString(), null)
                            }
                        }
                    } else {
                        LogHelper.log("contracts : $message")
                        response.onResponse("NONETWORK", SwapLogicGlobal.appContext.getString(R.string.str_no_network), null)
                    }
                }
            }, LogInfo())
        }
    }

    /**
     * 调整保证金
     * @param contractId 合约ID
     * @param positionId 仓位ID
     * @param vol 保证金数量(String类型)
     * @param operType 操作类型
     * @param response 回调
     */
    fun marginOper(contractId: Int, positionId: Long, vol: String, operType: Int, response: IResponse<Void?>) {
        // Builds the signed POST body from the four arguments. vol is sent as the string it was
        // given, not converted to a number.
        val param = JSONObject()
        try {
            param.put("contract_id", contractId)
            param.put("position_id", positionId)
            param.put("vol", vol)
            param.put("oper_type", operType)
        } catch (e: Exception) {
        }
        if (requestHelper != null) {
            requestHelper!!.postSigned(APIHelper.marginOperPath, param, object : RequestHelper.RequestCallback {
                override fun onResult(data: String?, ok: Boolean, message: String) {
                    if (ok) {
                        try {
                            val jobj = JSONObject(data)
                            val errno = jobj.optString("errno")
                            val errmsg = jobj.optString("message")
                            // The reply carries no payload, so the caller gets only errno and
                            // message.
                            response.onResponse(errno, errmsg, null)
                        } catch (e: JSONException) {
                            LogHelper.log("marginOper : $e")
                            response.onResponse("ERROR", e.toString(), null)
                        }
                    } else {
                        LogHelper.log("marginOper : $message")
                        // Transport failures pass the raw transport message with NONETWORK, rather
                        // than the localized no-network text that several other methods use.
                        response.onResponse("NONETWORK", message, null)
                    }
                }
            }, LogInfo())
        }
    }

    /**
     * 查询强平记录
     * @param orderId 委托ID
     * @param response 回调
     */
    fun liqRecord(orderId: Long, response: IResponse<List<ContractLiqRecord?>?>) {
        // orderID is added only for a positive id. Otherwise the signed query carries no
        // parameter.
        var url = APIHelper.userLiqRecordsPath
        if (orderId > 0) {
            url += "?orderID=$orderId"
        }
        if (requestHelper != null) {
            requestHelper!!.getSigned(url, object : RequestHelper.RequestCallback {
                override fun onResult(data: String?, ok: Boolean, message: String) {
                    if (ok) {
                        try {
                            val jobj = JSONObject(data)
                            val errno = jobj.optString("errno")
                            val errmsg = jobj.optString("message")
                            val result = jobj.optJSONObject("data")
                            if (result == null) {
                                response.onResponse(errno, errmsg, null)
                                return
                            }
                            // Records come from data.records. A missing level gives a null list.
                            val array = result.optJSONArray("records")
                            if (array == null) {
                                response.onResponse(errno, errmsg, null)
                                return
                            }
                            // Each object element becomes one ContractLiqRecord in reply order.
                            val records: MutableList<ContractLiqRecord?> = ArrayList()
                            for (i in 0 until array.length()) {
                                val jrecord = array.getJSONObject(i)
                                if (jrecord != null) {
                                    val record = ContractLiqRecord()
                                    record.fromJson(jrecord)
                                    records.add(record)
                                }
                            }
                            response.onResponse(errno, errmsg, records)
                        } catch (e: JSONException) {
                            LogHelper.log("liqRecord : $e")
                            // A JSONException is reported as NONETWORK with the localized
                            // no-network text, while a transport failure produces no callback.
                            response.onResponse("NONETWORK", SwapLogicGlobal.appContext.getString(R.string.str_no_network), null)
                        }
                    }
                }
            }, LogInfo())
        }
    }

    /**
     * 获取给定时间段的K线数据
     * @param contractId 合约ID
     * @param from 时间起点
     * @param to 时间终点
     * @param unit 数据跨度单位
     * @param resolution 数据粒度
     * @param response 回调
     */
    fun queryContractSpot(contractId: Int, from: Long, to: Long, unit: Int, resolution: String, response: IResponse<List<ContractSpot?>?>) {
        // All five parameters are added only for a positive contractId. With 0 or below, the bare
        // quotePath is requested and from, to, unit and resolution are ignored. For contractId 2,
        // from 1000, to 2000, unit 1 and resolution 60 the suffix is
        // ?contractID=2&startTime=1000&endTime=2000&unit=1&resolution=60.
        var url = APIHelper.quotePath
        if (contractId > 0) {
            url += "?contractID=$contractId"
            url += "&startTime=$from"
            url += "&endTime=$to"
            url += "&unit=$unit"
            url += "&resolution=$resolution"
        }
        if (requestHelper != null) {
            requestHelper!!.get(url, object : RequestHelper.RequestCallback {
                override fun onResult(data: String?, ok: Boolean, message: String) {
                    if (ok) {
                        try {
                            val jsonObject = JSONObject(data)
                            val errno = jsonObject.optString("errno")
                            val errmsg = jsonObject.optString("message")
                            // data is a plain array, and each object element becomes one
                            // ContractSpot in reply order. A missing array answers with null.
                            val result = jsonObject.optJSONArray("data")
                            if (result == null) {
                                response.onResponse(errno, errmsg, null)
                                return
                            }
                            val contractSpots: MutableList<ContractSpot?> = ArrayList()
                            for (i in 0 until result.length()) {
                                val jobj = result.getJSONObject(i)
                                if (jobj != null) {
                                    val contractSpot = ContractSpot()
                                    contractSpot.fromJson(jobj)
                                    contractSpots.add(contractSpot)
                                }
                            }
                            response.onResponse(errno, errmsg, contractSpots)
                        } catch (e: JSONException) {
                            // Only JSONException is caught, so ERROR here means the body could not
                            // be read as the expected JSON.
                            LogHelper.log("queryContractSpot : $e")
                            response.onResponse("ERROR", e.toString(), null)
                        }
                    } else {
                        LogHelper.log("queryContractSpot : $message")
                        response.onResponse("NONETWORK", SwapLogicGlobal.appContext.getString(R.string.str_no_network), null)
                    }
                }
            }, LogInfo())
        }
    }

    /**
     * 查询用户持仓列表
     * @param coinCode 币种
     * @param status 查询状态
     * @param offset 起始页数
     * @param pageSize 每页条数
     * @param response 回调
     */
    fun userPositions(coinCode: String, status: Int, offset: Int, pageSize: Int, response: IResponse<List<ContractPosition?>?>) {
        // Uses the same parameter rules as the id-based overload, keyed by coinCode instead.
        // TextUtils.isEmpty treats null and an empty string alike, and either one sends no
        // coinCode. coinCode is inserted as it is, with no URL encoding.
        var url = APIHelper.userPositionsPath
        if (!TextUtils.isEmpty(coinCode)) {
            url = "$url?coinCode=$coinCode"
            if (status > 0) {
                url = "$url&status=$status"
            }
            if (pageSize > 0) {
                url = url + "&offset=" + offset + "&size=" + pageSize
            }
        } else {
            if (status > 0) {
                url += "?status=$status"
            }
            if (pageSize > 0) {
                url += (if (status > 0) "&" else "?") + "offset=" + offset + "&size=" + pageSize
            }
        }
        if (requestHelper != null) {
            requestHelper!!.getSigned(url, object : RequestHelper.RequestCallback {
                override fun onResult(data: String?, ok: Boolean, message: String) {
                    // The ok flag is not checked, so the body is parsed in every case, and a body
                    // that is not JSON raises JSONException, answered with ERROR.
                    try {
                        val jsonObject = JSONObject(data)
                        val errno = jsonObject.optString("errno")
                        val errmsg = jsonObject.optString("message")
                        val result = jsonObject.optJSONObject("data")
                        if (result == null) {
                            response.onResponse(errno, errmsg, null)
                            return
                        }
                        val array = result.optJSONArray("positions")
                        if (array == null) {
                            // A missing positions array clears the cache for coinCode to null
                            // before answering, which the id-based overload does not do.
                            BTContract.getInstance().setPositions(coinCode, null)
                            response.onResponse(errno, errmsg, null)
                            return
                        }
                        val positions: MutableList<ContractPosition?> = ArrayList()
                        for (i in 0 until array.length()) {
                            val jobj = array.getJSONObject(i)
                            if (jobj != null) {
                                val position = ContractPosition()
                                position.fromJson(jobj)
                                positions.add(position)
                            }
                        }
                        // A non-empty list is cached under coinCode only for status 1, and the map
                        // is not regrouped by contractName. An empty list stores null for any
                        // status.
                        if (positions.size > 0) {
                            if (status == 1) {
                                BTContract.getInstance().setPositions(coinCode, positions)
                            }
                        } else {
                            BTContract.getInstance().setPositions(coinCode, null)
                        }
                        response.onResponse(errno, errmsg, positions)
                        // As in the id-based overload, EVENT_ACCOUNT_CHANGED is sent with no
                        // account after the caller has been answered.
                        LogicUserState.getInstance().dispatchAccountEvent(LogicUserState.EVENT_ACCOUNT_CHANGED, null)
                    } catch (e: JSONException) {
                        LogHelper.log("userPositions : $e")
                        response.onResponse("ERROR", e.toString(), null)
                    }
                }
            }, LogInfo())
        }
    }

    /**
     * 查询用户账户
     * @param response 回调
     */
    fun accounts(response: IResponse<List<ContractAccount?>?>?) {
        // isServerCal=1 is always sent, and the method takes no other parameter.
        val url = APIHelper.accountsPath + "?" + "isServerCal=1"
        if (requestHelper != null) {
            requestHelper!!.getSigned(url, object : RequestHelper.RequestCallback {
                override fun onResult(data: String?, ok: Boolean, message: String) {
                    if (ok) {
                        // data is asserted non-null here, outside the try, before it is written to
                        // the log.
                        LogHelper.log("accounts=" + data!!)
                        try {
                            val jsonObject = JSONObject(data)
                            val errno = jsonObject.optString("errno")
                            val errmsg = jsonObject.optString("message")
                            val result = jsonObject.optJSONObject("data")
                            if (result == null) {
                                if (response != null) {
                                    response.onResponse(errno, errmsg, null)
                                }
                                return
                            }
                            val array = result.optJSONArray("accounts")
                            if (array == null) {
                                if (response != null) {
                                    response.onResponse(errno, errmsg, null)
                                }
                                return
                            }
                            // An array whose string form is exactly [null] is treated as no
                            // accounts: the cache is cleared and the caller gets null, with no
                            // account event and isLoaded left unchanged.
                            if (TextUtils.equals(array.toString(), "[null]")) {
                                BTContract.getInstance().clearAccounts()
                                response?.onResponse(errno, errmsg, null)
                                return
                            }
                            val accounts: MutableList<ContractAccount?> = ArrayList()
                            for (i in 0 until array.length()) {
                                val jobj = array.getJSONObject(i)
                                if (jobj != null) {
                                    val account = ContractAccount()
                                    account.fromJson(jobj)
                                    accounts.add(account)
                                }
                            }

                            // 设置合约账户model
                            if (accounts.size > 0) {
                                // Accounts are replaced wholesale, with the cache cleared before
                                // the new list is set, and this happens only when the list is
                                // non-empty.
                                BTContract.getInstance().clearAccounts()
                                BTContract.getInstance().setAccounts(accounts)
                            }
                            // isLoaded is set after every parse that gets past the checks above,
                            // even when the parsed list is empty.
                            BTContract.getInstance().isLoaded = true
                            response?.onResponse(errno, errmsg, accounts)
                            if (accounts.size > 0) {
                                // The event carries the first account when there is one. An empty
                                // list instead clears the cache again and sends the event with
                                // null.
                                LogicUserState.getInstance()
                                    .dispatchAccountEvent(LogicUserState.EVENT_ACCOUNT_CHANGED, accounts[0])
                            } else {
                                // 设置合约账户model
                                BTContract.getInstance().clearAccounts()
                                LogicUserState.getInstance()
                                    .dispatchAccountEvent(LogicUserState.EVENT_ACCOUNT_CHANGED, null)
                            }
                        } catch (e: JSONException) {
                            // Parse errors go to showInfo and are reported as ERROR.
                            showInfo("accounts : $e")
                            response?.onResponse("ERROR", e.toString(), null)
                        }
                    } else {
                        LogHelper.log("accounts : $message")
                        // Transport failures also use the code ERROR, with the transport message,
                        // unlike the NONETWORK code used by most queries here.
                        response?.onResponse("ERROR", message, null)
                    }
                }
            }, LogInfo())
        }
    }

    /**
     * 以post方式向某个地址发送请求
     * @param url 请求地址
     * @param param 请求参数
     * @param response 回调
     */
    fun postJSON(url: String, param: String, response: IResponse<String>) {
        // Posts the given string body through postString to the given URL and returns the raw
        // reply text rather than a parsed model.
        if (requestHelper != null) {
            requestHelper!!.postString(url, param, object : RequestHelper.RequestCallback {
                override fun onResult(data: String?, ok: Boolean, message: String) {
                    if (ok) {
                        // The body is parsed only to pull out errno and message, and the
                        // callback's value is the untouched data string. No try surrounds this
                        // parse, so a success body that is not JSON throws out of onResult.
                        val jsonObject = JSONObject(data)
                        val errno = jsonObject.optString("errno")
                        val errmsg = jsonObject.optString("message")
                        response.onResponse(errno, errmsg, data)
                    } else {
                        // On failure the code is the literal no, and the raw data, which may be
                        // null, is still passed as the value.
                        response.onResponse("no", message, data)
                    }
                }
            }, LogInfo())
        }
    }

    /**
     * 以get方式向某个地址发送请求
     * @param url 请求地址
     * @param response 回调
     */
    fun getJSON(url: String, response: IResponse<String>) {
        // GET counterpart of postJSON, with the same reply handling and the same raw-string
        // result.
        if (requestHelper != null) {
            requestHelper!!.get(url, object : RequestHelper.RequestCallback {
                override fun onResult(data: String?, ok: Boolean, message: String) {
                    if (ok) {
                        // Same rule as postJSON: only errno and message are extracted, and a body
                        // that is not JSON throws here because no try surrounds the parse.
                        val jsonObject = JSONObject(data)
                        val errno = jsonObject.optString("errno")
                        val errmsg = jsonObject.optString("message")
                        response.onResponse(errno, errmsg, data)
                    } else {
                        // Failures use the literal code no, with the transport message and
                        // whatever data arrived.
                        response.onResponse("no", message, data)
                    }
                }
            }, LogInfo())
        }
    }
}
