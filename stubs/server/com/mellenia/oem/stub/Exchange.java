/*
 * Serves the exchange's REST paths from memory. route sends each path to helpers that read and
 * change accounts, balances, orders, positions and records. handle then runs plan triggers and
 * liquidation, and flush pushes every touched object through the hub. Nothing is stored, so all
 * accounts, keys and orders are lost when the process ends, unlike the exchange's own server,
 * which keeps them between runs.
 */
package com.mellenia.oem.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mellenia.oem.stub.Market.Ord;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import okhttp3.Headers;
import okhttp3.HttpUrl;

/**
 * Stand-in of the exchange's server for tests and runs: the in-memory exchange behind the REST
 * paths. Accounts, codes, sessions, API keys, balances per account type (1 spot, 2 contract,
 * 4 wallet, 8 OTC), orders, positions, transfers, addresses and records live here; every answer
 * is computed from the request and this state. Market definitions come from market.json.
 */
final class Exchange implements Market.Fills {
    static final int SPOT = 1, CONTRACT = 2, WALLET = 4, OTC = 8;
    static final BigDecimal ZERO = BigDecimal.ZERO;
    /** The OTC payment methods an account can bind, as /ifaccount/otc/account names them. */
    static final String[] PAY_METHODS = {"bank", "ali_pay", "paypal"};

    static final class Err extends RuntimeException {
        final String errno;
        Err(String errno, String message) { super(message); this.errno = errno; }
    }

    static final class Req {
        String method, path, body = "";
        HttpUrl url;
        Headers headers;
        byte[] raw = new byte[0];
        JsonObject json;
        String q(String k) { String v = url.queryParameter(k); return v == null ? "" : v; }
        JsonObject json() { if (json == null) json = J.parse(body); return json; }
    }

    static final class Reply {
        Object data;
        final Map<String, String> headers = new LinkedHashMap<>();
        byte[] raw;
        String type;
        Reply(Object data) { this.data = data; }
    }

    static final class Bal { BigDecimal avail = ZERO, freeze = ZERO; }

    static final class Account {
        long id;
        String email = "", phone = "", pwd = "", created = J.now(), lastLogin = "", fundPwd = "", gaKey = "", accountName = "";
        int type = 1, status = 1, kycStatus = 1; // kyc 1 not verified, 2/3 reviewing, 4 rejected, 5 verified
        String gaOffer = ""; // the key GAKey?action=query offered last; add binds it when no ga_key is sent
        long fundTime = -2, fundOkAt, inviter; // fundTime: -2 no fund password, -1 asked once, 0 every time, else seconds
        JsonObject kyc = new JsonObject(), otcAccounts = J.o("status", 0, "code", "");
        final Map<Integer, Map<String, Bal>> assets = new HashMap<>();
        final List<JsonObject> addresses = new ArrayList<>(), settles = new ArrayList<>(), swapBooks = new ArrayList<>(), trades = new ArrayList<>(), liqRecords = new ArrayList<>();
        final Map<Integer, List<JsonObject>> books = new HashMap<>();

        Bal bal(int type, String coin) {
            return assets.computeIfAbsent(type, k -> new LinkedHashMap<>()).computeIfAbsent(coin, k -> new Bal());
        }
    }

    static final class Position {
        long id, acct;
        int contractId, side, openType, leverage, status = 1;
        BigDecimal hold = ZERO, freeze = ZERO, avg = ZERO, im = ZERO, realised = ZERO, closeVol = ZERO, closeAmt = ZERO, fee = ZERO;
        String created = J.now(), updated = J.now();
    }

    final JsonObject data;
    final Map<String, Market> spots = new LinkedHashMap<>();
    final Map<Integer, Market> swaps = new LinkedHashMap<>();
    final Map<String, JsonObject> coins = new LinkedHashMap<>();
    final Map<Long, Account> accounts = new LinkedHashMap<>();
    final Map<String, Account> tokens = new HashMap<>(), keys = new HashMap<>();
    final Map<String, String> secrets = new HashMap<>();
    final Map<String, Long> keyExpiry = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<String, String> lastCodes = new ConcurrentHashMap<>();
    final Map<String, long[]> depositAddresses = new HashMap<>(); // address -> {account}
    final Map<Long, Ord> orders = new LinkedHashMap<>();
    final List<Ord> plans = new ArrayList<>();
    final List<Position> positions = new ArrayList<>();
    final List<JsonObject> fundingRates = new ArrayList<>(), otcOrders = new ArrayList<>();
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    final Set<Object> touched = new LinkedHashSet<>();
    final SecureRandom random = new SecureRandom();
    final Hub hub;
    String baseUrl = "";
    JsonObject release; // the newest app version /ifglobal/checkUpdate offers, or null
    private long seq = 1000;

    Exchange(JsonObject data, Hub hub) {
        this.data = data;
        this.hub = hub;
        for (JsonElement e : J.arr(data, "coins")) coins.put(J.s(e.getAsJsonObject(), "name"), e.getAsJsonObject());
        for (JsonElement e : J.arr(data, "stocks")) { Market m = new Market(e.getAsJsonObject(), false); spots.put(m.code, m); }
        for (JsonElement e : J.arr(data, "contracts")) {
            Market m = new Market(e.getAsJsonObject(), true);
            swaps.put(m.contractId, m);
            // Funding history is invented at start-up: three entries per contract at the last
            // 8-hour boundaries, all at the market.json rate, rather than rates the market
            // actually produced.
            long t = System.currentTimeMillis() / 28800000L * 28800000L;
            for (int k = 0; k < 3; k++, t -= 28800000L) // the last three settlements
                fundingRates.add(J.o("contract_id", m.contractId, "rate", J.d(m.def, "funding_rate"), "timestamp", t / 1000, "created_at", J.time(t)));
        }
        for (JsonElement e : J.arr(data, "accounts")) {
            JsonObject d = e.getAsJsonObject();
            Account a = newAccount(J.s(d, "email"), J.s(d, "phone"), J.md5(J.s(d, "password")));
            if (!J.s(d, "fund_password").isEmpty()) { a.fundPwd = J.md5(J.s(d, "fund_password")); a.fundTime = J.l(d, "fund_time"); }
            if (d.has("status")) a.status = J.i(d, "status");
            if (d.has("kyc")) { a.kyc = d.getAsJsonObject("kyc"); a.kycStatus = J.i(a.kyc, "kyc_status"); }
            JsonObject as = d.getAsJsonObject("assets");
            if (as != null) for (String t : as.keySet()) {
                int type = "spot".equals(t) ? SPOT : "contract".equals(t) ? CONTRACT : "otc".equals(t) ? OTC : WALLET;
                for (Map.Entry<String, JsonElement> c : as.getAsJsonObject(t).entrySet()) a.bal(type, c.getKey()).avail = J.d(c.getValue().getAsString());
            }
        }
    }

    long next() { return ++seq; }

    static Err bad(String message) { return new Err("PARAMETER_ERROR", message); }

    static String key(String target) { return target == null ? "" : target.replaceAll("[+\\s]", "").toLowerCase(Locale.ROOT); }

    Account newAccount(String email, String phone, String pwd) {
        Account a = new Account();
        a.id = next();
        a.email = email == null ? "" : email;
        a.phone = phone == null ? "" : phone;
        a.type = a.email.isEmpty() ? 2 : 1;
        a.pwd = pwd;
        accounts.put(a.id, a);
        return a;
    }

    Account byLogin(String email, String phone) {
        for (Account a : accounts.values()) {
            if (!email.isEmpty() && a.email.equalsIgnoreCase(email)) return a;
            if (!phone.isEmpty() && !a.phone.isEmpty() && key(a.phone).equals(key(phone))) return a;
        }
        return null;
    }

    // ---------------------------------------------------------------- auth

    /** The caller: a signed request by its tc-Accesskey, else any header value that is a session token. */
    Account find(Req r) {
        String ak = r.headers.get("tc-Accesskey");
        if (ak != null && !ak.isEmpty()) {
            Account a = keys.get(ak);
            if (a == null || keyExpiry.getOrDefault(ak, 0L) < System.currentTimeMillis()) throw new Err("FORBIDDEN", "Invalid or expired API key");
            String ts = r.headers.get("tc-Ts"), sign = r.headers.get("tc-Sign");
            String expect = J.md5(("POST".equals(r.method) ? r.body : "") + secrets.get(ak) + ts);
            if (ts == null || !expect.equalsIgnoreCase(sign)) {
                System.out.println("[stub-server] bad tc-Sign on " + r.path + ": expected md5(body + secret + tc-Ts)");
                throw new Err("FORBIDDEN", "Invalid signature");
            }
            return a;
        }
        for (String name : r.headers.names()) {
            for (String v : r.headers.values(name)) {
                for (String part : v.split("[;,\\s]+")) {
                    String t = part.contains("=") ? part.substring(part.indexOf('=') + 1) : part;
                    Account a = tokens.get(t);
                    if (a != null) return a;
                }
            }
        }
        return null;
    }

    Account user(Req r) {
        Account a = find(r);
        if (a == null) throw new Err("FORBIDDEN", "Login required");
        return a;
    }

    /**
     * Fund password check for withdrawals and OTC: some header value (or body field) must hold it,
     * unless an earlier entry is still valid for the account's effective time.
     */
    void fundPassword(Account a, Req r) {
        if (a.fundPwd.isEmpty()) return;
        String body = J.s(r.json(), "asset_password");
        boolean given = a.fundPwd.equalsIgnoreCase(body);
        for (String name : r.headers.names()) for (String v : r.headers.values(name)) given |= a.fundPwd.equalsIgnoreCase(v.trim());
        if (given) { a.fundOkAt = System.currentTimeMillis(); return; }
        if (a.fundOkAt > 0 && (a.fundTime == -1 || a.fundTime > 0 && System.currentTimeMillis() - a.fundOkAt < a.fundTime * 1000)) return;
        throw new Err("ASSERT_PERMISSION_DENIED", "Fund password required");
    }

    /**
     * The code is only printed to the console and kept in codes and lastCodes. No email or SMS is
     * sent, unlike the exchange's own service, so a run reads the code from the log or from
     * lastCodes.
     */
    String sendCode(String target, String type) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(key(target) + "|" + type, code);
        lastCodes.put(key(target), code);
        System.out.println("[stub-server] verification code for " + target + " (" + type + "): " + code);
        return code;
    }

    boolean takeCode(String target, String type, String code) {
        if (target == null || target.isEmpty() || code == null || code.isEmpty()) return false;
        String k = key(target) + "|" + type;
        if (!code.equals(codes.get(k))) return false;
        codes.remove(k);
        return true;
    }

    /** Codes of a logged-in user: every code given must match, by email or phone; at least one. */
    void userCodes(Account a, String type, String... given) {
        int ok = 0;
        for (String c : given) {
            if (c == null || c.isEmpty()) continue;
            if (takeCode(a.email, type, c) || takeCode(a.phone, type, c)) ok++;
            else throw new Err("VERIFY_CODE_ERROR", "Wrong verification code");
        }
        if (ok == 0) throw new Err("VERIFY_CODE_ERROR", "Verification code required");
    }

    static boolean totpOk(String key, long code) {
        long step = System.currentTimeMillis() / 30000;
        for (long s = step - 1; s <= step + 1; s++) if (totp(key, s) == code) return true;
        return false;
    }

    /** RFC 6238 code of a base32 key for a 30 s step; public so a run can compute the GA code. */
    static int totp(String base32, long step) {
        try {
            String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
            java.io.ByteArrayOutputStream key = new java.io.ByteArrayOutputStream();
            int buffer = 0, bits = 0;
            for (char ch : base32.toUpperCase(Locale.ROOT).toCharArray()) {
                int v = alphabet.indexOf(ch);
                if (v < 0) continue;
                buffer = (buffer << 5) | v; bits += 5;
                if (bits >= 8) { key.write((buffer >> (bits - 8)) & 0xff); bits -= 8; }
            }
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.toByteArray(), "HmacSHA1"));
            byte[] h = mac.doFinal(java.nio.ByteBuffer.allocate(8).putLong(step).array());
            int o = h[h.length - 1] & 0xf;
            return ((h[o] & 0x7f) << 24 | (h[o + 1] & 0xff) << 16 | (h[o + 2] & 0xff) << 8 | (h[o + 3] & 0xff)) % 1000000;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static int totpNow(String base32) { return totp(base32, System.currentTimeMillis() / 30000); }

    void checkGa(Account a, long code) {
        if (!a.gaKey.isEmpty() && !totpOk(a.gaKey, code)) throw new Err("GA_CODE_ERROR", "Wrong Google Authenticator code");
    }

    // ---------------------------------------------------------------- views

    JsonArray assets(Account a, int type) {
        JsonArray out = new JsonArray();
        Set<String> names = new LinkedHashSet<>(coins.keySet());
        names.addAll(a.assets.getOrDefault(type, Collections.emptyMap()).keySet());
        for (String c : names) {
            Bal b = a.bal(type, c);
            JsonObject o = J.o("coin_code", c, "available_vol", b.avail, "freeze_vol", b.freeze, "created_at", a.created, "updated_at", J.now());
            if (type == CONTRACT) {
                BigDecimal[] s = contractSums(a, c);
                o = J.o("coin_code", c, "available_vol", b.avail.subtract(b.freeze).subtract(s[0]), "freeze_vol", b.freeze, "created_at", a.created,
                        "updated_at", J.now(), "margin_balance", b.avail.add(s[1]), "total_im", s[0], "unrealised_vol", s[1]);
            }
            out.add(o);
        }
        return out;
    }

    JsonObject me(Account a) {
        JsonObject o = J.o("account_id", a.id, "email", a.email, "phone", a.phone, "deposit_address", "", "withdraw_address", "",
                "account_type", a.type, "status", a.status, "latest_login_at", a.lastLogin, "created_at", a.created, "updated_at", J.now(),
                "asset_password_effective_time", a.fundTime, "ga_key", a.gaKey.isEmpty() ? "unbound" : "bound",
                "kyc_type", J.i(a.kyc, "kyc_type"), "kyc_status", a.kycStatus, "first_name", J.s(a.kyc, "first_name"),
                "last_name", J.s(a.kyc, "last_name"), "account_name", a.accountName);
        o.add("user_assets", assets(a, SPOT));
        o.add("spot_assets", assets(a, SPOT));
        o.add("wallet_assets", assets(a, WALLET));
        o.add("otc_assets", assets(a, OTC));
        o.add("contract_assets", assets(a, CONTRACT));
        return o;
    }

    BigDecimal usd(String coin) {
        Market m = spots.get(coin + "/USDT");
        if (m != null) return m.last;
        JsonObject c = coins.get(coin);
        return c == null ? ZERO : J.d(c, "price_usd");
    }

    JsonObject global() {
        List<JsonObject> spotCoins = new ArrayList<>(), prices = new ArrayList<>(), wcfg = new ArrayList<>(), quotes = new ArrayList<>();
        BigDecimal btc = usd("BTC");
        for (JsonObject c : coins.values()) {
            String n = J.s(c, "name");
            spotCoins.add(J.o("name", n, "coin_group", J.s(c, "coin_group"), "rank", J.i(c, "rank"), "small", "", "big", "", "gray", "",
                    "cash_ability", 15, "full_name_en", J.s(c, "full_name_en"), "full_name_zh", J.s(c, "full_name_zh"),
                    "price_unit", "0.0001", "vol_unit", "0.0001", "deposit_style", c.has("deposit_style") ? J.i(c, "deposit_style") : 1, "cash_asset", 15));
            prices.add(J.o("Name", n, "price_usd", usd(n), "price_btc", J.div(usd(n), btc)));
            wcfg.add(J.o("coin_name", n, "fee_coin_name", n, "fee", J.d(c, "withdraw_fee"), "min_vol", J.d(c, "withdraw_min")));
        }
        Set<String> q = new LinkedHashSet<>();
        for (String s : spots.keySet()) q.add(s.substring(s.indexOf('/') + 1));
        int rank = 1;
        for (String n : q) quotes.add(J.o("name", n, "rank", rank++, "small", "", "big", "", "gray", ""));
        JsonObject g = J.o("spot_coins", spotCoins, "quote_coins", quotes, "coin_prices", prices, "usd_rates", J.arr(data, "usd_rates"),
                "withdrawal_configs", wcfg, "coinnotice_configs", new JsonArray(), "noticeboard_configs", new JsonArray(), "coin_scans", new JsonObject());
        List<JsonObject> bases = new ArrayList<>();
        for (String n : q) bases.add(J.o("name", n));
        g.add("coin_rate_bases", J.a(bases));
        return g;
    }

    JsonObject stock(Market m) {
        JsonObject d = m.def;
        JsonObject s = J.o("stock_id", J.i(d, "stock_id"), "name", m.code, "stock_code", m.code, "rank", J.i(d, "rank"), "price_unit", m.priceUnit,
                "vol_unit", m.volUnit, "tip_limit", "0.1", "min_amount", J.d(d, "min_amount"), "status", 1, "is_support_market_order", true);
        String quote = m.code.substring(m.code.indexOf('/') + 1);
        List<JsonObject> fees = new ArrayList<>();
        fees.add(J.o("coin_code", quote, "stock_code", m.code, "fee_ratio", m.takerFee, "status", 1, "type", 3));
        return J.o("stock", s, "fee_configs", fees);
    }

    static String settleCoin(Market m) {
        String base = J.s(m.def, "base_coin"), quote = J.s(m.def, "quote_coin"), price = J.s(m.def, "price_coin");
        return price.equals(quote) ? base : quote;
    }

    static boolean inverse(Market m) { return settleCoin(m).equals(J.s(m.def, "base_coin")); }

    /** Value of vol contracts at a price, in the settle coin. */
    static BigDecimal value(Market m, BigDecimal vol, BigDecimal price) {
        BigDecimal size = J.d(m.def, "contract_size");
        return inverse(m) ? J.div(vol.multiply(size), price) : vol.multiply(size).multiply(price);
    }

    static BigDecimal pnl(Market m, Position p, BigDecimal vol, BigDecimal price) {
        BigDecimal size = J.d(m.def, "contract_size");
        BigDecimal v = inverse(m)
                ? vol.multiply(size).multiply(J.div(BigDecimal.ONE, p.avg).subtract(J.div(BigDecimal.ONE, price)))
                : vol.multiply(size).multiply(price.subtract(p.avg));
        return p.side == 1 ? v : v.negate();
    }

    JsonObject contract(Market m) {
        JsonObject d = m.def;
        JsonObject c = J.o("contract_id", m.contractId, "index_id", J.i(d, "index_id"), "name", J.s(d, "name"), "display_name", J.s(d, "display_name"),
                "display_name_en", J.s(d, "display_name_en"), "contract_type", J.i(d, "block"), "base_coin", J.s(d, "base_coin"), "quote_coin", J.s(d, "quote_coin"),
                "price_coin", J.s(d, "price_coin"), "contract_size", J.d(d, "contract_size"), "delivery_cycle", 0, "min_leverage", J.s(d, "min_leverage"),
                "max_leverage", J.s(d, "max_leverage"), "price_unit", m.priceUnit, "vol_unit", m.volUnit, "value_unit", J.s(d, "value_unit"),
                "min_vol", J.s(d, "min_vol"), "max_vol", J.s(d, "max_vol"), "liquidation_warn_ratio", "0.85", "fast_liquidation_ratio", "0.9",
                "settle_type", 1, "open_type", 3, "compensate_type", 1, "created_at", J.time(1577836800000L), "status", 3, "rank", m.contractId,
                "block", J.i(d, "block"));
        JsonObject risk = J.o("contract_id", m.contractId, "base_limit", "1000000", "step", "500000", "maintenance_margin", J.d(d, "maintenance_margin"),
                "initial_margin", J.d(d, "initial_margin"));
        JsonObject fee = J.o("contract_id", m.contractId, "maker_fee", m.makerFee, "taker_fee", m.takerFee, "settlement_fee", "0",
                "long_funding", J.d(d, "funding_rate"), "short_funding", J.d(d, "funding_rate").negate(), "funding_interval", 28800, "created_at", J.time(1577836800000L));
        return J.o("contract", c, "risk_limit", risk, "fee_config", fee);
    }

    JsonObject swapTicker(Market m) {
        JsonObject t = m.ticker();
        BigDecimal size = ZERO;
        for (Position p : positions) if (p.status == 1 && p.contractId == m.contractId && p.side == 1) size = size.add(p.hold);
        long next = (System.currentTimeMillis() / 28800000L + 1) * 28800000L;
        BigDecimal rate = J.d(m.def, "funding_rate");
        // Index, fair price and fair value are all the last trade price, and basis and premium are
        // fixed at zero. The funding rate is the constant from market.json, where a live exchange
        // derives these from outside index prices and the order book.
        t.add("index_price", J.v(m.last)); t.add("fair_price", J.v(m.last)); t.add("position_size", J.v(size));
        t.add("fair_basis", J.v(ZERO)); t.add("fair_value", J.v(m.last)); t.add("premium_index", J.v(ZERO));
        t.add("funding_rate", J.v(rate)); t.add("next_funding_rate", J.v(rate)); t.addProperty("next_funding_at", J.time(next));
        return t;
    }

    /** Spot order and trade times carry microseconds ("...:56.123000Z"); the spot lists cut the last 8 characters. */
    static String micros(String time) { return time.endsWith("Z") ? time.replace("Z", "000Z") : time; }

    JsonObject spotOrder(Ord o) {
        return J.o("order_id", o.id, "stock_code", o.code, "price", o.price, "vol", o.vol, "done_vol", o.done, "swap_vol", o.doneAmt,
                "way", o.way, "category", o.category, "fee", o.fee, "fee_ratio", spots.get(o.code).takerFee, "fee_coin_code", o.feeCoin,
                "done_fee", o.fee, "account_id", o.acct, "created_at", micros(o.created), "finished_at", o.finished, "status", o.status,
                "errno", o.errno, "nonce", o.nonce, "deal_price", o.avg(), "deal_vol", o.done);
    }

    JsonObject swapOrder(Ord o) {
        Market m = swaps.get(o.contractId);
        return J.o("order_id", o.id, "contract_id", o.contractId, "price", o.price, "vol", o.vol, "done_avg_price", o.avg(), "done_vol", o.done,
                "way", o.way, "category", o.category, "make_fee", m.makerFee, "take_fee", m.takerFee, "origin", 1, "status", o.status,
                "created_at", o.created, "finished_at", o.finished, "errno", o.errno, "open_type", o.openType, "leverage", o.leverage,
                "nonce", o.nonce, "position_id", o.positionId, "custom_id", 0, "price_type", o.priceType, "price_way", o.priceWay,
                "executive_price", o.execPrice, "life_cycle", o.lifeCycle);
    }

    JsonObject position(Position p) {
        Market m = swaps.get(p.contractId);
        BigDecimal un = p.hold.signum() > 0 ? pnl(m, p, p.hold, m.last) : ZERO;
        BigDecimal mmr = J.d(m.def, "maintenance_margin"), val = value(m, p.hold, m.last), q = p.hold.multiply(J.d(m.def, "contract_size"));
        // The price at which the margin (with what Adjust margin added or took) less the maintenance margin is lost, a
        // close there paying the taker fee: as the app estimates it (ContractCalculate.calcLiquidationPriceByAccount).
        BigDecimal v = value(m, p.hold, p.avg), free = p.im.subtract(val.multiply(mmr)), up = BigDecimal.ONE.add(m.takerFee), down = BigDecimal.ONE.subtract(m.takerFee);
        BigDecimal liq = !inverse(m) ? (p.side == 1 ? J.div(v.subtract(free), q.multiply(down)) : J.div(v.add(free), q.multiply(up)))
                : (p.side == 1 ? J.div(q.multiply(up), v.add(free)) : J.div(q.multiply(down), v.subtract(free)));
        BigDecimal roe = J.div(un, p.im).setScale(6, RoundingMode.HALF_UP);
        return J.o("position_id", p.id, "account_id", p.acct, "contract_id", p.contractId, "hold_vol", p.hold, "freeze_vol", p.freeze,
                "close_vol", p.closeVol, "hold_avg_price", p.avg, "liquidate_price", J.round(liq.max(ZERO), m.priceUnit),
                "close_avg_price", J.div(p.closeAmt, p.closeVol), "im", p.im, "mm", val.multiply(mmr), "realised_profit", p.realised,
                "earnings", p.realised, "hold_fee", p.fee, "open_type", p.openType, "position_type", p.side, "status", p.status,
                "created_at", p.created, "updated_at", p.updated, "errno", 0, "deductible_margin", ZERO, "leverage", String.valueOf(p.leverage),
                "current_un_earnings", un, "fair_un_earnings", un, "current_roe", roe, "fair_roe", roe, "current_value", val,
                "fair_value", val, "notional_value", val, "close_able_vol", p.hold.subtract(p.freeze));
    }

    /** {total im of open positions, unrealised pnl} of one settle coin. */
    BigDecimal[] contractSums(Account a, String coin) {
        BigDecimal im = ZERO, un = ZERO;
        for (Position p : positions) {
            if (p.acct != a.id || p.status != 1) continue;
            Market m = swaps.get(p.contractId);
            if (!settleCoin(m).equals(coin)) continue;
            im = im.add(p.im);
            un = un.add(pnl(m, p, p.hold, m.last));
        }
        return new BigDecimal[]{im, un};
    }

    BigDecimal contractAvailable(Account a, String coin) {
        Bal b = a.bal(CONTRACT, coin);
        BigDecimal[] s = contractSums(a, coin);
        return b.avail.subtract(b.freeze).subtract(s[0]).add(s[1].min(ZERO));
    }

    JsonObject contractAccount(Account a, String coin) {
        Bal b = a.bal(CONTRACT, coin);
        BigDecimal[] s = contractSums(a, coin);
        BigDecimal realised = ZERO;
        for (Position p : positions) if (p.acct == a.id && settleCoin(swaps.get(p.contractId)).equals(coin)) realised = realised.add(p.realised);
        BigDecimal avail = contractAvailable(a, coin);
        return J.o("account_id", a.id, "contract_id", 0, "coin_code", coin, "freeze_vol", b.freeze, "available_vol", avail, "cash_vol", b.avail,
                "realised_vol", realised, "unrealised_vol", s[1], "earnings_vol", realised, "created_at", a.created, "updated_at", J.now(),
                "margin_balance", b.avail.add(s[1]), "available_balance", avail, "trans_out_balance", avail.max(ZERO), "total_im", s[0]);
    }

    void book(Account a, int type, String coin, int action, BigDecimal delta, BigDecimal fee, long ref) {
        Bal b = a.bal(type, coin);
        a.books.computeIfAbsent(type, k -> new ArrayList<>()).add(0, J.o("book_id", String.valueOf(next()), "coin_code", coin, "ref_id", String.valueOf(ref),
                "ref_code", "", "action", action, "deal_count", delta, "fee", fee, "last_assets", b.avail, "last_freeze", b.freeze, "created_at", J.now()));
    }

    void swapBook(Account a, int contractId, String coin, int action, BigDecimal delta, BigDecimal fee, long ref) {
        a.swapBooks.add(0, J.o("book_id", next(), "account_id", a.id, "contract_id", contractId, "ref_id", ref, "action", action, "coin_code", coin,
                "deal_count", delta, "fee", fee, "last_assets", a.bal(CONTRACT, coin).avail, "created_at", J.now()));
    }

    /**
     * Settles are created already in status 6 with an md5-made tx_hash and empty block fields, and
     * they never change afterwards. Nothing goes on a chain, so each deposit, withdrawal or
     * transfer is complete within the request that makes it.
     */
    JsonObject settle(Account a, String coin, int type, BigDecimal vol, BigDecimal fee, String from, String to) {
        JsonObject s = J.o("settle_id", next(), "account_id", a.id, "from_address", from, "to_address", to, "coin_code", coin, "block_id", "",
                "block_hash", "", "tx_hash", J.md5(a.id + coin + System.nanoTime()), "type", type, "status", 6, "vol", vol, "fee", fee,
                "unfreeze_funds", true, "created_at", J.now(), "updated_at", J.now());
        a.settles.add(0, s);
        return s;
    }

    static <T> List<T> page(List<T> all, long offset, long size) {
        int from = (int) Math.min(Math.max(offset, 0), all.size());
        int to = size <= 0 ? all.size() : (int) Math.min(all.size(), from + size);
        return new ArrayList<>(all.subList(from, to));
    }

    static <T> List<T> filter(List<T> all, Predicate<T> p) {
        List<T> out = new ArrayList<>();
        for (T t : all) if (p.test(t)) out.add(t);
        return out;
    }

    // ---------------------------------------------------------------- trading

    @Override
    public void fill(Market m, Ord maker, Ord taker, BigDecimal q, BigDecimal p) {
        for (Ord o : new Ord[]{maker, taker}) {
            if (o.acct == 0) continue;
            Account a = accounts.get(o.acct);
            boolean isMaker = o == maker;
            if (m.contract) swapFill(m, a, o, q, p, isMaker); else spotFill(m, a, o, q, p, isMaker);
            touched.add(o);
        }
        touched.add(m);
    }

    private void spotFill(Market m, Account a, Ord o, BigDecimal q, BigDecimal p, boolean maker) {
        String base = m.code.substring(0, m.code.indexOf('/')), quote = m.code.substring(m.code.indexOf('/') + 1);
        BigDecimal rate = maker ? m.makerFee : m.takerFee, cost = q.multiply(p);
        Bal qb = a.bal(SPOT, quote), bb = a.bal(SPOT, base);
        BigDecimal fee;
        if (o.way == 1) {
            BigDecimal release = o.quoteBudget ? cost : q.multiply(o.price);
            qb.freeze = qb.freeze.subtract(release);
            qb.avail = qb.avail.add(release).subtract(cost);
            o.reserved = o.reserved.subtract(release);
            fee = q.multiply(rate);
            bb.avail = bb.avail.add(q).subtract(fee);
            o.feeCoin = base;
        } else {
            bb.freeze = bb.freeze.subtract(q);
            o.reserved = o.reserved.subtract(q);
            fee = cost.multiply(rate);
            qb.avail = qb.avail.add(cost).subtract(fee);
            o.feeCoin = quote;
        }
        o.fee = o.fee.add(fee);
        a.trades.add(0, J.o("order_id", o.id, "trade_id", next(), "stock_code", m.code, "price", p, "vol", q, "deal_price", p, "deal_vol", q,
                "way", o.way, "category", o.category, "fee", fee, "fee_coin_code", o.feeCoin, "account_id", a.id, "created_at", micros(J.now()), "status", 4));
    }

    private void swapFill(Market m, Account a, Ord o, BigDecimal q, BigDecimal p, boolean maker) {
        String coin = settleCoin(m);
        Bal b = a.bal(CONTRACT, coin);
        BigDecimal val = value(m, q, p), fee = val.multiply(maker ? m.makerFee : m.takerFee);
        b.avail = b.avail.subtract(fee);
        int side = o.way == 1 || o.way == 3 ? 1 : 2;
        BigDecimal realised = fee.negate();
        if (o.way == 1 || o.way == 4) {
            BigDecimal release = J.div(o.reserved.multiply(q), o.left());
            o.reserved = o.reserved.subtract(release);
            b.freeze = b.freeze.subtract(release);
            Position pos = null;
            for (Position x : positions) if (x.acct == a.id && x.contractId == m.contractId && x.side == side && x.status == 1) pos = x;
            if (pos == null) {
                pos = new Position();
                pos.id = next(); pos.acct = a.id; pos.contractId = m.contractId; pos.side = side; pos.openType = o.openType; pos.leverage = o.leverage;
                positions.add(pos);
            }
            pos.avg = J.div(pos.avg.multiply(pos.hold).add(p.multiply(q)), pos.hold.add(q));
            pos.hold = pos.hold.add(q);
            pos.im = pos.im.add(J.div(val, BigDecimal.valueOf(Math.max(1, pos.leverage))));
            pos.fee = pos.fee.add(fee);
            pos.realised = pos.realised.subtract(fee);
            pos.updated = J.now();
            o.positionId = pos.id;
            touched.add(pos);
        } else {
            Position pos = null;
            for (Position x : positions) if (x.id == o.positionId) pos = x;
            if (pos != null) {
                BigDecimal gain = pnl(m, pos, q, p);
                BigDecimal imPart = J.div(pos.im.multiply(q), pos.hold);
                pos.im = pos.im.subtract(imPart);
                pos.hold = pos.hold.subtract(q);
                pos.freeze = pos.freeze.subtract(q).max(ZERO);
                pos.realised = pos.realised.add(gain).subtract(fee);
                pos.fee = pos.fee.add(fee);
                pos.closeVol = pos.closeVol.add(q);
                pos.closeAmt = pos.closeAmt.add(q.multiply(p));
                pos.updated = J.now();
                if (pos.hold.signum() <= 0) { pos.status = 4; pos.im = ZERO; }
                b.avail = b.avail.add(gain);
                realised = realised.add(gain);
                touched.add(pos);
            }
        }
        o.fee = o.fee.add(fee);
        a.trades.add(0, J.o("order_id", o.id, "trade_id", next(), "contract_id", m.contractId, "deal_price", p, "deal_vol", q,
                "make_fee", maker ? fee : ZERO, "take_fee", maker ? ZERO : fee, "way", o.way, "fluctuation", ZERO, "created_at", J.now()));
        swapBook(a, m.contractId, coin, o.way, realised, fee, o.id);
    }

    /** Gives back what a finished order still holds. */
    void release(Ord o) {
        if (o.status != 4 || o.acct == 0 || o.released) return;
        o.released = true;
        Account a = accounts.get(o.acct);
        if (o.contractId != 0) {
            Market m = swaps.get(o.contractId);
            Bal b = a.bal(CONTRACT, settleCoin(m));
            b.freeze = b.freeze.subtract(o.reserved);
            o.reserved = ZERO;
            if (o.way == 2 || o.way == 3) {
                for (Position p : positions) if (p.id == o.positionId) p.freeze = p.freeze.subtract(o.vol.subtract(o.done)).max(ZERO);
            }
        } else {
            String coin = o.way == 1 ? o.code.substring(o.code.indexOf('/') + 1) : o.code.substring(0, o.code.indexOf('/'));
            Bal b = a.bal(SPOT, coin);
            b.freeze = b.freeze.subtract(o.reserved);
            b.avail = b.avail.add(o.reserved);
            o.reserved = ZERO;
        }
    }

    Ord submitSpot(Account a, JsonObject b) {
        Market m = spots.get(J.s(b, "stock_code"));
        if (m == null) throw bad("Unknown stock_code");
        Ord o = new Ord();
        o.acct = a.id; o.code = m.code; o.way = J.i(b, "way"); o.category = J.i(b, "category"); o.nonce = J.l(b, "nonce");
        o.vol = J.d(b, "vol"); o.price = J.round(J.d(b, "price"), m.priceUnit); o.feeCoin = J.s(b, "fee_coin_code");
        if (o.way != 1 && o.way != 2 || o.category != 1 && o.category != 2) throw bad("way/category");
        if (o.vol.signum() <= 0 || o.category == 1 && o.price.signum() <= 0) throw bad("Price and volume must be positive");
        o.quoteBudget = o.way == 1 && o.category == 2;
        if (!o.quoteBudget) o.vol = J.round(o.vol.setScale(m.volUnit.scale(), RoundingMode.DOWN), m.volUnit);
        if (o.vol.signum() <= 0) throw bad("Volume below the unit");
        String coin = o.way == 1 ? m.code.substring(m.code.indexOf('/') + 1) : m.code.substring(0, m.code.indexOf('/'));
        BigDecimal need = o.way == 1 ? (o.quoteBudget ? o.vol : o.vol.multiply(o.price)) : o.vol;
        Bal bal = a.bal(SPOT, coin);
        if (bal.avail.compareTo(need) < 0) throw new Err("ASSERT_BALANCE_NOT_ENOUGH", "Insufficient balance");
        bal.avail = bal.avail.subtract(need);
        bal.freeze = bal.freeze.add(need);
        o.reserved = need;
        return place(o, m);
    }

    Ord submitSwap(Account a, JsonObject b) {
        Market m = swaps.get(J.i(b, "contract_id"));
        if (m == null) throw bad("Unknown contract_id");
        Ord o = new Ord();
        o.acct = a.id; o.contractId = m.contractId; o.code = m.code; o.way = J.i(b, "way"); o.category = J.i(b, "category");
        o.nonce = J.l(b, "nonce"); o.openType = Math.max(1, J.i(b, "open_type")); o.leverage = Math.max(1, J.i(b, "leverage"));
        o.vol = J.d(b, "vol").setScale(0, RoundingMode.DOWN); o.price = J.round(J.d(b, "price"), m.priceUnit); o.positionId = J.l(b, "position_id");
        if (o.way < 1 || o.way > 4 || o.category != 1 && o.category != 2) throw bad("way/category");
        if (o.vol.signum() <= 0 || o.category == 1 && o.price.signum() <= 0) throw bad("Price and volume must be positive");
        if (o.leverage > J.i(m.def, "max_leverage")) throw bad("Leverage above the maximum");
        String coin = settleCoin(m);
        if (o.way == 1 || o.way == 4) {
            BigDecimal ref = o.category == 1 ? o.price : m.last.multiply(new BigDecimal(o.way == 1 ? "1.05" : "0.95"));
            BigDecimal val = value(m, o.vol, ref);
            BigDecimal need = J.div(val, BigDecimal.valueOf(o.leverage)).add(val.multiply(m.takerFee));
            if (contractAvailable(a, coin).compareTo(need) < 0) throw new Err("ASSERT_BALANCE_NOT_ENOUGH", "Insufficient margin");
            a.bal(CONTRACT, coin).freeze = a.bal(CONTRACT, coin).freeze.add(need);
            o.reserved = need;
        } else {
            int side = o.way == 3 ? 1 : 2;
            Position pos = null;
            for (Position x : positions)
                if (x.acct == a.id && x.contractId == m.contractId && x.side == side && x.status == 1 && (o.positionId == 0 || x.id == o.positionId)) pos = x;
            if (pos == null) throw new Err("POSITION_NOT_FOUND", "No position to close");
            if (pos.hold.subtract(pos.freeze).compareTo(o.vol) < 0) throw new Err("ASSERT_VOL_NOT_ENOUGH", "Close volume above the position");
            pos.freeze = pos.freeze.add(o.vol);
            o.positionId = pos.id;
            o.leverage = pos.leverage;
            o.openType = pos.openType;
        }
        return place(o, m);
    }

    /** Books the checked order and matches it against its market's book. */
    private Ord place(Ord o, Market m) {
        o.id = next();
        orders.put(o.id, o);
        m.submit(o, this);
        release(o);
        touched.add(o);
        touched.add(m);
        return o;
    }

    boolean cancel(Account a, long id) {
        Ord o = orders.get(id);
        if (o == null || o.acct != a.id || o.status == 4) return false;
        Market m = o.contractId != 0 ? swaps.get(o.contractId) : spots.get(o.code);
        if (!m.cancel(o)) return false;
        release(o);
        touched.add(o);
        touched.add(m);
        return true;
    }

    /** Triggers or expires plan orders; run after trades and on the server's timer. */
    void checkPlans() {
        for (Ord p : new ArrayList<>(plans)) {
            if (p.status == 4) continue;
            Market m = swaps.get(p.contractId);
            boolean expired = p.lifeCycle > 0 && System.currentTimeMillis() - p.nonce > p.lifeCycle * 3600000L;
            boolean hit = p.priceWay == 1 ? m.last.compareTo(p.price) >= 0 : m.last.compareTo(p.price) <= 0;
            if (!hit && !expired) continue;
            Market.finish(p, expired && !hit ? 2 : 0);
            touched.add(p);
            if (hit) {
                JsonObject b = J.o("contract_id", p.contractId, "way", p.way, "category", p.category, "vol", p.vol, "price", p.execPrice,
                        "open_type", p.openType, "leverage", p.leverage, "position_id", p.positionId, "nonce", p.nonce);
                try { submitSwap(accounts.get(p.acct), b); } catch (Err e) { p.errno = 3; }
            }
        }
    }

    /**
     * Closes at market (category 2 with the forced-close flag 128) every open position whose liquidation price the
     * last price has reached, after cancelling its close orders, and keeps the record the order's detail shows.
     */
    void liquidate() {
        for (Position p : new ArrayList<>(positions)) {
            Market m = swaps.get(p.contractId);
            if (p.status != 1 || p.hold.signum() <= 0) continue;
            BigDecimal liq = J.d(position(p), "liquidate_price");
            if (liq.signum() == 0 || (p.side == 1 ? m.last.compareTo(liq) > 0 : m.last.compareTo(liq) < 0)) continue; // 0: no price loses it
            Account a = accounts.get(p.acct);
            for (Ord o : new ArrayList<>(orders.values())) if (o.positionId == p.id && o.status != 4) cancel(a, o.id);
            Ord o = submitSwap(a, J.o("contract_id", p.contractId, "way", p.side == 1 ? 3 : 2, "category", 2, "vol", p.hold, "position_id", p.id));
            o.category = 2 | 128;
            a.liqRecords.add(0, J.o("order_id", o.id, "contract_id", p.contractId, "position_id", p.id, "account_id", a.id, "type", 1,
                    "trigger_price", m.last, "order_price", o.avg(), "mmr", J.d(m.def, "maintenance_margin"), "subsidies", ZERO, "created_at", J.now()));
        }
    }

    /** Pushes what the last operation changed: market data and each owner's orders, positions, balances. */
    void flush() {
        List<Object> list = new ArrayList<>(touched);
        touched.clear();
        for (Object x : list) {
            if (x instanceof Market) {
                hub.market((Market) x);
                // Open positions of a contract whose price moved: their PnL follows the new last price.
                for (Position p : positions)
                    if (p.status == 1 && p.contractId == ((Market) x).contractId && ((Market) x).contract && !list.contains(p))
                        hub.unicast(p.acct, true, J.o("group", "position", "data", List.of(position(p))));
            }
            else if (x instanceof Ord) {
                Ord o = (Ord) x;
                if (!plans.contains(o)) release(o);
                Account a = accounts.get(o.acct);
                if (o.contractId != 0) {
                    Market m = swaps.get(o.contractId);
                    JsonObject item = J.o("order", swapOrder(o), "c_assets", contractAccount(a, settleCoin(m)));
                    for (Position p : positions) if (p.id == o.positionId) item.add("position", position(p));
                    hub.unicast(a.id, true, J.o("group", "CUD", "data", List.of(item)));
                } else {
                    for (String c : o.code.split("/")) {
                        JsonArray as = assets(a, SPOT);
                        for (JsonElement e : as)
                            if (J.s(e.getAsJsonObject(), "coin_code").equals(c))
                                hub.unicast(a.id, false, J.o("group", "SUD", "data", List.of(J.o("order", spotOrder(o), "s_assets", e))));
                    }
                }
            } else if (x instanceof Position) {
                Position p = (Position) x;
                // Once only: an order's CUD item already carries the position it changed.
                if (list.stream().noneMatch(y -> y instanceof Ord && ((Ord) y).contractId != 0 && ((Ord) y).positionId == p.id))
                    hub.unicast(p.acct, true, J.o("group", "position", "data", List.of(position(p))));
            }
        }
    }

    // ---------------------------------------------------------------- REST

    synchronized Reply handle(Req r) {
        try {
            Reply out = route(r);
            checkPlans();
            liquidate();
            return out;
        } finally {
            flush();
        }
    }

    synchronized void tick() {
        checkPlans();
        liquidate();
        fund();
        flush();
    }

    /** At each 8-hour boundary: records the funding rate and moves it between open positions' owners. */
    void fund() {
        long t = System.currentTimeMillis() / 28800000L * 28800000L;
        for (Market m : swaps.values()) {
            boolean done = false;
            for (JsonObject f : fundingRates) done |= J.i(f, "contract_id") == m.contractId && J.l(f, "timestamp") == t / 1000;
            if (done) continue;
            BigDecimal rate = J.d(m.def, "funding_rate");
            fundingRates.add(0, J.o("contract_id", m.contractId, "rate", rate, "timestamp", t / 1000, "created_at", J.time(t)));
            for (Position p : positions) {
                if (p.contractId != m.contractId || p.status != 1) continue;
                BigDecimal pay = value(m, p.hold, m.last).multiply(rate);
                if (p.side == 2) pay = pay.negate();
                Account a = accounts.get(p.acct);
                Bal b = a.bal(CONTRACT, settleCoin(m));
                b.avail = b.avail.subtract(pay);
                p.realised = p.realised.subtract(pay);
                swapBook(a, m.contractId, settleCoin(m), 9, pay.negate(), ZERO, p.id);
                touched.add(p);
            }
        }
    }

    private Reply route(Req r) {
        JsonObject b = r.json();
        switch (r.path) {
            // ---- global and market data
            case "/ifglobal/global":
            case "/ifglobal/userConfigs": return new Reply(global());
            case "/ifglobal/checkUpdate": return new Reply(release == null || J.i(release, "version") <= Market.parseLong(r.q("version"), 0) ? null : release);
            case "/ifglobal/phoneCode": return new Reply(J.o("codes", J.arr(data, "phone_codes")));
            case "/ifglobal/areas": {
                String lang = r.headers.get("Accept-Language");
                String name = lang != null && lang.toLowerCase(Locale.ROOT).startsWith("zh") ? "long_name_zh" : "long_name";
                List<JsonObject> out = new ArrayList<>();
                for (JsonElement e : J.arr(data, "areas")) out.add(J.o("short_name", J.s(e.getAsJsonObject(), "short_name"), "long_name", J.s(e.getAsJsonObject(), name)));
                return new Reply(out);
            }
            case "/ifglobal/coinBrief": {
                JsonObject c = coins.get(r.q("coinCode"));
                if (c == null) throw bad("Unknown coin");
                return new Reply(J.o("coin_name", J.s(c, "name"), "raise_price", "", "circulating_supply", J.s(c, "total_supply"),
                        "total_supply", J.s(c, "total_supply"), "max_supply", J.s(c, "total_supply"), "white_paper", "", "website", J.s(c, "website"),
                        "blockchain", "", "brief_zh", J.s(c, "full_name_zh"), "brief_en", J.s(c, "full_name_en"), "pubed_at", J.s(c, "issued") + "T00:00:00Z", "link", ""));
            }
            case "/ifmarket/stocks": {
                List<JsonObject> out = new ArrayList<>();
                for (Market m : spots.values()) if (r.q("stockCode").isEmpty() || m.code.equals(r.q("stockCode"))) out.add(stock(m));
                return new Reply(J.o("stocks", out));
            }
            case "/ifmarket/spotTickers": {
                List<JsonObject> out = new ArrayList<>();
                for (Market m : spots.values()) out.add(m.ticker());
                return new Reply(out);
            }
            case "/ifmarket/spotTickerOne": return new Reply(J.o("realtime_ticker", spot(r.q("stockCode")).ticker()));
            case "/ifmarket/queryDepth": {
                Market m = spot(r.q("stockCode"));
                int n = (int) Market.parseLong(r.q("count"), 20);
                return new Reply(J.o("buys", m.depth(true, n), "sells", m.depth(false, n)));
            }
            case "/ifmarket/getStockTrades": {
                Market m = spot(J.s(b, "stock_code"));
                return new Reply(J.o("trades", page(m.trades, J.l(b, "offset"), Math.max(1, J.l(b, "size")))));
            }
            case "/ifmarket/v2/spot":
            case "/ifmarket/spot":
            case "/ifmarket/spothour":
            case "/ifmarket/spotdaily": {
                Market m = spot(r.q("stockCode"));
                String res = r.path.endsWith("hour") ? "H" : r.path.endsWith("daily") ? "D" : r.q("resolution");
                return new Reply(m.bars(Market.parseLong(r.q("startTime"), 0), Market.parseLong(r.q("endTime"), Long.MAX_VALUE / 2),
                        Market.seconds(r.q("unit").isEmpty() ? "1" : r.q("unit"), res)));
            }
            case "/ifquotes/tickers": {
                List<JsonObject> out = new ArrayList<>();
                for (String c : coins.keySet()) out.add(quoteTicker(c));
                return new Reply(out);
            }
            case "/ifquotes/tickerOne": {
                JsonObject t = quoteTicker(r.q("coinCode"));
                return new Reply(J.o("markets", List.of(J.o("market_name", "stub", "ticker", t)), "realtime_ticker", t));
            }
            case "/ifquotes/quote":
            case "/ifquotes/quoteDaily":
            case "/ifquotes/quotehour": {
                Market m = spots.get(r.q("coinCode") + "/USDT");
                if (m == null) return new Reply(new JsonArray());
                String res = r.path.endsWith("hour") ? "H" : r.path.endsWith("Daily") ? "D" : r.q("resolution");
                return new Reply(m.bars(Market.parseLong(r.q("startTime"), 0), Market.parseLong(r.q("endTime"), Long.MAX_VALUE / 2),
                        Market.seconds(r.q("unit").isEmpty() ? "1" : r.q("unit"), res)));
            }
            case "/ifcontract/contracts": {
                List<JsonObject> out = new ArrayList<>();
                for (Market m : swaps.values()) if (idMatch(r.q("contractID"), m.code)) out.add(contract(m));
                return new Reply(J.o("contracts", out));
            }
            case "/ifcontract/tickers": {
                List<JsonObject> out = new ArrayList<>();
                for (Market m : swaps.values()) if (idMatch(r.q("contractID"), m.code)) out.add(swapTicker(m));
                return new Reply(J.o("tickers", out));
            }
            case "/ifcontract/depth": {
                Market m = swap(r.q("contractID"));
                int n = (int) Market.parseLong(r.q("count"), 20);
                return new Reply(J.o("buys", m.depth(true, n), "sells", m.depth(false, n)));
            }
            case "/ifcontract/trades": return new Reply(J.o("trades", page(swap(r.q("contractID")).trades, 0, 50)));
            case "/ifcontract/quote": {
                Market m = swap(r.q("contractID"));
                return new Reply(m.bars(Market.parseLong(r.q("startTime"), 0), Market.parseLong(r.q("endTime"), Long.MAX_VALUE / 2),
                        Market.seconds(r.q("unit").isEmpty() ? "1" : r.q("unit"), r.q("resolution"))));
            }
            case "/ifcontract/indexes": return new Reply(J.arr(data, "indexes"));
            case "/ifcontract/fundingrate": {
                String id = r.q("contractID");
                return new Reply(filter(fundingRates, f -> idMatch(id, J.s(f, "contract_id"))));
            }
            case "/ifcontract/riskReserves": {
                List<JsonObject> out = new ArrayList<>();
                for (Market m : swaps.values())
                    if (idMatch(r.q("contractID"), m.code))
                        for (int day = 0; day < 3; day++) // today's balance and the daily ones before
                            out.add(J.o("contract_id", m.contractId, "timestamp", System.currentTimeMillis() / 1000 - day * 86400L, "vol", J.d(m.def, "risk_reserve")));
                return new Reply(out);
            }

            // ---- captcha, codes, accounts
            case "/ifaccount/captchCheck": return new Reply(J.o("need", false));
            // The captcha is an empty string with a fresh id, and captchCheck always answers that
            // none is needed, so no challenge is ever shown or checked.
            case "/ifaccount/captcha": return new Reply(J.o("id", String.valueOf(next()), "captcha", ""));
            case "/ifaccount/verifyCode": {
                String target = r.q("email").isEmpty() ? r.q("phone") : r.q("email");
                if (target.isEmpty() || r.q("type").isEmpty()) throw bad("email or phone, and type, required");
                sendCode(target, r.q("type"));
                return new Reply(null);
            }
            case "/ifaccount/users/check": return new Reply(J.o("exist", byLogin(r.q("email"), r.q("phone")) != null));
            case "/ifaccount/users/register": {
                String email = J.s(b, "email"), phone = J.s(b, "phone"), target = email.isEmpty() ? phone : email;
                if (target.isEmpty() || J.s(b, "password").isEmpty()) throw bad("email or phone, and password, required");
                if (byLogin(email, phone) != null) throw new Err("ACCOUNT_EXISTS", "Account already exists");
                if (!takeCode(target, "RegisterVerifyCode", J.s(b, "code"))) throw new Err("VERIFY_CODE_ERROR", "Wrong verification code");
                Account a = newAccount(email, phone, J.s(b, "password"));
                a.inviter = J.l(b, "inviter_id");
                return session(a);
            }
            case "/ifaccount/login": {
                Account a = byLogin(J.s(b, "email"), J.s(b, "phone"));
                if (a == null) throw new Err("ACCOUNT_NOT_FOUND", "Account not found");
                if (!J.md5(a.pwd + J.s(b, "nonce")).equalsIgnoreCase(J.s(b, "password"))) throw new Err("PASSWORD_ERROR", "Wrong password");
                return session(a);
            }
            case "/ifaccount/users/resetPassword": {
                String email = J.s(b, "email"), phone = J.s(b, "phone");
                Account a = byLogin(email, phone);
                if (a == null) throw new Err("ACCOUNT_NOT_FOUND", "Account not found");
                if (!takeCode(email.isEmpty() ? phone : email, "ResetPasswordVerifyCode", J.s(b, "code"))) throw new Err("VERIFY_CODE_ERROR", "Wrong verification code");
                if (J.s(b, "password").isEmpty()) throw bad("password required");
                a.pwd = J.s(b, "password");
                tokens.values().removeIf(x -> x == a);
                return new Reply(null);
            }
            case "/iftc/updateAccountAPIKey": {
                Account a = user(r);
                String ak = "ak" + J.md5(a.id + ":" + random.nextLong()).substring(0, 24), sk = J.md5(random.nextLong() + ":" + System.nanoTime());
                long exp = System.currentTimeMillis() + 7L * 86400000L;
                keys.put(ak, a); secrets.put(ak, sk); keyExpiry.put(ak, exp);
                return new Reply(J.o("token", sk, "access_key", ak, "expired_ts", String.valueOf(exp * 1000), "tc_account_id", String.valueOf(a.id)));
            }
            case "/ifaccount/users/me": return new Reply(me(user(r)));
            case "/ifaccount/users/active": {
                Account a = user(r);
                String target = J.s(b, "email").isEmpty() ? J.s(b, "phone") : J.s(b, "email");
                if (target.isEmpty()) target = a.email.isEmpty() ? a.phone : a.email; // the app sends only the code
                if (!takeCode(target, "ActiveVerifyCode", J.s(b, "code"))) throw new Err("VERIFY_CODE_ERROR", "Wrong verification code");
                if (!J.s(b, "email").isEmpty() && byLogin(J.s(b, "email"), "") == null) a.email = J.s(b, "email");
                if (!J.s(b, "phone").isEmpty() && byLogin("", J.s(b, "phone")) == null) a.phone = J.s(b, "phone");
                a.status = 2;
                return new Reply(me(a));
            }
            case "/ifaccount/bindEmail":
            case "/ifaccount/bindPhone": {
                Account a = user(r);
                boolean email = r.path.endsWith("Email");
                String target = J.s(b, email ? "email" : "phone");
                if (target.isEmpty()) throw bad("target required");
                if (byLogin(email ? target : "", email ? "" : target) != null) throw new Err("ACCOUNT_EXISTS", "Already bound to an account");
                String type = email ? "BindEmailVerifyCode" : "BindPhoneVerifyCode";
                if (!takeCode(target, type, J.s(b, email ? "email_code" : "sms_code"))) throw new Err("VERIFY_CODE_ERROR", "Wrong verification code");
                String other = J.s(b, email ? "sms_code" : "email_code");
                if (!other.isEmpty() && !takeCode(email ? a.phone : a.email, type, other)) throw new Err("VERIFY_CODE_ERROR", "Wrong verification code");
                if (email) a.email = target; else a.phone = target;
                return new Reply(null);
            }
            case "/ifaccount/user/accountName": {
                Account a = user(r);
                if (J.s(b, "account_name").isBlank()) throw bad("account_name required");
                a.accountName = J.s(b, "account_name").trim();
                return new Reply(J.o("account_name", a.accountName));
            }
            case "/ifaccount/GAKey": {
                Account a = user(r);
                switch (r.q("action")) {
                    case "query": {
                        StringBuilder k = new StringBuilder();
                        for (int i = 0; i < 16; i++) k.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".charAt(random.nextInt(32)));
                        if (a.gaKey.isEmpty()) a.gaOffer = k.toString();
                        return new Reply(J.o("ga_code", 0, "ga_key", a.gaKey.isEmpty() ? k.toString() : "", "login_name", a.email.isEmpty() ? a.phone : a.email));
                    }
                    case "add":
                        if (!a.gaKey.isEmpty()) throw new Err("GA_BOUND", "Google Authenticator already bound");
                        String gaKey = J.s(b, "ga_key").isEmpty() ? a.gaOffer : J.s(b, "ga_key");
                        if (gaKey.isEmpty() || !totpOk(gaKey, J.l(b, "ga_code"))) throw new Err("GA_CODE_ERROR", "Wrong Google Authenticator code");
                        a.gaKey = gaKey;
                        return new Reply(null);
                    case "delete":
                        if (a.gaKey.isEmpty() || !totpOk(a.gaKey, J.l(b, "ga_code"))) throw new Err("GA_CODE_ERROR", "Wrong Google Authenticator code");
                        a.gaKey = "";
                        return new Reply(null);
                    default: throw bad("action");
                }
            }
            case "/ifaccount/KYCAuth": {
                Account a = user(r);
                if ("update".equals(r.q("action"))) {
                    for (String k : new String[]{"first_name", "last_name", "id_no", "nationality"}) if (J.s(b, k).isBlank()) throw bad(k + " required");
                    a.kyc = b.deepCopy();
                    // No review happens: the status is set within the request, and no later call
                    // moves it on.
                    a.kycStatus = J.s(b, "id_photo1").isEmpty() ? 3 : 5; // stand-in review: accepted when the photos were sent
                    return new Reply(null);
                }
                JsonObject k = a.kyc.deepCopy();
                k.addProperty("account_id", a.id);
                k.addProperty("kyc_status", a.kycStatus);
                return new Reply(k);
            }
            case "/ifaccount/assetPassword": {
                Account a = user(r);
                String pwd = J.s(b, "asset_password");
                if (pwd.isEmpty()) throw bad("asset_password required");
                if ("add".equals(r.q("action"))) {
                    if (!a.fundPwd.isEmpty()) throw new Err("ASSET_PASSWORD_EXISTS", "Fund password already set");
                } else {
                    userCodes(a, "ResetAssetPasswordVerifyCode", J.s(b, "email_code"), J.s(b, "sms_code"));
                    checkGa(a, J.l(b, "ga_code"));
                }
                a.fundPwd = pwd;
                if (a.fundTime == -2) a.fundTime = 0;
                a.fundOkAt = 0;
                return new Reply(null);
            }
            case "/ifaccount/assetPasswordEffectiveTime": {
                Account a = user(r);
                if (a.fundPwd.isEmpty() || !a.fundPwd.equalsIgnoreCase(J.s(b, "asset_password"))) throw new Err("ASSET_PASSWORD_ERROR", "Wrong fund password");
                a.fundTime = J.l(b, "asset_password_effective_time");
                a.fundOkAt = System.currentTimeMillis();
                return new Reply(null);
            }

            // ---- funds
            case "/ifaccount/address": {
                Account a = user(r);
                String coin = r.q("coin"), group = r.q("group").isEmpty() && coins.containsKey(coin) ? J.s(coins.get(coin), "coin_group") : r.q("group");
                if (!coins.containsKey(coin)) throw bad("Unknown coin");
                String addr = "0x" + J.md5(a.id + "/" + coin + "/" + group) + J.md5(coin + a.id).substring(0, 8);
                depositAddresses.put(addr, new long[]{a.id});
                // Coins marked "memo" in market.json (EOS) also carry a memo: the account's id.
                boolean memo = !J.s(coins.get(coin), "memo").isEmpty();
                return new Reply(J.o("deposit_address", addr, "coin_group", group, "memo", memo ? String.valueOf(a.id) : "", "account", memo ? "" : String.valueOf(a.id)));
            }
            // No chain is watched, so this call is the only way coins arrive. Posting a known
            // deposit address with a positive amount credits its owner's wallet at once, from
            // anyone. A zero amount from the owner is accepted and credits nothing.
            case "/ifaccount/rechargeAmount": {
                long[] owner = depositAddresses.get(J.s(b, "address"));
                String coin = J.s(b, "coin_code");
                BigDecimal amount = J.d(b, "amount");
                if (owner == null || !coins.containsKey(coin) || amount.signum() == 0 && owner[0] != user(r).id) throw bad("Unknown deposit address or coin");
                if (amount.signum() == 0) return new Reply(null); // DepositActivity's notify for one of the caller's addresses: nothing to credit
                if (amount.signum() <= 0) throw bad("amount must be positive");
                deposit(accounts.get(owner[0]), coin, amount, "external", J.s(b, "address"));
                return new Reply(null);
            }
            case "/ifaccount/withdraw": {
                Account a = user(r);
                fundPassword(a, r);
                String coin = J.s(b, "coin_code"), to = J.s(b, "to_address");
                BigDecimal vol = J.d(b, "vol");
                JsonObject c = coins.get(coin);
                if (c == null || to.isEmpty()) throw bad("coin_code and to_address required");
                if (vol.compareTo(J.d(c, "withdraw_min")) < 0) throw bad("Amount below the minimum");
                userCodes(a, "WithdrawVerifyCode", J.s(b, "verify_code"), J.s(b, "email_code"), J.s(b, "sms_code"));
                checkGa(a, J.l(b, "ga_code"));
                // vol is what arrives (the app takes the fee off the amount entered); the fee comes off
                // the balance on top of it. Type 6 is an internal transfer to a UID, without a fee.
                boolean internal = J.i(b, "type") == 6;
                BigDecimal fee = internal ? ZERO : J.d(c, "withdraw_fee");
                Bal w = a.bal(WALLET, coin);
                if (w.avail.compareTo(vol.add(fee)) < 0) throw new Err("ASSERT_BALANCE_NOT_ENOUGH", "Insufficient balance");
                w.avail = w.avail.subtract(vol.add(fee));
                JsonObject s = settle(a, coin, 2, vol, fee, "", to);
                book(a, WALLET, coin, 10, vol.add(fee).negate(), fee, J.l(s, "settle_id"));
                // Withdrawals to an address this server handed out, or type 6 transfers to a uid,
                // are credited to that account within the same request. Any other address just
                // loses the coins, since nothing is sent anywhere.
                long[] owner = internal ? new long[]{Market.parseLong(to, 0)} : depositAddresses.get(to);
                if (owner != null && accounts.containsKey(owner[0])) deposit(accounts.get(owner[0]), coin, vol, "internal:" + a.id, to);
                return new Reply(J.o("settle_id", J.l(s, "settle_id")));
            }
            case "/ifaccount/withdrawAddress": {
                Account a = user(r);
                String action = r.q("action");
                if ("query".equals(action)) {
                    String coin = J.s(b, "coin_code");
                    return new Reply(filter(a.addresses, x -> coin.isEmpty() || J.s(x, "coin_code").equals(coin)));
                }
                String addr = J.s(b, "address"), coin = J.s(b, "coin_code");
                if ("delete".equals(action)) {
                    if (!a.addresses.removeIf(x -> J.s(x, "address").equals(addr) && (coin.isEmpty() || J.s(x, "coin_code").equals(coin))))
                        throw bad("No such address");
                    return new Reply(null);
                }
                if (addr.isEmpty() || coin.isEmpty()) throw bad("coin_code and address required");
                JsonObject x = J.o("coin_code", coin, "address", addr, "remark", J.s(b, "remark"), "memo", J.s(b, "memo"), "type", Math.max(1, J.i(b, "type")),
                        "coin_group", J.s(b, "coin_group"), "created_at", J.now(), "updated_at", J.now());
                a.addresses.removeIf(y -> J.s(y, "address").equals(addr) && J.s(y, "coin_code").equals(coin));
                a.addresses.add(x);
                return new Reply(x);
            }
            case "/ifaccount/settles": {
                Account a = user(r);
                // The app filters by the key names of AssetsHelper.getTypeKeyByIndex, whose index is the type code.
                String coin = r.q("coin"), key = r.q("type");
                int idx = List.of("", "deposit", "withdraw", "airdrop", "bouns", "transferIn", "transferOut", "transferE2C", "transferC2E", "OTCIN", "OTCOUT").indexOf(key);
                String type = idx > 0 ? String.valueOf(idx) : key;
                List<JsonObject> l = filter(a.settles, s -> (coin.isEmpty() || J.s(s, "coin_code").equals(coin)) && (type.isEmpty() || J.s(s, "type").equals(type)));
                return new Reply(J.o("settles", page(l, Market.parseLong(r.q("offset"), 0), Market.parseLong(r.q("limit"), 20))));
            }
            case "/ifaccount/cashUserBook":
            case "/ifotc/cashUserBook": {
                Account a = user(r);
                int type = r.path.startsWith("/ifotc") ? OTC : (int) Market.parseLong(r.q("type"), WALLET);
                String coin = r.q("coin"), action = r.q("action");
                List<JsonObject> l = filter(a.books.getOrDefault(type, List.of()),
                        x -> (coin.isEmpty() || J.s(x, "coin_code").equals(coin)) && (action.isEmpty() || "0".equals(action) || J.s(x, "action").equals(action)));
                long limit = Market.parseLong(r.q("limit"), 20), pageNo = Math.max(1, Market.parseLong(r.q("page"), 1));
                return new Reply(J.o("list", page(l, (pageNo - 1) * limit, limit), "total", l.size()));
            }
            case "/ifaccount/transferFunds": {
                Account a = user(r);
                if ("GET".equals(r.method)) {
                    int type = (int) Market.parseLong(r.q("type"), WALLET);
                    JsonObject out = new JsonObject();
                    for (String c : coins.keySet()) out.add(c, J.v(type == CONTRACT ? contractAvailable(a, c).max(ZERO) : a.bal(type, c).avail));
                    return new Reply(out);
                }
                transfer(a, J.s(b, "coin_code"), J.d(b, "vol"), J.i(b, "from"), J.i(b, "to"));
                return new Reply(null);
            }
            case "/ifaccount/rebates": {
                Account a = user(r);
                // The rebate only counts invited accounts. Rewards are always "0" and the trading
                // child count always 0.
                long children = accounts.values().stream().filter(x -> x.inviter == a.id).count();
                return new Reply(J.o("rebate", J.o("rewards", "0", "child_count", children, "trade_child_count", 0)));
            }
            // Rewards are always an empty list once the caller is logged in.
            case "/ifaccount/rewards": user(r); return new Reply(J.o("rewards", new JsonArray()));

            // ---- spot trading (signed)
            case "/ifmarket/submitOrder": {
                Account a = user(r);
                fundPassword(a, r);
                return new Reply(J.o("order_id", submitSpot(a, b).id));
            }
            case "/ifmarket/cancelOrder": {
                Account a = user(r);
                long id = J.l(b, "order_id");
                if (!cancel(a, id)) throw new Err("ORDER_NOT_FOUND", "No open order " + id);
                return new Reply(J.o("order_id", id));
            }
            case "/ifmarket/cancelOrders": {
                Account a = user(r);
                List<Long> failed = new ArrayList<>();
                // The app groups the ids by pair: orders:[{stock_code, ..., orders:[ids]}]; plain ids are taken too.
                JsonArray ids = new JsonArray();
                for (JsonElement e : J.arr(b, "orders")) if (e.isJsonObject()) ids.addAll(J.arr(e.getAsJsonObject(), "orders")); else ids.add(e);
                if (ids.size() == 0) for (Ord o : orders.values()) if (o.acct == a.id && o.contractId == 0 && o.status != 4) ids.add(o.id);
                for (JsonElement e : ids) if (!cancel(a, e.getAsLong())) failed.add(e.getAsLong());
                return new Reply(J.o("failed", failed));
            }
            case "/ifmarket/getOrders": {
                Account a = user(r);
                String code = r.q("stockCode"), status = r.q("status");
                List<JsonObject> l = new ArrayList<>();
                for (Ord o : orders.values())
                    if (o.acct == a.id && o.contractId == 0 && (code.isEmpty() || o.code.equals(code))
                            && ("2".equals(status) ? o.status != 4 : !"3".equals(status) || o.status == 4)) l.add(0, spotOrder(o));
                return new Reply(J.o("orders", page(l, Market.parseLong(r.q("offset"), 0), Market.parseLong(r.q("size"), 0))));
            }
            case "/ifmarket/getUserTrades": {
                Account a = user(r);
                String code = r.q("stockCode");
                return new Reply(J.o("trades", filter(a.trades, t -> t.has("stock_code") && (code.isEmpty() || J.s(t, "stock_code").equals(code)))));
            }

            // ---- contract trading (signed)
            case "/ifcontract/accounts": {
                Account a = user(r);
                List<JsonObject> l = new ArrayList<>();
                Set<String> settle = new LinkedHashSet<>();
                for (Market m : swaps.values()) settle.add(settleCoin(m));
                for (String c : settle) l.add(contractAccount(a, c));
                return new Reply(J.o("accounts", l));
            }
            // Creates nothing and always succeeds: contract balances come into being on first use
            // through Account.bal.
            case "/ifcontract/createContractAccount": user(r); return new Reply(null);
            case "/ifcontract/submitOrder": return new Reply(J.o("order_id", submitSwap(user(r), b).id));
            case "/ifcontract/submitPlanOrder": {
                Account a = user(r);
                Market m = swaps.get(J.i(b, "contract_id"));
                if (m == null) throw bad("Unknown contract_id");
                Ord p = new Ord();
                p.id = next(); p.acct = a.id; p.contractId = m.contractId; p.code = m.code; p.way = J.i(b, "way"); p.category = Math.max(1, J.i(b, "category"));
                p.vol = J.d(b, "vol"); p.price = J.d(b, "price"); p.execPrice = J.d(b, "executive_price"); p.priceWay = J.i(b, "price_way");
                p.priceType = J.i(b, "price_type"); p.lifeCycle = J.i(b, "life_cycle"); p.openType = J.i(b, "open_type"); p.leverage = Math.max(1, J.i(b, "leverage"));
                p.positionId = J.l(b, "position_id"); p.nonce = System.currentTimeMillis();
                if (p.vol.signum() <= 0 || p.price.signum() <= 0 || p.way < 1 || p.way > 4) throw bad("vol, price and way required");
                if (p.priceWay != 1 && p.priceWay != 2) p.priceWay = p.price.compareTo(m.last) >= 0 ? 1 : 2;
                plans.add(p);
                touched.add(p);
                return new Reply(J.o("order_id", p.id));
            }
            case "/ifcontract/cancelOrders":
            case "/ifcontract/cancelPlanOrders": {
                Account a = user(r);
                boolean plan = r.path.contains("Plan");
                List<Long> failed = new ArrayList<>();
                for (JsonElement g : J.arr(b, "orders")) {
                    for (JsonElement e : J.arr(g.getAsJsonObject(), "orders")) {
                        long id = e.getAsLong();
                        boolean ok;
                        if (plan) {
                            ok = false;
                            for (Ord p : plans) if (p.id == id && p.acct == a.id && p.status != 4) { Market.finish(p, 1); touched.add(p); ok = true; }
                        } else ok = cancel(a, id);
                        if (!ok) failed.add(id);
                    }
                }
                return new Reply(J.o("failed", failed));
            }
            case "/ifcontract/userOrders":
            case "/ifcontract/userPlanOrders": {
                Account a = user(r);
                String id = r.q("contractID");
                int mask = (int) Market.parseLong(r.q("status"), 7);
                List<JsonObject> l = new ArrayList<>();
                for (Ord o : r.path.contains("Plan") ? plans : new ArrayList<>(orders.values()))
                    if (o.acct == a.id && o.contractId != 0 && idMatch(id, o.code) && (mask == 0 || (o.status & mask) != 0))
                        l.add(0, swapOrder(o));
                return new Reply(J.o("orders", page(l, Market.parseLong(r.q("offset"), 0), Market.parseLong(r.q("size"), 0))));
            }
            case "/ifcontract/userPositions": {
                Account a = user(r);
                String id = r.q("contractID"), coin = r.q("coinCode");
                boolean open = Market.parseLong(r.q("status"), 1) == 1;
                List<JsonObject> l = new ArrayList<>();
                for (Position p : positions)
                    if (p.acct == a.id && (p.status == 1) == open && idMatch(id, String.valueOf(p.contractId))
                            && (coin.isEmpty() || settleCoin(swaps.get(p.contractId)).equals(coin))) l.add(0, position(p));
                return new Reply(J.o("positions", page(l, Market.parseLong(r.q("offset"), 0), Market.parseLong(r.q("size"), 0))));
            }
            case "/ifcontract/userTrades": {
                Account a = user(r);
                String id = r.q("contractID");
                return new Reply(J.o("trades", filter(a.trades, t -> t.has("contract_id") && idMatch(id, J.s(t, "contract_id")))));
            }
            case "/ifcontract/userLiqRecords": {
                String id = r.q("orderID");
                return new Reply(J.o("records", filter(user(r).liqRecords, x -> idMatch(id, J.s(x, "order_id")))));
            }
            case "/ifcontract/marginOper": {
                Account a = user(r);
                Position p = null;
                for (Position x : positions) if (x.id == J.l(b, "position_id") && x.acct == a.id && x.status == 1) p = x;
                if (p == null) throw new Err("POSITION_NOT_FOUND", "No such position");
                Market m = swaps.get(p.contractId);
                BigDecimal vol = J.d(b, "vol");
                boolean add = J.i(b, "oper_type") == 1;
                if (vol.signum() <= 0) throw bad("vol must be positive");
                if (add && contractAvailable(a, settleCoin(m)).compareTo(vol) < 0) throw new Err("ASSERT_BALANCE_NOT_ENOUGH", "Insufficient balance");
                // Margin can be taken out only while what is left stays at or above twice the
                // maintenance margin at the last price. Adding needs as much free contract balance
                // as is added.
                if (!add && p.im.subtract(vol).compareTo(value(m, p.hold, m.last).multiply(J.d(m.def, "maintenance_margin")).multiply(new BigDecimal(2))) < 0)
                    throw new Err("ASSERT_MARGIN_NOT_ENOUGH", "Margin would fall too low");
                p.im = add ? p.im.add(vol) : p.im.subtract(vol);
                p.updated = J.now();
                swapBook(a, p.contractId, settleCoin(m), add ? 11 : 10, add ? vol.negate() : vol, ZERO, p.id);
                touched.add(p);
                return new Reply(null);
            }
            case "/ifcontract/calculate": {
                Account a = user(r);
                List<JsonObject> out = new ArrayList<>();
                for (JsonElement e : J.arr(b, "positons")) {
                    JsonObject q = e.getAsJsonObject(), item = J.o("contract_id", J.i(q, "contract_id"));
                    for (String side : new String[]{"long_position", "short_position"}) {
                        if (!q.has(side)) continue;
                        for (Position p : positions) if (p.acct == a.id && p.id == J.l(q.getAsJsonObject(side), "position_id")) item.add(side, position(p));
                    }
                    out.add(item);
                }
                return new Reply(J.o("positions", out));
            }
            case "/ifcontract/cashBooks": {
                Account a = user(r);
                int id = J.i(b, "contract_id");
                String coin = J.s(b, "coin_code");
                Set<String> actions = new LinkedHashSet<>();
                for (JsonElement e : J.arr(b, "action")) actions.add(e.getAsString());
                List<JsonObject> l = filter(a.swapBooks, x -> (id == 0 || J.i(x, "contract_id") == id || J.i(x, "contract_id") == 0)
                        && (coin.isEmpty() || J.s(x, "coin_code").equals(coin)) && (actions.isEmpty() || actions.contains(J.s(x, "action"))));
                return new Reply(J.o("cash_books", page(l, J.l(b, "offset"), J.l(b, "limit"))));
            }

            // ---- OTC
            case "/ifaccount/otc/referPrice": return new Reply(List.of(otcPrice(r.q("coin_code").isEmpty() ? "USDT" : r.q("coin_code"))));
            case "/ifaccount/otc/account": {
                Account a = user(r);
                if ("update".equals(r.q("action"))) {
                    userCodes(a, "OTCAccountVerifyCode", J.s(b, "code"));
                    JsonObject x = a.otcAccounts.deepCopy(); // the app sends only the method it edits
                    for (String k : PAY_METHODS) if (b.has(k)) x.add(k, b.get(k));
                    x.addProperty("status", 1);
                    x.addProperty("code", "");
                    a.otcAccounts = x;
                }
                return new Reply(a.otcAccounts);
            }
            case "/ifaccount/otc/order": return new Reply(otc(user(r), r));
            case "/ifaccount/otc/orders": {
                Account a = user(r);
                List<JsonObject> l = filter(otcOrders, o -> J.l(o, "c_account_id") == a.id);
                Collections.reverse(l);
                return new Reply(J.o("otc_orders", page(l, J.l(b, "offset"), J.l(b, "limit"))));
            }

            // ---- uploads
            case "/upload": {
                user(r);
                String name = next() + ".jpg";
                files.put(name, filePart(r));
                return new Reply(J.o("url", baseUrl.substring(baseUrl.indexOf("//")) + "/files/" + name)); // scheme-relative: the app prefixes "https:"
            }
            default:
                if (r.path.startsWith("/files/") && files.containsKey(r.path.substring(7))) {
                    Reply f = new Reply(null);
                    f.raw = files.get(r.path.substring(7));
                    f.type = "image/jpeg";
                    return f;
                }
                throw new Err("NOT_FOUND", "No such path " + r.path);
        }
    }

    static boolean idMatch(String query, String id) { return query.isEmpty() || "0".equals(query) || query.equals(id); }

    Market spot(String code) {
        Market m = spots.get(code);
        if (m == null) throw bad("Unknown stockCode");
        return m;
    }

    Market swap(String id) {
        Market m = swaps.get((int) Market.parseLong(id, -1));
        if (m == null) throw bad("Unknown contractID");
        return m;
    }

    JsonObject quoteTicker(String coin) {
        Market m = spots.get(coin + "/USDT");
        JsonObject t = m != null ? m.ticker() : J.o("last_price", usd(coin), "open", usd(coin), "close", usd(coin), "low", usd(coin), "high", usd(coin),
                "avg_price", usd(coin), "volume", "0", "total_volume", "0", "timestamp", System.currentTimeMillis() / 1000, "rise_fall_rate", "0", "rise_fall_value", "0");
        t.remove("stock_code");
        t.addProperty("coin_code", coin);
        JsonObject c = coins.get(coin);
        t.addProperty("available_supply", c == null ? "" : J.s(c, "total_supply"));
        t.addProperty("total_supply", c == null ? "" : J.s(c, "total_supply"));
        t.addProperty("max_supply", c == null ? "" : J.s(c, "total_supply"));
        return t;
    }

    private Reply session(Account a) {
        tokens.values().removeIf(x -> x == a);
        String token = J.md5("t" + a.id + random.nextLong() + System.nanoTime()), ssid = J.md5("s" + a.id + random.nextLong());
        tokens.put(token, a);
        tokens.put(ssid, a);
        a.lastLogin = J.now();
        Reply out = new Reply(me(a));
        out.headers.put("X-Token", token);
        out.headers.put("X-Ssid", ssid);
        out.headers.put("X-Uid", String.valueOf(a.id));
        System.out.println("[stub-server] session for account " + a.id + " (" + (a.email.isEmpty() ? a.phone : a.email) + ")");
        return out;
    }

    /** Account uid of a live session token: the swap socket authenticates by uid. */
    boolean hasSession(String uid) {
        for (Account a : tokens.values()) if (String.valueOf(a.id).equals(uid)) return true;
        return false;
    }

    Account byAccessKey(String ak) {
        Account a = keys.get(ak);
        return a != null && keyExpiry.getOrDefault(ak, 0L) >= System.currentTimeMillis() ? a : null;
    }

    String secret(String ak) { return secrets.get(ak); }

    private void deposit(Account a, String coin, BigDecimal amount, String from, String to) {
        Bal w = a.bal(WALLET, coin);
        w.avail = w.avail.add(amount);
        JsonObject s = settle(a, coin, 1, amount, ZERO, from, to);
        book(a, WALLET, coin, 9, amount, ZERO, J.l(s, "settle_id"));
    }

    private void transfer(Account a, String coin, BigDecimal vol, int from, int to) {
        if (!coins.containsKey(coin) || vol.signum() <= 0) throw bad("coin_code and a positive vol required");
        if (from == to || Integer.bitCount(from) != 1 || Integer.bitCount(to) != 1 || (from | to) > 15) throw bad("from/to must be two of 1, 2, 4, 8");
        BigDecimal avail = from == CONTRACT ? contractAvailable(a, coin) : a.bal(from, coin).avail;
        if (avail.compareTo(vol) < 0) throw new Err("ASSERT_BALANCE_NOT_ENOUGH", "Insufficient balance");
        a.bal(from, coin).avail = a.bal(from, coin).avail.subtract(vol);
        a.bal(to, coin).avail = a.bal(to, coin).avail.add(vol);
        long ref = next();
        for (int side : new int[]{from, to}) {
            boolean in = side == to;
            int other = in ? from : to;
            BigDecimal delta = in ? vol : vol.negate();
            if (side == CONTRACT) {
                int action = other == SPOT ? (in ? 5 : 6) : other == OTC ? (in ? 14 : 15) : (in ? 16 : 17);
                swapBook(a, 0, coin, action, delta, ZERO, ref);
            } else if (side == SPOT) {
                settle(a, coin, other == OTC ? (in ? 9 : 10) : other == CONTRACT ? (in ? 8 : 7) : (in ? 5 : 6), vol, ZERO, "", "");
            } else {
                int action = other == CONTRACT ? (in ? 3 : 4) : other == WALLET ? (in ? 11 : 12) : other == SPOT ? (in ? 13 : 14) : (in ? 15 : 16);
                book(a, side, coin, action, delta, ZERO, ref);
            }
        }
        if (from == SPOT || to == SPOT) {
            for (JsonElement e : assets(a, SPOT))
                if (J.s(e.getAsJsonObject(), "coin_code").equals(coin)) hub.unicast(a.id, false, J.o("group", "SUD", "data", List.of(J.o("s_assets", e))));
        }
        if (from == CONTRACT || to == CONTRACT) {
            hub.unicast(a.id, true, J.o("group", "CUD", "data", List.of(J.o("c_assets", contractAccount(a, coin)))));
        }
    }

    JsonObject otcPrice(String coin) {
        JsonObject o = data.getAsJsonObject("otc");
        BigDecimal rate = ZERO;
        for (JsonElement e : J.arr(data, "usd_rates")) if (J.s(e.getAsJsonObject(), "name").equals(J.s(o, "currency"))) rate = J.d(e.getAsJsonObject(), "rate");
        BigDecimal mid = usd(coin).multiply(rate), spread = J.d(o, "spread");
        return J.o("coin_code", coin, "currency", J.s(o, "currency"), "b2c_price", mid.multiply(BigDecimal.ONE.add(spread)).setScale(2, RoundingMode.HALF_UP),
                "c2b_price", mid.multiply(BigDecimal.ONE.subtract(spread)).setScale(2, RoundingMode.HALF_UP), "b2c_min", J.s(o, "min"), "b2c_max", J.s(o, "max"),
                "c2b_min", J.s(o, "min"), "c2b_max", J.s(o, "max"), "no_kyc_day_max", J.s(o, "no_kyc_day_max"),
                "no_kyc_single_max", J.s(o, "no_kyc_single_max"), "created_at", J.now());
    }

    /**
     * OTC orders against the stand-in merchant, as the app reads them. good_way 2: the user buys
     * coin (status 1 waiting for payment, payment -> the merchant releases at once: 4 done and the
     * coin credited to the OTC account); good_way 1: the user sells (coin frozen, status 2 paid by
     * the merchant, receipt -> 4 done). cancel -> 3. Submit and cancel ask for the fund password.
     */
    private JsonObject otc(Account a, Req r) {
        JsonObject b = r.json();
        String action = r.q("action");
        if (action.isEmpty()) action = "get";
        else if ("payment".equals(action) && J.l(b, "order_id") == 0) action = "submit"; // a submit sent again with the fund password
        if ("get".equals(action)) return otcFind(a, Market.parseLong(r.q("order_id"), 0));
        if ("submit".equals(action)) {
            fundPassword(a, r);
            String coin = J.s(b, "coin_code").isEmpty() ? "USDT" : J.s(b, "coin_code");
            int way = J.i(b, "good_way") == 2 ? 2 : 1;
            BigDecimal vol = J.d(b, "vol");
            JsonObject price = otcPrice(coin);
            if (vol.signum() <= 0) throw bad("vol must be positive");
            if (way == 1) {
                Bal bal = a.bal(OTC, coin);
                if (bal.avail.compareTo(vol) < 0) throw new Err("ASSERT_BALANCE_NOT_ENOUGH", "Insufficient balance");
                bal.avail = bal.avail.subtract(vol);
                bal.freeze = bal.freeze.add(vol);
            }
            // The merchant is fixed: good_id 1, merchant account 0, a random six-digit trade code,
            // and the merchant's bank details from market.json as payment information on a buy.
            JsonObject o = J.o("order_id", next(), "good_id", 1, "b_account_id", 0, "c_account_id", a.id, "good_way", way, "currency", J.s(price, "currency"),
                    "coin_code", coin, "vol", vol, "price", J.s(price, way == 2 ? "b2c_price" : "c2b_price"), "status", way == 2 ? 1 : 2, "paid_type", way == 2 ? 0 : 1,
                    "cancel_reason", "", "trade_code", String.valueOf(100000 + random.nextInt(900000)), "created_at", J.now(), "updated_at", J.now(),
                    "pay_info", way == 2 ? J.o("bank", data.getAsJsonObject("otc").getAsJsonObject("merchant").get("bank")) : boundAccounts(a));
            otcOrders.add(o);
            return o;
        }
        JsonObject o = otcFind(a, J.l(b, "order_id"));
        int status = J.i(o, "status"), way = J.i(o, "good_way");
        String coin = J.s(o, "coin_code");
        BigDecimal vol = J.d(o, "vol");
        if ("payment".equals(action) && way == 2 && status == 1) {
            a.bal(OTC, coin).avail = a.bal(OTC, coin).avail.add(vol);
            book(a, OTC, coin, 1, vol, ZERO, J.l(o, "order_id"));
            o.addProperty("paid_type", Math.max(1, J.i(b, "paid_type")));
            o.addProperty("status", 4);
        } else if ("receipt".equals(action) && way == 1 && status == 2) {
            a.bal(OTC, coin).freeze = a.bal(OTC, coin).freeze.subtract(vol);
            book(a, OTC, coin, 2, vol.negate(), ZERO, J.l(o, "order_id"));
            o.addProperty("status", 4);
        } else if ("cancel".equals(action) && (status == 1 || status == 2)) {
            fundPassword(a, r);
            if (way == 1) { Bal bal = a.bal(OTC, coin); bal.freeze = bal.freeze.subtract(vol); bal.avail = bal.avail.add(vol); }
            o.addProperty("status", 3);
            o.addProperty("cancel_reason", "Canceled by the user");
        } else throw new Err("ORDER_STATUS_ERROR", "Order is not in a state for " + action);
        o.addProperty("updated_at", J.now());
        return o;
    }

    /** The seller's receiving accounts on a sell: each method the user has bound under Payment. */
    private static JsonObject boundAccounts(Account a) {
        JsonObject info = new JsonObject();
        for (String k : PAY_METHODS) {
            JsonObject m = a.otcAccounts.has(k) && a.otcAccounts.get(k).isJsonObject() ? a.otcAccounts.getAsJsonObject(k) : null;
            if (m != null && !J.s(m, "bank".equals(k) ? "number" : "account").isEmpty()) info.add(k, m.deepCopy());
        }
        return info;
    }

    private JsonObject otcFind(Account a, long id) {
        for (JsonObject o : otcOrders) if (J.l(o, "order_id") == id && J.l(o, "c_account_id") == a.id) return o;
        throw new Err("ORDER_NOT_FOUND", "No such order");
    }

    /** The first file of a multipart body (the whole body when it is not multipart). */
    static byte[] filePart(Req r) {
        String type = r.headers.get("Content-Type");
        if (type == null || !type.contains("boundary=")) return r.raw;
        String latin = new String(r.raw, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        int part = latin.indexOf("filename=");
        int start = part < 0 ? -1 : latin.indexOf("\r\n\r\n", part);
        int end = start < 0 ? -1 : latin.indexOf("\r\n" + boundary, start + 4);
        return end < 0 ? r.raw : java.util.Arrays.copyOfRange(r.raw, start + 4, end);
    }
}
