/*
 * Runs a buy screen for over-the-counter orders: the user picks a fiat currency from a price list,
 * types either a fiat amount or a coin volume, and the other field is worked out from the selected
 * price. updatePrices and the picker set the shared selection (priceList, otcPrice, selectedIndex,
 * coinCode), which the two text-watcher handlers and submitOrder then read. Submitting checks
 * login, input limits and bound payment accounts before a confirmation dialog. Only after that is
 * placeOrder called, which may ask for a password and resubmit.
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
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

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
import com.seldenix.common.views.LoadingButton
import com.seldenix.common.views.pickwindow.PickPopupWindow
import com.seldenix.common.views.pswkeyboard.OnPasswordInputFinish
import com.seldenix.common.views.pswkeyboard.widget.PopEnterPassword

class OtcBuyFragment : BaseFragment() {
    /**
     * Every entry offered in the currency picker; its position in this list is the index the
     * picker returns.
     */
    private var priceList: List<OTCPrice>? = null

    /**
     * Entry currently in use; it supplies the price, the volume limits, the currency and the
     * no-KYC limit read by submitOrder.
     */
    private var otcPrice: OTCPrice? = null

    private var coinCode: String? = null

    /**
     * Toggle shared by both input watchers: when true, the next text change counts as user input
     * and is handled; when false, the next change is treated as the echo of a programmatic setText
     * and only flips the flag back to true.
     */
    private var suppressTextWatch = true

    /**
     * Kept in step with otcPrice so the picker opens on the current row.
     */
    private var selectedIndex = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with no parent, so the root is not attached here and its layout params come
        // from the XML root alone.
        val view = inflater.inflate(R.layout.fragment_otc_buy, null)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.tv_otc_process).setOnClickListener {
            openHelpCenter()
        }

        // Typing an amount recomputes the volume; the flag stops the volume watcher from then
        // recomputing the amount in turn.
        requireView().findViewById<EditText>(R.id.et_amount).addTextChangedListener(object : TextWatcherImpl() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                if (suppressTextWatch) {
                    suppressTextWatch = false
                    onAmountChanged()
                } else {
                    suppressTextWatch = true
                }
            }
        })

        requireView().findViewById<EditText>(R.id.et_volume).addTextChangedListener(object : TextWatcherImpl() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                if (suppressTextWatch) {
                    suppressTextWatch = false
                    onVolumeChanged()
                } else {
                    suppressTextWatch = true
                }
            }
        })

        // The label starts as the login text until updateBuyButton reports the user's state.
        requireView().findViewById<LoadingButton>(R.id.btn_buy).setText(getString(R.string.str_login))
        requireView().findViewById<LoadingButton>(R.id.btn_buy).setOnClickListener {
            submitOrder()
        }

        requireView().findViewById<TextView>(R.id.tv_amount_unit).setOnClickListener {
            showCurrencyPicker()
        }

        requireView().findViewById<ImageView>(R.id.tvShow).setOnClickListener {
            showCurrencyPicker()
        }
    }

    /**
     * Always selects the first entry. The fields are assigned before the views are touched, so an
     * empty or null list ends in a caught exception after the fields have already changed. Any
     * other failure while updating the views is caught the same way.
     */
    fun updatePrices(otcList: List<OTCPrice>?) {
        try {
            priceList = otcList
            selectedIndex = 0
            otcPrice = otcList?.get(0)
            coinCode = otcPrice?.getCoin_code()

            view?.findViewById<TextView>(R.id.et_price)?.setText(otcPrice!!.b2c_price)
            // The hint shows the allowed volume as "min-max" taken from the selected entry.
            val strPrice = String.format(getString(R.string.str_input_volume_range), "${otcPrice?.b2c_min}-${otcPrice?.b2c_max}")
            view?.findViewById<EditText>(R.id.et_volume)?.hint = strPrice
            view?.findViewById<TextView>(R.id.tv_amount_unit)?.setText(otcPrice?.getCurrency())
            view?.findViewById<TextView>(R.id.tv_price_unit)?.setText(otcPrice?.getCurrency())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * requireView throws if the view is gone; that exception is caught and printed, so calling
     * this before the view exists changes nothing.
     */
    fun updateBuyButton(buy: Boolean) {
        try {
            if (buy) {
                requireView().findViewById<LoadingButton>(R.id.btn_buy).setText(getString(R.string.str_buy))
            } else {
                requireView().findViewById<LoadingButton>(R.id.btn_buy).setText(getString(R.string.str_login))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun openHelpCenter() {
        val intent = Intent(activity, HtmlActivity::class.java)
        if (LanguageHelper.isChinese(LogicGlobal.appContext)) {
            intent.putExtra("url", "https://support.help-center.example/hc/zh-cn/articles/360009711794")
        } else {
            intent.putExtra("url", "https://support.help-center.example/hc/en-us/articles/360009711794")
        }
        intent.putExtra("title", getString(R.string.str_help_center))
        startActivity(intent)
    }

    private fun showCurrencyPicker() {
        val moneys: ArrayList<Pair<String, Int>> = ArrayList()
        // Each pair holds the currency label and its list index, and the picker hands that index
        // back in onPick.
        priceList?.forEachIndexed { index, s -> moneys.add(Pair(s?.getCurrency(), index)) }
        val picker = PickPopupWindow(activity, moneys, selectedIndex, object : PickPopupWindow.PickListener {
            override fun onPick(title: String?, index: Any?) {
                // The picked index must be a valid position in priceList, since it comes from the
                // pairs built above.
                otcPrice = priceList?.get(index as Int)
                selectedIndex = index as Int
                coinCode = otcPrice?.getCoin_code()
                requireView().findViewById<TextView>(R.id.tv_amount_unit).setText(title)
                requireView().findViewById<TextView>(R.id.tv_price_unit).setText(title)
                requireView().findViewById<TextView>(R.id.et_price).setText(otcPrice!!.b2c_price)
                val strPrice = String.format(getString(R.string.str_input_volume_range), "${otcPrice?.b2c_min}-${otcPrice?.b2c_max}")
                requireView().findViewById<EditText>(R.id.et_volume).hint = strPrice
                // Clearing both inputs fires their watchers; an empty value makes each handler
                // blank the other field and return early.
                requireView().findViewById<EditText>(R.id.et_amount).setText("")
                requireView().findViewById<EditText>(R.id.et_volume).setText("")
            }
        })
        picker.isOutsideTouchable = true
        picker.setBackgroundDrawable(BitmapDrawable())
        picker.showAtLocation(requireView().findViewById<RelativeLayout>(R.id.rl_limit_price), Gravity.BOTTOM, 0, 0)
    }

    /**
     * Cuts the amount to two decimals, e.g. "12.3456": the dot is at 2, so index 5 is less than 7
     * and the text becomes "12.34". Then it writes amount / price into the volume field.
     */
    private fun onAmountChanged() {
        var amount = requireView().findViewById<EditText>(R.id.et_amount).text.toString().replace(",", ".")
        if (amount.contains(".")) {
            val index = amount.indexOf(".") + 3
            if (index < amount.length) {
                amount = amount.substring(0, index)
                // This setText reenters the watcher while the flag is false, which flips it back
                // to true; the flag is therefore reset to false again before the volume is
                // written.
                requireView().findViewById<EditText>(R.id.et_amount).setText(amount)
            }
        }
        // setText moves the cursor to the start, so it is moved back to the end.
        requireView().findViewById<EditText>(R.id.et_amount).setSelection(amount.length)

        if (amount == "." || TextUtils.isEmpty(amount)) {
            requireView().findViewById<EditText>(R.id.et_volume).setText("")
            return
        }

        var price = requireView().findViewById<TextView>(R.id.et_price).text.toString().replace(",", ".")
        if (TextUtils.isEmpty(price) || price == ".") {
            // An empty price becomes "0", and the result of dividing by it depends on
            // MathHelper.div.
            price = "0"
        }

        val volume = MathHelper.div(amount, price)
        val coin = LogicGlobal.globalData.getSpotCoin(coinCode)
        suppressTextWatch = false
        // The volume is shown with the coin's volume scale, or 4 decimals when the spot coin is
        // not found.
        requireView().findViewById<EditText>(R.id.et_volume).setText(NumberUtil.getDecimal(coin?.getVolScale() ?: 4).format(volume))
    }

    private fun onVolumeChanged() {
        /*
         * 判断交易数量的精度。
         */
        var volume = requireView().findViewById<EditText>(R.id.et_volume).text.toString().replace(",", ".")
        val coin = LogicGlobal.globalData.getSpotCoin(coinCode)
        // The precision comes from the unit string. For "0.0001", the length is 6 and the dot is
        // at 1, so precision is 5. The text keeps the dot plus 4 digits, and "1.234567" becomes
        // "1.2345".
        val unit: String = if (coin != null) coin.volUnit else "0.0001"
        if (unit.contains(".")) {
            val precision = unit.length - unit.indexOf(".")
            if (volume.contains(".")) {
                val index = volume.indexOf(".") + precision
                if (index < volume.length) {
                    volume = volume.substring(0, index)
                    requireView().findViewById<EditText>(R.id.et_volume).setText(volume)
                }
            }
        } else {
            // A unit without a dot means whole numbers only, so every dot is removed: "1.5"
            // becomes "15".
            if (volume.contains(".")) {
                volume = volume.replace(".", "")
                requireView().findViewById<EditText>(R.id.et_volume).setText(volume)
            }
        }
        requireView().findViewById<EditText>(R.id.et_volume).setSelection(volume.length)

        if (volume == "." || TextUtils.isEmpty(volume)) {
            requireView().findViewById<EditText>(R.id.et_amount).setText("")
            return
        }

        var price = requireView().findViewById<TextView>(R.id.et_price).text.toString().replace(",", ".")
        if (TextUtils.isEmpty(price) || price == ".") {
            price = "0"
        }

        val amount = MathHelper.mul(price, volume)
        // The amount is rounded to two places, matching the two decimals onAmountChanged allows.
        val strAmount = MathHelper.round(amount, 2)
        // Set to false so that the amount watcher swallows the programmatic update below instead
        // of recomputing the volume.
        suppressTextWatch = false
        requireView().findViewById<EditText>(R.id.et_amount).setText(NumberUtil.getDecimal(-1).format(strAmount))
    }

    private fun submitOrder() {
        val ba = BTAccount.getInstance()
        // A user with no account is sent to login and nothing is submitted.
        if (ba!!.userAccount == null) {
            BTAccount.getInstance().jumpToLoginByAccount(activity, "")
            return
        }

        otcPrice ?: return
        // The order is abandoned silently when there is no selection or the coin code has no OTC
        // coin.
        LogicGlobal.getOtcCoinByCode(coinCode) ?: return
        var volume = requireView().findViewById<EditText>(R.id.et_volume).text.toString()
        if (TextUtils.isEmpty(volume)) {
            volume = "0"
        }
        var price = "0"
        if (!TextUtils.isEmpty(requireView().findViewById<TextView>(R.id.et_price).text.toString())) {
            price = requireView().findViewById<TextView>(R.id.et_price).text.toString()
        }


        val amount = requireView().findViewById<EditText>(R.id.et_amount).text.trim().toString().replace(",", ".")
        if (isEmpty(amount)) return

        /*
         * 达到一定金额后，要检测用户的账户信息*/
        if (!(otcPrice!!.no_kyc_single_max.toDouble() > (amount.toDoubleOrNull() ?: return))) {
            val otcAccounts = ba.getOTCAccounts()
            if (otcAccounts == null || otcAccounts.bank == null && otcAccounts.ali_pay == null && otcAccounts.paypal == null) {
                DialogHelper.showConfirmCancel(requireActivity(), requireView().findViewById<LoadingButton>(R.id.btn_buy),
                        getString(R.string.str_please_bind_pay_way),
                        object : ClickStateCallback {
                            override fun onStateChanged(ok: Boolean) {
                                if (ok) {
                                    val intent = Intent(activity, PaywaySettingActivity::class.java)
                                    startActivity(intent)
                                }
                            }
                        }, getString(R.string.str_go_bind))
                return
            }
        }

        /*
         * 先判断下单数量是否超过买入上下限。*/
        val min = MathHelper.compare(volume, otcPrice!!.b2c_min)
        if (min < 0 || MathHelper.compare(volume, otcPrice!!.b2c_max) > 0) {
            val strRange = String.format(getString(R.string.str_otc_submit_range_tips), "${otcPrice!!.b2c_min}${otcPrice!!.getCoin_code()}", "${otcPrice!!.b2c_max}${otcPrice!!.getCoin_code()}")
            DialogHelper.showMessage(requireActivity(), requireView().findViewById<LoadingButton>(R.id.btn_buy), strRange, object : ClickStateCallback {
                override fun onStateChanged(ok: Boolean) {}
            })
            return
        }

        // The confirmation shows the buy volume with the coin code, the price, and price × volume
        // at two decimals with the currency.
        val strTips = String.format(getString(R.string.str_otc_submit_tips), getString(R.string.str_buy) + volume + otcPrice!!.getCoin_code(),
                price, "${NumberUtil.getDecimal(2).format(MathHelper.mul(price, volume))}${otcPrice?.getCurrency()}")

        DialogHelper.showConfirmCancel(requireActivity(), requireView().findViewById<LoadingButton>(R.id.btn_buy), strTips, object : ClickStateCallback {
            override fun onStateChanged(ok: Boolean) {
                if (ok) {
                    // The first attempt sends an empty password, which makes placeOrder use the
                    // plain submit call.
                    placeOrder(price, volume, "")
                }
            }
        })
    }

    /**
     * price is not written onto the order; it is only passed on when the call is repeated with a
     * password.
     */
    private fun placeOrder(price: String, volume: String, password: String) {
        val otcOrder = OTCOrder()
        otcOrder.setGood_way(2)
        otcOrder.setCoin_code(coinCode)
        otcOrder.setCurrency(otcPrice!!.getCurrency())
        otcOrder.setVol(volume)

        // The current label is saved so that it can be restored when the spinner stops.
        val btnText = requireView().findViewById<LoadingButton>(R.id.btn_buy).text.toString()
        requireView().findViewById<LoadingButton>(R.id.btn_buy).startLoading("")
        val response = object : IResponse<OTCOrder> {
            override fun onResponse(errno: String, message: String, data: OTCOrder?) {
                // If the view has been destroyed by the time the reply arrives, the reply is
                // dropped.
                val root = view ?: return
                root.findViewById<LoadingButton>(R.id.btn_buy).stopLoading(btnText)
                // A permission error opens the password pad. The MD5 hex of the entered password
                // is resubmitted through the payment variant, and because the hash is not empty,
                // the retry takes the other branch.
                if (TextUtils.equals(errno, "ASSERT_PERMISSION_DENIED")) {
                    val ppswet = PopEnterPassword(activity)
                    ppswet.showAtLocation(root.findViewById<LoadingButton>(R.id.btn_buy), Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
                    ppswet.setOnPasswordInputFinish(object : OnPasswordInputFinish {
                        override fun inputFinish(pwd: String) {
                            val hex = UtilSystem.toMD5(pwd)
                            placeOrder(price, volume, hex)
                            ppswet.dismiss()
                        }
                    })
                } else if (TextUtils.equals(errno, "OK") && TextUtils.equals(message, "Success")) {
                    ToastUtil.showToast(activity, getString(R.string.str_order_submit_success))
                    val intent = Intent(activity, OTCOrderDetailActivity::class.java)
                    intent.putExtra("orderId", data?.getOrder_id())
                    startActivity(intent)
                } else {
                    ToastUtil.showToast(activity, message)
                }
            }
        }
        if (TextUtils.isEmpty(password)) {
            BTAccount.getInstance().submitOTCOrder(otcOrder, response)
        } else {
            BTAccount.getInstance().submitOTCOrderWithPayment(otcOrder, password, response)
        }
    }
}
