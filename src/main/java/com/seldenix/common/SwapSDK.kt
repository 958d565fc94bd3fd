package com.seldenix.common

import com.seldenix.common.model.Account
import com.seldenix.common.model.AuthInfo
import com.seldenix.common.uilogic.LogicUserState

/**
 * Entry point of the contract (swap) module: holds the API keys that sign its requests and the
 * host's login listener, which the module asks to log in, register or change accounts.
 */
object SwapSDK {
    @JvmField
    val instance: SwapSDK = this

    interface LoginListener {
        fun onLogin()
        fun onLogout()
        fun onAccountChanged()
    }

    private var loginListener: LoginListener? = null
    var authInfo: AuthInfo? = null
        set(value) {
            field = value
            // The contract screens reload their orders, balance and socket auth on login and logout.
            LogicUserState.getInstance().dispatchStateEvent(LogicUserState.EVENT_LOGIN_STATE, value != null)
        }
    var account: Account? = null

    fun setLoginListener(listener: LoginListener?) {
        loginListener = listener
    }

    fun isLoggedIn(): Boolean {
        return authInfo != null
    }

    fun logout() {
        authInfo = null
        account = null
        loginListener?.onLogout()
    }

    fun notifyLogin() {
        loginListener?.onLogin()
    }

    fun notifyRegister() {
        loginListener?.onLogin()
    }

    fun notifyAccountChanged() {
        loginListener?.onAccountChanged()
    }
}
