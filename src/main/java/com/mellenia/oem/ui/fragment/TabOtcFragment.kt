/*
 * Hosts the OTC buy and sell pages in a ViewPager with a sliding tab bar, plus a coin picker and
 * an order history button. The current coin code, starting at "USDT", drives loadPricesForCoin,
 * which fetches reference prices, keeps the first one as selected and pushes the list to the child
 * fragments according to the current tab. Prices reload on view creation, coin change, tab change
 * and account change. The fragment listens to user state from onCreateView until onDestroy,
 * refreshing prices and button states.
 */
package com.mellenia.oem.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.mellenia.oem.R
import com.mellenia.oem.data.OTCAccounts
import com.mellenia.oem.data.OTCPrice
import com.mellenia.oem.data.UserAccount
import com.mellenia.oem.dialog.OtcCoinDropDialog
import com.mellenia.oem.helper.BTAccount
import com.mellenia.oem.ui.activity.OTCOrdersActivity
import com.mellenia.oem.uilogic.LogicGlobal
import com.mellenia.oem.uilogic.LogicUserState
import com.seldenix.common.views.tablayout.SlidingTabLayout
import com.seldenix.common.base.BaseFragment
import com.seldenix.common.base.BaseFragmentPagerAdapter
import com.seldenix.common.model.ContractAccount
import com.seldenix.common.model.IResponse
import com.seldenix.common.model.OTCCoin

import kotlinx.android.synthetic.main.fragment_otc.*

class TabOtcFragment : BaseFragment(), LogicUserState.IUserStateListener {
    // Created once and reused when the view is rebuilt, so the pager gets the same child instances
    // each time.
    private var buyFragment: OtcBuyFragment? = null
    private var sellFragment: OtcSellFragment? = null
    private var currentTab = 0 // 0: 购买，1: 出售
    private var prices: List<OTCPrice>? = null
    private var selectedPrice: OTCPrice? = null
    // Pager pages in tab order: buy at index 0 and sell at index 1, matching the values of
    // currentTab.
    private val fragments: MutableList<Fragment> = ArrayList()

    private var coinCode = "USDT" // 默认


    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the addListener call in onCreateView.
        LogicUserState.getInstance().removeListener(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        LogicUserState.getInstance().addListener(this)
        val view = inflater.inflate(R.layout.fragment_otc, null)
        setupTabs(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        iv_trade_record.setOnClickListener {
            val btAccount = BTAccount.getInstance()
            // Without a user account the button sends the user to login instead of opening the
            // order list for the current coin.
            if (btAccount.userAccount != null) {

                val intent = Intent(activity, OTCOrdersActivity::class.java)
                intent.putExtra("coin_code", coinCode)
                startActivity(intent)
            } else {
                BTAccount.getInstance().jumpToLoginByAccount(activity, "")
            }
        }
        tv_stock_code.text = coinCode
        tv_stock_code.setOnClickListener {
            val otcCoins = LogicGlobal.getOtcCoins()
            // The assertions throw if the fragment is detached or the OTC coin list has not been
            // loaded yet. Picking a coin switches coinCode and reloads its prices.
            OtcCoinDropDialog.show(
                activity!!,
                tv_stock_code,
                otcCoins!!,
                object : OtcCoinDropDialog.ClickItemCallback {
                    override fun onItemSelected(otcCoin: OTCCoin) {
                        coinCode = otcCoin.coin_code
                        loadPricesForCoin(coinCode)
                    }

                },
                object : OtcCoinDropDialog.ClickOnDismissCallback {
                    override fun onDismiss() {
                    }

                })
        }
        loadPricesForCoin(coinCode) // 默认加载 USDT
    }

    private fun setupTabs(view: View?) {
        val titles = arrayOf(getString(R.string.str_buy), getString(R.string.str_sell))
        if (buyFragment == null) buyFragment = OtcBuyFragment()
        if (sellFragment == null) sellFragment = OtcSellFragment()
        // Cleared first so that rebuilding the view does not add the two fragments a second time.
        fragments.clear()
        fragments.add(buyFragment!!)
        fragments.add(sellFragment!!)
        val viewPager = view?.findViewById<ViewPager>(R.id.otcViewPager)
        val tabLayout = view?.findViewById<SlidingTabLayout>(R.id.otcTabLayout)

        // childFragmentManager is used because the pages are nested inside this fragment.
        val adapter = BaseFragmentPagerAdapter(childFragmentManager, fragments, titles)

        viewPager?.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            // Every tab switch fetches prices again for the current coin, so the page now shown
            // gets fresh data.
            override fun onPageSelected(position: Int) {
                currentTab = position
                loadPricesForCoin(coinCode)
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

        })
        viewPager?.adapter = adapter
        // With a limit of 2 both pages stay alive, so the sell page can receive prices while the
        // buy tab is shown.
        viewPager?.offscreenPageLimit = 2
        tabLayout?.setViewPager(viewPager)

        viewPager?.currentItem = 0

    }

    private fun loadPricesForCoin(coinCode: String) {
        // The coin is stored so that later reloads and the order history button use it.
        this.coinCode = coinCode
        BTAccount.getInstance().getReferPrices(this.coinCode, object : IResponse<List<OTCPrice>> {
            override fun onResponse(code: String?, msg: String?, result: List<OTCPrice>?) {
                // A null or empty reply keeps the previous prices. Otherwise, for example, a reply
                // with three prices sets prices to all three and selectedPrice to the first.
                if (result.isNullOrEmpty()) return
                prices = result
                selectedPrice = result[0]
                dispatchPricesToChildren()
            }
        })
        // 再加载 OTC 用户账户信息
        val btAccount = BTAccount.getInstance()
        // The OTC account fetch runs only for logged-in users, and its reply is discarded through
        // NoOpAccountsResponse.
        if (btAccount.isLogined) {
            btAccount.getOTCAccount(NoOpAccountsResponse)
        }
    }

    private fun dispatchPricesToChildren() {
        // On the buy tab both pages receive the prices; on the sell tab only the sell page does,
        // so the buy page keeps what it last got. Any other tab value sends nothing.
        when (currentTab) {
            0 -> {
                buyFragment?.updatePrices(prices);
                sellFragment?.setPrices(prices)
            }
            1 -> sellFragment?.setPrices(prices)
        }
    }

    // Account changes reload prices for the coin now shown.
    override fun onUserAccountChanged(account: UserAccount?) {
        loadPricesForCoin(coinCode)
    }

    override fun onUserUpdated(account: UserAccount?) {
        // A user update passes true to both action buttons, while a login state change below
        // passes false.
        buyFragment?.updateBuyButton(true)
        sellFragment?.updateSubmitButton(true)
    }

    override fun onContractAccountChanged(account: ContractAccount?) {
    }

    override fun onLoginStateChanged(isLogin: Boolean) {
        buyFragment?.updateBuyButton(false)
        sellFragment?.updateSubmitButton(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Response handler that ignores the reply.
    private object NoOpAccountsResponse : IResponse<OTCAccounts> {
        override fun onResponse(code: String?, msg: String?, accounts: OTCAccounts?) {}
    }
}
