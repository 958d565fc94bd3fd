/*
 * Sends signed requests to the market and contract endpoints through one shared RequestHelper and
 * reads each JSON reply into errno, message and a typed payload for an IResponse callback. Every
 * method follows the same path: build a path or JSON body, call getSigned or postSigned, then in
 * the callback parse the envelope and its "data" object. Transport failures are reported as
 * "NONETWORK" and parse failures as "ERROR" with the exception text. submitOrder also fires a
 * LogicOrder event. accounts also refills two BTContract account stores and notifies
 * LogicUserState with the first account.
 */
package com.mellenia.oem.helper

import android.text.TextUtils
import android.util.Log
import com.mellenia.oem.data.ContractCashBook
import com.mellenia.oem.uilogic.LogicUserState
import com.seldenix.common.ext.isEmpty
import com.seldenix.common.ext.showInfo
import com.seldenix.common.helper.LogHelper
import com.seldenix.common.helper.RequestHelper
import com.seldenix.common.model.ContractAccount
import com.seldenix.common.model.IResponse
import com.seldenix.common.model.LogInfo
import com.seldenix.common.model.Order
import com.seldenix.common.uilogic.LogicOrder
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object SwapAPIHelper {
    private const val TAG = "SwapAPIHelper"

    /**
     * Every call reaches the server through requestHelper?., so while this is null nothing is sent
     * and the caller's IResponse is never invoked.
     */
    private var requestHelper: RequestHelper? = RequestHelper()

    /**
     * Posts order.toJson() as a signed body and answers with the server's order_id string, or null
     * when the reply has no data object.
     */
    fun submitOrder(order: Order, response: IResponse<String?>) {
        requestHelper?.postSigned("/ifmarket/submitOrder", order.toJson(),
            object : RequestHelper.RequestCallback {
                override fun onResult(body: String?, success: Boolean, msg: String) {
                    if (success) {
                        try {
                            val json = JSONObject(body)
                            val errno = json.optString("errno")
                            val message = json.optString("message")
                            val data = json.optJSONObject("data")
                            // A reply without data answers with a null id and does not fire the
                            // order-complete event.
                            if (data == null) {
                                response.onResponse(errno, message, null)
                                return
                            }
                            val order_id = data.optString("order_id")
                            response.onResponse(errno, message, order_id)

                            // Runs after the caller's callback and only when data was present,
                            // whatever errno the server returned; listeners receive the same Order
                            // instance that was submitted.
                            LogicOrder.getInstance().notifyListeners(LogicOrder.EVENT_ORDER_COMPLETE, order)
                        } catch (e: JSONException) {
                            Log.e(TAG, "submitOrder : $e")
                            response.onResponse("ERROR", e.toString(), null)
                        }
                    }  else {
                        Log.e(TAG, "submitOrder : $msg")
                        // A refusal keeps the server's errno (ASSERT_PERMISSION_DENIED asks for the
                        // fund password); only a failed transport reads "NONETWORK".
                        val errno = try { JSONObject(body).optString("errno") } catch (e: Exception) { "" }
                        // Example: a refused body {"errno":"ASSERT_PERMISSION_DENIED"} passes that
                        // errno through. A null or non-JSON body makes the catch yield "", which
                        // becomes NONETWORK. A body whose errno is "error" also becomes NONETWORK.
                        response.onResponse(if (errno.isEmpty() || errno == "error") "NONETWORK" else errno, msg, null)
                    }
                }
            }, LogInfo())
    }
  
  /**
   * Fetches the user's orders as a list of Order parsed from data.orders. Paging and filters are
   * sent only when status > 0.
   */
  fun getOrders(
        stockCode: String,
        status: Int,
        offset: Int,
        size: Int,
        response: IResponse<List<Order?>?>
    ) {
        //返回订单
        var url = "/ifmarket/getOrders"
        // Example: stockCode "A1", status 2, offset 0, size 20 gives
        // "/ifmarket/getOrders?stockCode=A1&status=2&offset=0&size=20". The same with stockCode ""
        // drops the stockCode pair. With status 0, the bare path is sent, so stockCode, offset and
        // size do not reach the server.
        if (!isEmpty(stockCode) && status > 0) {
            url += "?stockCode=" + stockCode + "&status=" + status + "&offset=" + offset + "&size=" + size
        }
        if (isEmpty(stockCode) && status > 0) {
            url += "?status=" + status + "&offset=" + offset + "&size=" + size
        }
        requestHelper?.getSigned(url, object : RequestHelper.RequestCallback {
            override fun onResult(body: String?, success: Boolean, msg: String) {
                if (success) {
                    try {
                        val json = JSONObject(body)
                        val errno = json.optString("errno")
                        val message = json.optString("message")
                        val data = json.optJSONObject("data")
                        if (data == null) {
                            response.onResponse(errno, message, null)
                            return
                        }
                        // A missing orders array answers null, while an empty array answers an
                        // empty list, so callers can tell the two apart.
                        val orders = data.optJSONArray("orders")
                        if (orders == null) {
                            response.onResponse(errno, message, null)
                            return
                        }
                        val list: MutableList<Order> = ArrayList()
                        val size = orders.length()
                        for (i in 0 until size) {
                            val json_order = orders.getJSONObject(i)
                            // getJSONObject throws JSONException for an element that is not an
                            // object, so such an element sends the whole reply to the catch and
                            // answers ERROR instead of a partial list.
                            if (json_order == null) {
                                continue
                            }
                            val order = Order()
                            order.fromJson(json_order)
                            list.add(order)
                        }
                        response.onResponse(errno, message, list)
                    } catch (e: JSONException) {
                        Log.e(TAG, "getOrders : $e")
                        response.onResponse("ERROR", e.toString(), null)
                    }
                } else {
                    Log.e(TAG, "getOrders : $msg")
                    response.onResponse("NONETWORK", msg, null)
                }
            }
        }, LogInfo())
    }
    

    /**
     * Fetches the user's trade records and parses each entry of data.trades into an Order, using
     * the same envelope handling as getOrders. An empty stockCode requests trades for all codes.
     */
    fun getUserTrades(stockCode: String, response: IResponse<List<Order?>?>) {
        //返回成交记录
        var url = "/ifmarket/getUserTrades"

        if (!TextUtils.isEmpty(stockCode)) {
            url += "?stockCode=$stockCode"
        }
        requestHelper?.getSigned(url, object : RequestHelper.RequestCallback {
            override fun onResult(body: String?, success: Boolean, msg: String) {
                if (success) {
                    try {
                        val json = JSONObject(body)
                        val errno = json.optString("errno")
                        val message = json.optString("message")
                        val data = json.optJSONObject("data")
                        if (data == null) {
                            response.onResponse(errno, message, null)
                            return
                        }
                        val trades = data.optJSONArray("trades")
                        // As in getOrders, a missing trades array answers null rather than an
                        // empty list.
                        if (trades == null) {
                            response.onResponse(errno, message, null)
                            return
                        }
                        val list: MutableList<Order> = ArrayList()
                        val size = trades.length()
                        for (i in 0 until size) {
                            // A non-object element makes getJSONObject throw, so the whole call
                            // answers ERROR.
                            val json_trade = trades.getJSONObject(i)
                            if (json_trade == null) {
                                continue
                            }
                            val trade = Order()
                            trade.fromJson(json_trade)
                            list.add(trade)
                        }
                        response.onResponse(errno, message, list)
                    } catch (e: JSONException) {
                        Log.e(TAG, "getUserTrades : $e")
                        response.onResponse("ERROR", e.toString(), null)
                    }
                } else {
                    Log.e(TAG, "getUserTrades : $msg")
                    response.onResponse("NONETWORK", msg, null)
                }
            }
        }, LogInfo())
    }

    /**
     * Posts a JSON filter to the cash-book endpoint. Each field is included only when it passes
     * its own guard: contract_id when > 0, the action array whenever actions is non-null (an empty
     * IntArray sends []), coin_code when non-empty, limit when > 0, and offset when >= 0. Example:
     * contractid 0, actions [1,3], coinCode "ABC", limit 0, offset -1 gives
     * {"action":[1,3],"coin_code":"ABC"}.
     */
    fun cashBooks(contractid: Int, actions:IntArray?, coinCode: String?, limit:Int, offset:Int, response: IResponse<List<ContractCashBook>?>) {
        val json_body: JSONObject = JSONObject()

        // 构造请求正文
        try {
            if (contractid > 0) {
                json_body.put("contract_id", contractid)
            }
            if (actions != null) {
                val json_actions: JSONArray  = JSONArray()
                for (action in actions) {
                    json_actions.put(action)
                }
                json_body.put("action", json_actions)
            }
            if (!TextUtils.isEmpty(coinCode)) {
                json_body.put("coin_code", coinCode)
            }
            if (limit > 0) {
                json_body.put("limit", limit)
            }
            if (offset >= 0) {
                json_body.put("offset", offset)
            }
        } catch (e: JSONException) {
        }

        requestHelper?.postSigned("/ifcontract/cashBooks", json_body,
        object : RequestHelper.RequestCallback {
            override fun onResult(body: String?, success: Boolean, msg: String) {
                if (success) {
                    try {
                        //解析返回正文，正文是一个JSON
                        val json = JSONObject(body)
                        val errno = json.optString("errno")
                        val message = json.optString("message")
                        val data = json.optJSONObject("data")

                        if (data == null) {
                            response.onResponse(errno, message, null)
                            return
                        }

                        val list: MutableList<ContractCashBook> = ArrayList()

                        //cash_books
                        val cash_books = data.optJSONArray("cash_books")
                        // Unlike getOrders and getUserTrades, a missing cash_books array still
                        // answers an empty list. The payload is null only when data itself is
                        // absent.
                        if (cash_books != null) {
                            val size = cash_books.length()
                            for (i in 0 until size) {
                                val item = cash_books.getJSONObject(i)
                                if (item == null) continue

                                val book = ContractCashBook()
                                book.fromJson(item)
                                list.add(book)
                            }
                        }

                        response.onResponse(errno, message, list)
                    } catch (e: JSONException) {
                        showInfo("cashBooks : $e")
                        response.onResponse("ERROR", e.toString(), null)
                    }
                } else {
                    showInfo("cashBooks : $msg")
                    response.onResponse("NONETWORK", msg, null)
                }
            }
        }, LogInfo())
    }

    /**
     * Queries contract accounts, answers the optional callback, keeps both BTContract stores in
     * step for full queries, and tells LogicUserState which account is current. response may be
     * null, so every answer is guarded.
     */
    fun accounts(
        contractId: Int,
        response: IResponse<List<ContractAccount?>?>?
    ) {
        var url = "/ifcontract/accounts"
        if (contractId > 0) {
            // Example: contractId 7 gives "/ifcontract/accounts?contractID=7". A contractId of 0
            // or less queries all accounts, which is the only case that refills the stores.
            url += "?contractID=" + contractId
        }
        requestHelper?.getSigned(url, object : RequestHelper.RequestCallback {
            override fun onResult(body: String?, success: Boolean, msg: String) {
                if (success) {
                    try {
                        LogHelper.log("accounts1111=" + body)
                        val json = JSONObject(body)
                        val errno = json.optString("errno")
                        val message = json.optString("message")
                        val data = json.optJSONObject("data")
                        if (data == null) {
                            if (response != null) {
                                response.onResponse(errno, message, null)
                            }
                            return
                        }
                        val items = data.optJSONArray("accounts")
                        if (items == null) {
                            if (response != null) {
                                response.onResponse(errno, message, null)
                            }
                            return
                        }
                        // A server array holding a single null element means the user has no
                        // accounts, so both account stores are emptied before answering.
                        if (TextUtils.equals(items.toString(), "[null]")) {
                            // This branch clears both stores even for a single-contract query
                            // (contractId > 0). It returns before LogicUserState is notified.
                            BTContract.getInstance().clearAccounts()
                            com.seldenix.common.helper.BTContract.getInstance().clearAccounts()
                            if (response != null) {
                                response.onResponse(errno, message, null)
                            }
                            return
                        }
                        val accounts: MutableList<ContractAccount> =
                            ArrayList<ContractAccount>()
                        val size = items.length()
                        for (i in 0 until size) {
                            // A non-object element throws here and is caught by the Exception
                            // handler below, answering ERROR with no store update.
                            val item = items.getJSONObject(i)
                            if (item == null) continue
                            val account = ContractAccount()
                            account.fromJson(item)
                            accounts.add(account)
                        }

                        // Both the local BTContract and the com.seldenix.common one are refilled from
                        // the same parsed list, so they hold the same accounts after a full query.
                        if (accounts.size > 0 && contractId == 0) {
                            // Skipped when contractId > 0, so a filtered reply never replaces the
                            // full account set held in the stores. An empty full reply is cleared
                            // in the else branch further down.
                            BTContract.getInstance().clearAccounts()
                            BTContract.getInstance().addAccounts(accounts)
                            //同步传递到几个不同的库中
                            com.seldenix.common.helper.BTContract.getInstance().clearAccounts()
                            com.seldenix.common.helper.BTContract.getInstance().addAccounts(accounts)
                        }

                        // The caller receives the list before LogicUserState listeners are
                        // notified.
                        if (response != null) {
                            response.onResponse(errno, message, accounts)
                        }

                        // Only accounts[0] is passed to listeners. With several accounts, the rest
                        // are reachable only through the callback or the stores.
                        if (accounts.size > 0) {
                                //会员账户更新
                                LogicUserState.getInstance().notifyContractAccountChanged(LogicUserState.contractAccountCode, accounts[0])
                        } else {
                                // Both the local store and the com.seldenix.common store are
                                // cleared here.
                                if (contractId == 0) {
                                    //清空库
                                    BTContract.getInstance().clearAccounts()
                                    com.seldenix.common.helper.BTContract.getInstance().clearAccounts()
                                }
                                // After an empty list, listeners are notified with null. This
                                // happens for filtered queries too, so null means no current
                                // contract account.
                                LogicUserState.getInstance().notifyContractAccountChanged(
                                    LogicUserState.contractAccountCode,
                                    null
                                )
                        }
                    } catch (e: Exception) {
                        showInfo("accounts : $e")
                        if (response != null) {
                            response.onResponse("ERROR", e.toString(), null)
                        }
                    }
                } else {
                    showInfo("accounts : $msg")
                    if (response != null) {
                        response.onResponse("NONETWORK", msg, null)
                    }
                }
            }
        }, LogInfo())
    }
    
}
