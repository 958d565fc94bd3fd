package com.mellenia.oem.stub;

import com.google.gson.JsonObject;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in of the exchange's server for tests and runs: one market (a spot pair or a perpetual
 * contract) with its order book, trades, one-minute bars and 24h figures. The book holds the
 * orders users sent plus the levels of a market maker (account 0) that are laid around the last
 * price again after every change; prices, volumes and bars move only with the trades made here.
 */
final class Market {
    static final BigDecimal ZERO = BigDecimal.ZERO;

    /** One order, spot or contract; the JSON views are built by Exchange. */
    static final class Ord {
        long id, acct, nonce, positionId;
        int way, category, status = 1, errno, openType, leverage, contractId;
        BigDecimal price = ZERO, vol = ZERO, done = ZERO, doneAmt = ZERO, fee = ZERO, reserved = ZERO, execPrice = ZERO;
        int priceWay, priceType, lifeCycle; // plan orders
        String code = "", feeCoin = "", created = J.now(), finished = "";
        boolean quoteBudget; // spot market buy: vol is the quote amount to spend
        boolean released;

        boolean buy(boolean contract) { return contract ? way == 1 || way == 2 : way == 1; }
        BigDecimal left() { return vol.subtract(quoteBudget ? doneAmt : done); }
        BigDecimal avg() { return J.div(doneAmt, done); }
    }

    interface Fills { void fill(Market m, Ord maker, Ord taker, BigDecimal qty, BigDecimal price); }

    final boolean contract;
    final String code;
    final int contractId;
    final JsonObject def;
    final BigDecimal priceUnit, volUnit, step, levelVol, makerFee, takerFee;
    BigDecimal last, open, high, low, volume, amount;
    final List<Ord> bids = new ArrayList<>(), asks = new ArrayList<>();
    final LinkedList<JsonObject> trades = new LinkedList<>();
    final TreeMap<Long, BigDecimal[]> bars = new TreeMap<>(); // minute start (s) -> o,h,l,c,v
    private long tradeSeq = 1;

    Market(JsonObject def, boolean contract) {
        this.def = def;
        this.contract = contract;
        this.contractId = contract ? J.i(def, "contract_id") : 0;
        this.code = contract ? String.valueOf(contractId) : J.s(def, "name");
        priceUnit = J.d(def, "price_unit");
        volUnit = J.d(def, "vol_unit");
        step = J.d(def, "step");
        levelVol = J.d(def, "level_vol");
        makerFee = J.d(def, "maker_fee");
        takerFee = J.d(def, "taker_fee");
        last = J.d(def, "price");
        open = J.d(def, "open");
        high = J.d(def, "high").max(last);
        low = J.d(def, "low").min(last);
        volume = J.d(def, "volume");
        amount = volume.multiply(last);
        // The start figures as history, so charts of every period have bars: three days of minute
        // bars, the last day going from open through high and low to the price.
        long minute = System.currentTimeMillis() / 60000 * 60;
        BigDecimal prev = open, perBar = J.div(volume, BigDecimal.valueOf(1440));
        for (int i = 3 * 1440; i >= 0; i--) {
            double f = i >= 1440 ? 0 : (1440 - i) / 1440.0;
            double w = i >= 1440 ? 0.01 * Math.sin(i / 97.0) : 0;
            BigDecimal p = i == 0 ? last : J.round(f < 1 / 3.0 ? lerp(open, high, f * 3) : f < 2 / 3.0 ? lerp(high, low, f * 3 - 1)
                    : lerp(low, last, f * 3 - 2), priceUnit).add(J.round(open.multiply(BigDecimal.valueOf(w)), priceUnit));
            bars.put(minute - i * 60L, new BigDecimal[]{prev, prev.max(p), prev.min(p), p, i == 0 ? ZERO : perBar});
            prev = p;
        }
        refreshMaker();
    }

    private static BigDecimal lerp(BigDecimal a, BigDecimal b, double f) {
        return a.add(b.subtract(a).multiply(BigDecimal.valueOf(f)));
    }

    /** Matches an incoming order, then rests the rest of a limit order; returns true if it rests. */
    boolean submit(Ord t, Fills fills) {
        boolean buy = t.buy(contract);
        List<Ord> opp = buy ? asks : bids;
        while (t.left().signum() > 0 && !opp.isEmpty()) {
            Ord m = opp.get(0);
            if (t.category == 1 && (buy ? m.price.compareTo(t.price) > 0 : m.price.compareTo(t.price) < 0)) break;
            BigDecimal q = m.left();
            if (t.quoteBudget) q = q.min(J.round(J.div(t.left(), m.price).setScale(volUnit.scale(), RoundingMode.DOWN), volUnit));
            else q = q.min(t.left());
            if (q.signum() <= 0) break;
            fills.fill(this, m, t, q, m.price);
            for (Ord o : new Ord[]{m, t}) {
                o.done = o.done.add(q);
                o.doneAmt = o.doneAmt.add(q.multiply(m.price));
                o.status = 2;
            }
            trade(m.price, q, buy ? 1 : (contract ? 8 : 2), m, t);
            if (m.left().signum() <= 0) { opp.remove(0); finish(m, 0); }
        }
        boolean rests = t.category == 1 && t.left().signum() > 0;
        if (rests) {
            (buy ? bids : asks).add(t);
            sort();
        } else {
            finish(t, t.left().signum() > 0 && !(t.quoteBudget && t.done.signum() > 0) ? 1 : 0);
        }
        refreshMaker();
        return rests;
    }

    boolean cancel(Ord o) {
        boolean removed = bids.remove(o) || asks.remove(o);
        if (removed) finish(o, 1);
        refreshMaker();
        return removed;
    }

    static void finish(Ord o, int errno) {
        o.status = 4;
        o.errno = errno;
        o.finished = J.now();
    }

    private void trade(BigDecimal p, BigDecimal q, int way, Ord maker, Ord taker) {
        long now = System.currentTimeMillis();
        JsonObject t = J.o("trade_id", tradeSeq++, "order_id", taker.id, "deal_price", p, "deal_vol", q, "way", way,
                "created_at", J.time(now), "make_fee", makerFee, "take_fee", takerFee, "fee", ZERO,
                "fluctuation", J.div(p.subtract(last), last));
        if (contract) t.addProperty("contract_id", contractId); else t.addProperty("stock_code", code);
        trades.addFirst(t);
        while (trades.size() > 200) trades.removeLast();
        last = p;
        high = high.max(p);
        low = low.min(p);
        volume = volume.add(q);
        amount = amount.add(q.multiply(p));
        long minute = now / 60000 * 60;
        BigDecimal[] b = bars.computeIfAbsent(minute, k -> new BigDecimal[]{p, p, p, p, ZERO});
        b[1] = b[1].max(p); b[2] = b[2].min(p); b[3] = p; b[4] = b[4].add(q);
        while (bars.size() > 20000) bars.pollFirstEntry();
    }

    private void sort() {
        bids.sort(Comparator.comparing((Ord o) -> o.price).reversed().thenComparingLong(o -> o.id));
        asks.sort(Comparator.comparing((Ord o) -> o.price).thenComparingLong(o -> o.id));
    }

    /** Lays the maker's 12 levels a side around the last price, never crossing a user's order. */
    void refreshMaker() {
        bids.removeIf(o -> o.acct == 0);
        asks.removeIf(o -> o.acct == 0);
        BigDecimal bestUserBid = bids.isEmpty() ? null : bids.get(0).price;
        BigDecimal bestUserAsk = asks.isEmpty() ? null : asks.get(0).price;
        BigDecimal prevB = null, prevA = null;
        for (int k = 1; k <= 12; k++) {
            BigDecimal f = step.multiply(BigDecimal.valueOf(k));
            BigDecimal v = J.round(levelVol.multiply(BigDecimal.valueOf(1 + (k % 3) * 0.5)), volUnit);
            BigDecimal pb = J.round(last.multiply(BigDecimal.ONE.subtract(f)), priceUnit);
            if (prevB != null && pb.compareTo(prevB) >= 0) pb = prevB.subtract(priceUnit);
            if (pb.compareTo(last) >= 0) pb = last.subtract(priceUnit);
            BigDecimal pa = J.round(last.multiply(BigDecimal.ONE.add(f)), priceUnit);
            if (prevA != null && pa.compareTo(prevA) <= 0) pa = prevA.add(priceUnit);
            if (pa.compareTo(last) <= 0) pa = last.add(priceUnit);
            prevB = pb; prevA = pa;
            if (pb.signum() > 0 && (bestUserAsk == null || pb.compareTo(bestUserAsk) < 0)) bids.add(maker(pb, v, 1));
            if (bestUserBid == null || pa.compareTo(bestUserBid) > 0) asks.add(maker(pa, v, contract ? 4 : 2));
        }
        sort();
    }

    private Ord maker(BigDecimal p, BigDecimal v, int way) {
        Ord o = new Ord();
        o.id = -1; o.acct = 0; o.price = p; o.vol = v; o.way = way; o.category = 1;
        o.code = code; o.contractId = contractId;
        return o;
    }

    /** One side of the book as price levels (way 1 buys, 2 sells). */
    List<JsonObject> depth(boolean buys, int count) {
        Comparator<BigDecimal> order = buys ? Comparator.reverseOrder() : Comparator.naturalOrder();
        Map<BigDecimal, BigDecimal> levels = new TreeMap<>(order);
        for (Ord o : buys ? bids : asks) levels.merge(o.price.stripTrailingZeros(), o.left(), BigDecimal::add);
        List<JsonObject> out = new ArrayList<>();
        for (Map.Entry<BigDecimal, BigDecimal> e : levels.entrySet()) {
            if (out.size() >= count) break;
            JsonObject d = J.o("price", e.getKey(), "vol", e.getValue(), "way", buys ? 1 : 2, "category", 1, "done_vol", ZERO, "swap_vol", ZERO);
            if (contract) d.addProperty("contract_id", contractId); else d.addProperty("stock_code", code);
            out.add(d);
        }
        return out;
    }

    JsonObject ticker() {
        BigDecimal change = last.subtract(open);
        JsonObject t = J.o("last_price", last, "open", open, "close", last, "low", low, "high", high,
                "avg_price", J.div(amount, volume), "volume", volume, "total_volume", volume, "volume_day", volume,
                "amount24", amount, "timestamp", System.currentTimeMillis() / 1000,
                "rise_fall_rate", J.div(change, open).setScale(6, RoundingMode.HALF_UP), "rise_fall_value", change);
        if (contract) t.addProperty("contract_id", contractId); else t.addProperty("stock_code", code);
        return t;
    }

    static long seconds(String unit, String resolution) {
        long n = Math.max(1, parseLong(unit, 1));
        switch (resolution == null ? "M" : resolution.toUpperCase()) {
            case "H": return n * 3600;
            case "D": return n * 86400;
            case "W": return n * 7 * 86400;
            default: return n * 60;
        }
    }

    static long parseLong(String s, long dflt) {
        try { return Long.parseLong(s.trim()); } catch (RuntimeException e) { return dflt; }
    }

    /** Bars of the given length (seconds) between two times (seconds), oldest first. */
    List<JsonObject> bars(long from, long to, long len) {
        TreeMap<Long, BigDecimal[]> agg = new TreeMap<>();
        for (Map.Entry<Long, BigDecimal[]> e : bars.subMap(from / len * len, true, to, true).entrySet()) {
            BigDecimal[] s = e.getValue();
            BigDecimal[] b = agg.get(e.getKey() / len * len);
            if (b == null) agg.put(e.getKey() / len * len, s.clone());
            else { b[1] = b[1].max(s[1]); b[2] = b[2].min(s[2]); b[3] = s[3]; b[4] = b[4].add(s[4]); }
        }
        List<JsonObject> out = new ArrayList<>();
        for (Map.Entry<Long, BigDecimal[]> e : agg.entrySet()) out.add(bar(e.getKey(), e.getValue()));
        return out;
    }

    static JsonObject bar(long ts, BigDecimal[] b) {
        BigDecimal change = b[3].subtract(b[0]);
        return J.o("timestamp", ts, "open", b[0], "high", b[1], "low", b[2], "close", b[3], "last_price", b[3],
                "avg_price", b[3], "volume", b[4], "rise_fall_rate", J.div(change, b[0]).setScale(6, RoundingMode.HALF_UP),
                "rise_fall_value", change);
    }
}
