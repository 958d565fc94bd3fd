/*
 * Lets a user sell coins for a fiat currency at a price chosen from a list passed in through
 * setPrices. The amount and volume fields stay in step: editing one recomputes the other from the
 * price field, and the shared syncing flag stops the two text watchers from triggering each other.
 * submitOrder checks login, the input, bound payment ways and the chosen price's c2b_min..c2b_max
 * range, then asks for confirmation before placeOrder sends the order through BTAccount. If the
 * server answers ASSERT_PERMISSION_DENIED, a password pad collects the payment password and the
 * order is sent again with its MD5 hash.
 */
package com.mellenia.oem.ui.fragment

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.util.Pair
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.mellenia.oem.R
import com.mellenia.oem.data.OTCOrder
import com.mellenia.oem.data.OTCPrice
import com.mellenia.oem.helper.BTAccount
import com.mellenia.oem.helper.ClickStateCallback
import com.mellenia.oem.helper.DialogHelper
import com.mellenia.oem.ui.activity.OTCOrderDetailActivity
import com.mellenia.oem.ui.activity.PaywaySettingActivity
import com.mellenia.oem.uilogic.LogicGlobal
import com.seldenix.common.base.BaseFragment
import com.seldenix.common.ext.isEmpty
import com.seldenix.common.helper.LanguageHelper
import com.seldenix.common.model.IResponse
import com.seldenix.common.model.TextWatcherImpl
import com.seldenix.common.ui.activity.HtmlActivity
import com.seldenix.common.utils.MathHelper
import com.seldenix.common.utils.NumberUtil
import com.seldenix.common.utils.ToastUtil
import com.seldenix.common.utils.UtilSystem
import com.seldenix.common.views.pickwindow.PickPopupWindow
import com.seldenix.common.views.pswkeyboard.OnPasswordInputFinish
import com.seldenix.common.views.pswkeyboard.widget.PopEnterPassword
import kotlinx.android.synthetic.main.fragment_otc_sell.*

class OtcSellFragment : BaseFragment() {
    // Price entry chosen in the picker or by setPrices. submitOrder, the picker and placeOrder
    // read it with !!, so a price must be set before they run.
    private var selectedPrice: OTCPrice? = null
    // Coin code of the selected price. It is used to look up the coin before submitting and to get
    // the volume scale and unit.
    private var coinCode: String? = null
    // Position of the picked price, handed to the picker so it opens there. A new price list
    // sets it back to 0.
    private var selectedIndex = 0
    // Last list given to setPrices. Picker rows map back into it by index.
    private var priceList: List<OTCPrice?>? = null
    // Shared by both text watchers. True means the next change comes from the user and should
    // update the other field. False means code made the change, so the watcher only flips the flag
    // back to true.
    private var syncing = true
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_otc_sell, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tv_otc_process.setOnClickListener { openHelpPage() }
        // A user edit to the amount clears syncing and recomputes the volume. The volume setText
        // that follows fires the volume watcher, which finds syncing false and only resets it to
        // true, so one edit runs one recompute.
        et_amount.addTextChangedListener(object : TextWatcherImpl() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                if (syncing) {
                    syncing = false
                    updateVolumeFromAmount()
                } else {
                    syncing = true
                }
            }
        })
        // Mirror of the amount watcher: a user edit to the volume recomputes the amount.
        et_volume.addTextChangedListener(object : TextWatcherImpl() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                if (syncing) {
                    syncing = false
                    updateAmountFromVolume()
                } else {
                    syncing = true
                }
            }
        })
        // Starts as the login label until updateSubmitButton is called with the login state.
        btn_sell.text = getString(R.string.str_login)
        btn_sell.setOnClickListener { submitOrder() }
        tv_amount_unit.setOnClickListener { showPricePicker() }
        tvShow.setOnClickListener { showPricePicker() }
    }

    private fun submitOrder() {
        // If no one is logged in, the user goes to login and nothing is submitted.
        if (BTAccount.getInstance().userAccount == null) {
            BTAccount.getInstance().jumpToLoginByAccount(activity, "")
            return
        }
        if (selectedPrice == null) {
            return
        }
        // The coin lookup only acts as a gate: an unknown code ends submission silently.
        val coin = LogicGlobal.getOtcCoinByCode(coinCode)
        if (coin != null) {
            // An empty volume or price becomes "0", so the range check and the product below still
            // get numbers.
            val vol = if (TextUtils.isEmpty(et_volume.text.toString())) {
                "0"
            } else {
                et_volume.text.toString()
            }
            val price = if (TextUtils.isEmpty(et_price.text.toString())) {
                "0"
            } else {
                et_price.text.toString()
            }
            val amount = et_amount.text
            // A blank amount stops submission without a message.
            if (isEmpty(amount.trim().toString())) {
                return
            }

            val accounts = BTAccount.getInstance().otcAccounts
            // At least one of bank, ali_pay or paypal must be bound. Otherwise the user is offered
            // the payment setting screen and submission stops.
            if (accounts == null || (accounts.bank == null && accounts.ali_pay == null && accounts.paypal == null)) {
                DialogHelper.showConfirmCancel(activity!!, btn_sell, getString(R.string.str_please_bind_pay_way), object : ClickStateCallback {
                    override fun onStateChanged(confirmed: Boolean) {
                        if (confirmed) {
                            val intent = Intent(activity, PaywaySettingActivity::class.java)
                            startActivity(intent)
                        }
                    }
                }, getString(R.string.str_go_bind))
                return
            }
            // Volume must lie within c2b_min..c2b_max, with both ends allowed.
            if (MathHelper.compare(vol, selectedPrice!!.c2b_min) < 0
                    || MathHelper.compare(vol, selectedPrice!!.c2b_max) > 0) {
                // The tip shows both limits, each with coin_code appended.
                DialogHelper.showMessage(activity!!, btn_sell, String.format(getString(R.string.str_otc_submit_range_tips), selectedPrice!!.c2b_min + selectedPrice!!.coin_code
                        , selectedPrice!!.c2b_max + selectedPrice!!.coin_code), object : ClickStateCallback {
                    override fun onStateChanged(confirmed: Boolean) {

                    }
                })
                return
            }

            // The confirmation text holds the sell label with volume and coin code, the price, and
            // price times volume with two decimals plus currency. For example, price 7.1 and
            // volume 3 give a total of 21.3.
            val msg = String.format(getString(R.string.str_otc_submit_tips), getString(R.string.str_sell) + vol + selectedPrice!!.coin_code
                    , price, NumberUtil.getDecimalFormat(2).format(MathHelper.multiply(price, vol)) + selectedPrice?.currency)
            DialogHelper.showConfirmCancel(activity!!, btn_sell, msg, object : ClickStateCallback {
                override fun onStateChanged(confirmed: Boolean) {
                    if (confirmed) {
                        // The first attempt carries no payment password. placeOrder asks for one
                        // only if the server demands it.
                        placeOrder(price, vol, "")
                    }
                }
            })
        }
    }

    private fun showPricePicker() {
        // Each row pairs a price's currency with its index in priceList, so the picked value is
        // the index to read back.
        val list = ArrayList<Pair<String?, Int>>()
        priceList?.forEachIndexed { index, price ->
            list.add(Pair(price?.currency, index))
        }
        // Picking a row replaces the selected price, coin code, unit labels, price field and
        // volume hint. It then clears amount and volume so no total from the old price remains.
        val window = PickPopupWindow(activity, list, selectedIndex, object : PickPopupWindow.PickListener {
            override fun onPick(text: String?, value: Any?) {
                selectedPrice = priceList?.get(value as Int)
                selectedIndex = value as Int
                coinCode = selectedPrice?.coin_code
                tv_amount_unit.text = text
                tv_price_unit.text = text
                et_price.text = selectedPrice!!.c2b_price
                val priceRange = String.format(getString(R.string.str_input_volume_range), selectedPrice?.c2b_min.toString() + "-" + selectedPrice?.c2b_max.toString())
                et_volume.hint = priceRange
                // Each clear passes through the text watchers, and both fields end empty.
                et_amount.setText("")
                et_volume.setText("")
            }

        })
        // Makes the popup respond to touches outside it. It opens at the bottom, anchored on
        // rl_limit_price.
        window.isOutsideTouchable = true
        window.setBackgroundDrawable(BitmapDrawable())
        window.showAtLocation(rl_limit_price, Gravity.BOTTOM, 0, 0)
    }

    private fun openHelpPage() {
        val intent = Intent(activity, HtmlActivity::class.java)
        // The help article opens in Chinese when the app language is Chinese, otherwise in
        // English.
        if (LanguageHelper.isChinese(LogicGlobal.appContext)) {
            intent.putExtra("url", "https://support.exchange.example/hc/zh-cn/articles/360009711794")
        } else {
            intent.putExtra("url", "https://support.exchange.example/hc/en-us/articles/360009711794")
        }
        intent.putExtra("title", getString(R.string.str_help_center))
        startActivity(intent)
    }

    private fun updateVolumeFromAmount() {
        // Commas become dots, and the amount keeps at most two decimals. For example, "12.345" has
        // its dot at 2, and 2+3=5 < 6, so it is cut to "12.34" and written back.
        var amountText = et_amount.text.toString().replace(",", ".")
        if (amountText.contains(".") && amountText.indexOf(".") + 3 < amountText.length) {
            amountText = amountText.substring(0, amountText.indexOf(".") + 3)
            et_amount.setText(amountText)
        }
        // Moves the cursor to the end, because setText above would otherwise move it.
        et_amount.setSelection(amountText.length)
        // A lone dot or an empty amount clears the volume instead of dividing.
        if (amountText == "." || TextUtils.isEmpty(amountText)) {
            et_volume.setText("")
            return
        }
        var price = et_price.text.toString().replace(",", ".")
        // An empty price becomes "0". The result of dividing by it is left to MathHelper.
        if (TextUtils.isEmpty(price) || price == ".") {
            price = "0"
        }
        val amount = amountText
        val vol = MathHelper.divide(amount, price)
        val coinDetail = LogicGlobal.globalData.getSpotCoin(coinCode)
        // Set to false again because a truncating setText above fires the amount watcher, which
        // flips the flag to true. Without this step the volume setText would recompute the amount.
        syncing = false
        // Volume is shown with the coin's volScale decimals, or 4 if the coin is not found.
        et_volume.setText(NumberUtil.getDecimalFormat(coinDetail?.volScale
                ?: 4).format(vol))
    }

    private fun updateAmountFromVolume() {
        var volText = et_volume.text.toString().replace(",", ".")
        // The unit falls back to "0.0001" when the coin is unknown.
        val coinDetail = LogicGlobal.globalData.getSpotCoin(coinCode)
        val unit = if (coinDetail != null) {
            coinDetail.volUnit
        } else {
            "0.0001"
        }
        if (unit.contains(".")) {
            // This counts the dot plus the allowed decimals. "0.0001" has length 6 and its dot at
            // 1, giving 5, so "1.234567" is cut to "1.2345".
            val pricision = unit.length - unit.indexOf(".")
            if (volText.contains(".") && volText.indexOf(".") + pricision < volText.length) {
                volText = volText.substring(0, volText.indexOf(".") + pricision)
                et_volume.setText(volText)
            }
        } else {
            // A unit without a dot allows no fraction, so dots are removed: "12.5" becomes "125".
            if (volText.contains(".")) {
                volText = volText.replace(".", "")
                et_volume.setText(volText)
            }
        }
        et_volume.setSelection(volText.length)
        if (volText == "." || TextUtils.isEmpty(volText)) {
            et_amount.setText("")
            return
        }

        var price = et_price.text.toString().replace(",", ".")
        if (TextUtils.isEmpty(price) || price == ".") {
            price = "0"
        }
        val vol = volText
        // Amount is price times volume rounded to two places, e.g. 7.1 × 1.2345 = 8.76495 gives
        // 8.76.
        val amount = MathHelper.round(MathHelper.multiply(price, vol), 2)
        // Same reason as in updateVolumeFromAmount: the amount setText must only reset the flag,
        // not recompute the volume.
        syncing = false
        et_amount.setText(NumberUtil.getDecimalFormat(-1).format(amount))
    }

    // Called with the login state. Any exception from setting the label is printed and ignored.
    fun updateSubmitButton(isLogin: Boolean) {
        try {
            if (isLogin) {
                btn_sell.text = getString(R.string.str_sell)
            } else {
                btn_sell.text = getString(R.string.str_login)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Builds the order from the selected price's coin code and currency plus the volume; price is
    // only passed on to the retry call. An empty payPswMd5 uses the plain submit, and a non-empty
    // one uses the payment-password submit.
    private fun placeOrder(price: String, vol: String, payPswMd5: String) {
        val order = OTCOrder()
        order.good_way = 1
        order.coin_code = coinCode
        order.currency = selectedPrice!!.currency
        order.vol = vol
        // Keeps the label so it can be put back when the response ends the loading state.
        val btnText = btn_sell.text
        btn_sell.startLoading("")
        val changeState = object : IResponse<OTCOrder> {
            override fun onResponse(errno: String, message: String, response: OTCOrder?) {
                // The response may arrive after the view is gone, in which case nothing is
                // touched.
                if (view == null) return
                btn_sell.stopLoading(btnText)
                // The server wants the payment password. It is collected on a pad, hashed with
                // MD5, and the same price and volume are sent again.
                if (TextUtils.equals(errno, "ASSERT_PERMISSION_DENIED")) {
                    val popEnterPassword = PopEnterPassword(activity)
                    popEnterPassword.showAtLocation(btn_sell, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
                    popEnterPassword.setOnPasswordInputFinish(object : OnPasswordInputFinish {
                        override fun inputFinish(passwordStr: String) {
                            val md5Psw = UtilSystem.toMD5(passwordStr)
                            placeOrder(price, vol, md5Psw)
                            popEnterPassword.dismiss()
                        }
                    })
                } else if (TextUtils.equals(errno, "OK") && TextUtils.equals(message, "Success")) {
                    ToastUtil.showToast(activity, getString(R.string.str_order_submit_success))
                    val intent = Intent(activity, OTCOrderDetailActivity::class.java)
                    intent.putExtra("orderId", response?.order_id)
                    startActivity(intent)
                } else {
                    // Any other answer shows the server's message.
                    ToastUtil.showToast(activity, message)
                }
            }
        }

        if (TextUtils.isEmpty(payPswMd5)) {
            BTAccount.getInstance().submitOTCOrder(order, changeState)
        } else {
            BTAccount.getInstance().submitOTCOrderWithPayment(order, payPswMd5, changeState)
        }
    }

    // Resets the selection to the first price. A null or empty list, or a null first entry, throws
    // at get or !!, and the catch prints it, leaving later fields unset. Views are written with
    // ?., so writes to views that do not exist yet are skipped. Unlike the picker, amount and
    // volume are not cleared.
    fun setPrices(priceList: List<OTCPrice>?) {
        try {
            this.priceList = priceList
            selectedIndex = 0
            selectedPrice = priceList?.get(0)
            coinCode = selectedPrice?.coin_code
            tv_amount_unit?.text = selectedPrice?.currency
            tv_price_unit?.text = selectedPrice?.currency
            et_price?.text = selectedPrice!!.c2b_price
            val priceRange = String.format(getString(R.string.str_input_volume_range), selectedPrice?.c2b_min.toString() + "-" + selectedPrice?.c2b_max.toString())
            et_volume?.hint = priceRange

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
