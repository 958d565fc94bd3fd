/*
 * Holds the relative request paths for the account, global-config, OTC, spot-market, contract and
 * quote services, plus the https scheme prefix. Each path starts with a slash, so a full address
 * is built as PREFIX_HTTPS + host + a path constant. Paths ending in ? or = are prefixes: the
 * caller appends the query string or the single parameter value.
 */
package com.mellenia.oem.helper;

public class APIHelper {

    /**
     * Holds only the scheme, with no host; the host goes between this prefix and a path.
     */
    public static final String PREFIX_HTTPS = "https://";
    public static final String PATH_REGISTER = "/ifaccount/users/register";
    public static final String PATH_ACTIVE = "/ifaccount/users/active";
    public static final String PATH_VERIFY_CODE = "/ifaccount/verifyCode";
    public static final String PATH_CAPTCHA_CHECK = "/ifaccount/captchCheck";
    public static final String PATH_CAPTCHA = "/ifaccount/captcha";
    /**
     * A trailing ? marks a path whose query parameters the caller builds, for example
     * PATH_USER_CHECK + "name=value".
     */
    public static final String PATH_USER_CHECK = "/ifaccount/users/check?";
    public static final String PATH_RESET_PASSWORD = "/ifaccount/users/resetPassword";
    public static final String PATH_LOGIN = "/ifaccount/login";
    public static final String PATH_BIND_EMAIL = "/ifaccount/bindEmail";
    public static final String PATH_BIND_PHONE = "/ifaccount/bindPhone";
    public static final String PATH_ADDRESS = "/ifaccount/address?";
    public static final String PATH_WITHDRAW = "/ifaccount/withdraw";
    public static final String PATH_USER_ME = "/ifaccount/users/me";
    public static final String PATH_ACCOUNT_NAME = "/ifaccount/user/accountName";
    public static final String PATH_SETTLES = "/ifaccount/settles?";
    public static final String PATH_REWARDS = "/ifaccount/rewards?";
    public static final String PATH_REBATES = "/ifaccount/rebates";
    public static final String PATH_CASH_USER_BOOK = "/ifaccount/cashUserBook";
    public static final String PATH_OTC_CASH_USER_BOOK = "/ifotc/cashUserBook";
    public static final String PATH_RECHARGE_AMOUNT = "/ifaccount/rechargeAmount";
    /**
     * These three share one endpoint and pick the operation through an action parameter already in
     * the path. Any extra parameters must be joined with &, because the ? is already present.
     */
    public static final String PATH_WITHDRAW_ADDRESS_QUERY = "/ifaccount/withdrawAddress?action=query";
    public static final String PATH_WITHDRAW_ADDRESS_ADD = "/ifaccount/withdrawAddress?action=add";
    public static final String PATH_WITHDRAW_ADDRESS_DELETE = "/ifaccount/withdrawAddress?action=delete";
    public static final String PATH_ASSET_PASSWORD_ADD = "/ifaccount/assetPassword?action=add";
    public static final String PATH_ASSET_PASSWORD_RESET = "/ifaccount/assetPassword?action=reset";
    public static final String PATH_ASSET_PASSWORD_EFFECTIVE_TIME_RESET = "/ifaccount/assetPasswordEffectiveTime?action=reset";
    /**
     * The ifglobal paths address global configuration. PATH_USER_CONFIGS expects a timestamp value
     * appended right after its equals sign.
     */
    public static final String PATH_GLOBAL = "/ifglobal/global";
    public static final String PATH_GA_KEY_QUERY = "/ifaccount/GAKey?action=query";
    public static final String PATH_USER_CONFIGS = "/ifglobal/userConfigs?timestamp=";
    public static final String PATH_GA_KEY_ADD = "/ifaccount/GAKey?action=add";
    /**
     * Holds the same string as PATH_USER_CONFIGS, so both names build identical requests.
     */
    public static final String PATH_USER_CONFIGS_ALT = "/ifglobal/userConfigs?timestamp=";
    public static final String PATH_GA_KEY_DELETE = "/ifaccount/GAKey?action=delete";
    public static final String PATH_PHONE_CODE = "/ifglobal/phoneCode";
    public static final String PATH_KYC_AUTH_QUERY = "/ifaccount/KYCAuth?action=query";
    public static final String PATH_AREAS = "/ifglobal/areas";
    public static final String PATH_KYC_AUTH_UPDATE = "/ifaccount/KYCAuth?action=update";
    /**
     * The platform parameter is already fixed in the path, and the caller appends only the version
     * value after version=.
     */
    public static final String PATH_CHECK_UPDATE = "/ifglobal/checkUpdate?platform=1&version=";
    /**
     * OTC endpoints sit under /ifaccount/otc, except PATH_OTC_CASH_USER_BOOK above, which uses
     * /ifotc.
     */
    public static final String PATH_OTC_REFER_PRICE = "/ifaccount/otc/referPrice?";
    public static final String PATH_COIN_BRIEF = "/ifglobal/coinBrief?coinCode=";
    public static final String PATH_OTC_ACCOUNT_UPDATE = "/ifaccount/otc/account?action=update";
    /**
     * The ifmarket paths serve spot market data and spot order actions; those ending in ? (depth,
     * daily, hourly, spot, v2 spot and single ticker) take caller-built queries.
     */
    public static final String PATH_STOCKS = "/ifmarket/stocks";
    public static final String PATH_OTC_ACCOUNT = "/ifaccount/otc/account";
    public static final String PATH_SPOT_TICKERS = "/ifmarket/spotTickers";
    public static final String PATH_OTC_ORDER_SUBMIT = "/ifaccount/otc/order?action=submit";
    public static final String PATH_QUERY_DEPTH = "/ifmarket/queryDepth?";
    public static final String PATH_OTC_ORDER_PAYMENT = "/ifaccount/otc/order?action=payment";
    public static final String PATH_SPOT_DAILY = "/ifmarket/spotdaily?";
    public static final String PATH_OTC_ORDER_CANCEL = "/ifaccount/otc/order?action=cancel";
    public static final String PATH_SPOT_HOUR = "/ifmarket/spothour?";
    public static final String PATH_OTC_ORDER_RECEIPT = "/ifaccount/otc/order?action=receipt";
    public static final String PATH_SPOT_V2 = "/ifmarket/v2/spot?";
    /**
     * Ends in order_id=, so the caller appends only the order id, as in PATH_OTC_ORDER_BY_ID + id.
     */
    public static final String PATH_OTC_ORDER_BY_ID = "/ifaccount/otc/order?order_id=";
    public static final String PATH_SPOT = "/ifmarket/spot?";
    public static final String PATH_OTC_ORDERS_QUERY = "/ifaccount/otc/orders?action=query";
    public static final String PATH_SPOT_TICKER_ONE = "/ifmarket/spotTickerOne?";
    /**
     * The ifcontract paths cover contract tickers, positions, contract lists, accounts, cash books
     * and real-time data, and none of them carries a query suffix.
     */
    public static final String PATH_CONTRACT_TICKERS = "/ifcontract/tickers";
    public static final String PATH_STOCK_TRADES = "/ifmarket/getStockTrades";
    public static final String PATH_USER_POSITIONS = "/ifcontract/userPositions";
    public static final String PATH_ORDERS = "/ifmarket/getOrders";
    public static final String PATH_CONTRACTS = "/ifcontract/contracts";
    public static final String PATH_USER_TRADES = "/ifmarket/getUserTrades";
    public static final String PATH_CONTRACT_ACCOUNTS = "/ifcontract/accounts";
    public static final String PATH_CANCEL_ORDER = "/ifmarket/cancelOrder";
    public static final String PATH_TRANSFER_FUNDS = "/ifaccount/transferFunds";
    public static final String PATH_CANCEL_ORDERS = "/ifmarket/cancelOrders";
    /**
     * Holds the same string as PATH_TRANSFER_FUNDS, so either constant reaches the same endpoint.
     */
    public static final String PATH_TRANSFER_FUNDS_ALT = "/ifaccount/transferFunds";
    public static final String PATH_SUBMIT_ORDER = "/ifmarket/submitOrder";
    public static final String PATH_CONTRACT_CASH_BOOKS = "/ifcontract/cashBooks";
    /**
     * The ifquotes paths serve quote tickers and quote series; tickerOne, quote, quotehour and
     * quoteDaily take caller-built query strings.
     */
    public static final String PATH_QUOTES_TICKERS = "/ifquotes/tickers";
    public static final String PATH_UPDATE_ACCOUNT_API_KEY = "/iftc/updateAccountAPIKey";
    public static final String PATH_TICKER_ONE = "/ifquotes/tickerOne?";
    public static final String PATH_QUOTE = "/ifquotes/quote?";
    /**
     * The real-time paths for spot and contract take no query suffix, unlike the quote series
     * paths that sit between them.
     */
    public static final String PATH_SPOT_REAL_TIME = "/ifspot/realTime";
    public static final String PATH_QUOTE_HOUR = "/ifquotes/quotehour?";
    public static final String PATH_CONTRACT_REAL_TIME = "/ifcontract/realTime";
    public static final String PATH_QUOTE_DAILY = "/ifquotes/quoteDaily?";
}
