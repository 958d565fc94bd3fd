package com.mellenia.oem.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Stand-in of the exchange's server for tests and runs: the two websockets, /ifcontract/realTime
 * and /ifspot/realTime. Clients send {"action": subscribe|unsubscribe|authenticate|access|ping,
 * "args": [...]}; the hub answers auth with {"action": ..., "success": ...}, sends a snapshot of
 * each subscribed Ticker and Depth topic (the app adds each Trade and QuoteBin push to what it
 * loaded, so those come only as they happen) and then pushes {"group": topic, "data": ...}
 * whenever the exchange changes (Ticker, Depth:x, Trade:x, QuoteBin*:x, and CUD/position/SUD to
 * "unicast").
 */
final class Hub {
    static final Map<String, Long> BINS = new HashMap<>();
    static {
        String[] names = {"1m", "5m", "15m", "30m", "1h", "2h", "4h", "6h", "12h", "1d", "1w"};
        long[] secs = {60, 300, 900, 1800, 3600, 7200, 14400, 21600, 43200, 86400, 604800};
        for (int i = 0; i < names.length; i++) BINS.put("QuoteBin" + names[i], secs[i]);
    }

    static final class Session {
        final WebSocket ws;
        final boolean contract;
        final Set<String> topics = ConcurrentHashMap.newKeySet();
        volatile long acct = -1;
        volatile boolean byUid; // authenticated by uid: the app's own swap socket (the contract module's uses access)
        Session(WebSocket ws, boolean contract) { this.ws = ws; this.contract = contract; }
    }

    final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final Map<Market, Long> pushedTrade = new ConcurrentHashMap<>();
    Exchange ex;

    WebSocketListener listener(boolean contract) {
        return new WebSocketListener() {
            Session s;
            @Override public void onOpen(WebSocket ws, Response response) { s = new Session(ws, contract); sessions.add(s); }
            @Override public void onMessage(WebSocket ws, String text) {
                try { if (s != null) handle(s, text); } catch (RuntimeException e) { System.out.println("[stub-server] bad websocket message " + text + ": " + e); }
            }
            @Override public void onClosing(WebSocket ws, int code, String reason) { sessions.remove(s); ws.close(1000, null); }
            @Override public void onClosed(WebSocket ws, int code, String reason) { sessions.remove(s); }
            @Override public void onFailure(WebSocket ws, Throwable t, Response response) { sessions.remove(s); }
        };
    }

    private void handle(Session s, String text) {
        JsonObject m = J.parse(text);
        String action = J.s(m, "action");
        JsonArray args = J.arr(m, "args");
        synchronized (ex) {
            switch (action) {
                case "subscribe":
                case "unsubscribe":
                    for (JsonElement e : args) {
                        String topic = e.getAsString();
                        if (action.equals("subscribe")) { s.topics.add(topic); snapshot(s, topic); } else s.topics.remove(topic);
                    }
                    break;
                case "authenticate": { // swap socket: [uid, device, version, sign, ts]
                    String uid = args.size() > 0 ? args.get(0).getAsString() : "";
                    boolean ok = ex.hasSession(uid) && args.size() >= 5;
                    if (ok) { s.acct = Long.parseLong(uid); s.byUid = true; }
                    s.ws.send(J.o("action", action, "success", ok).toString());
                    break;
                }
                case "access": { // [access_key, device, version, md5(secret + ts), ts, expired_ts]
                    String ak = args.size() > 0 && !args.get(0).isJsonNull() ? args.get(0).getAsString() : ""; // null before the app has its keys: refused, the app retries
                    Exchange.Account a = ex.byAccessKey(ak);
                    boolean ok = a != null && args.size() >= 5 && J.md5(ex.secret(ak) + args.get(4).getAsString()).equalsIgnoreCase(args.get(3).getAsString());
                    if (ok) s.acct = a.id;
                    else System.out.println("[stub-server] websocket access refused (unknown key or sign != md5(secret + ts))");
                    s.ws.send(J.o("action", action, "success", ok).toString());
                    break;
                }
                case "ping": s.ws.send(J.o("action", "pong").toString()); break;
                default: break;
            }
        }
    }

    private Market market(Session s, String key) {
        if (s.contract) return ex.swaps.get((int) Market.parseLong(key, -1));
        return ex.spots.get(key);
    }

    /** What a new subscriber of a topic gets at once; trades and bars only come as they happen. */
    private void snapshot(Session s, String topic) {
        String[] t = topic.split(":", 2);
        if (t[0].equals("Ticker")) {
            if (t.length == 1) { if (s.contract) for (Market m : ex.swaps.values()) send(s, "Ticker", ex.swapTicker(m)); }
            else { Market m = market(s, t[1]); if (m != null) send(s, topic, s.contract ? ex.swapTicker(m) : m.ticker()); }
            return;
        }
        if (t.length < 2) return;
        Market m = market(s, t[1]);
        if (m == null) return;
        if (t[0].equals("Depth")) depth(s, m);
    }

    private static List<JsonObject> lastBar(Market m, long len) {
        long now = System.currentTimeMillis() / 1000;
        List<JsonObject> bars = m.bars(now - len, now, len);
        return bars.isEmpty() ? bars : bars.subList(bars.size() - 1, bars.size());
    }

    private void depth(Session s, Market m) {
        send(s, "Depth:" + m.code, J.o("way", 1, "depths", m.depth(true, 20)));
        send(s, "Depth:" + m.code, J.o("way", 2, "depths", m.depth(false, 20)));
    }

    private static void send(Session s, String group, JsonElement data) {
        s.ws.send(J.o("group", group, "data", data).toString());
    }

    /** After trades or book changes of a market. Called with the exchange locked. */
    void market(Market m) {
        long last = pushedTrade.getOrDefault(m, 0L);
        JsonArray fresh = new JsonArray();
        for (JsonObject t : m.trades) if (J.l(t, "trade_id") > last) fresh.add(t);
        if (!m.trades.isEmpty()) pushedTrade.put(m, J.l(m.trades.getFirst(), "trade_id"));
        for (Session s : sessions) {
            if (s.contract != m.contract) continue;
            for (String topic : s.topics) {
                String[] t = topic.split(":", 2);
                boolean mine = t.length == 2 && t[1].equals(m.code);
                if (t[0].equals("Ticker") && (mine || t.length == 1 && m.contract)) send(s, topic, m.contract ? ex.swapTicker(m) : m.ticker());
                else if (mine && t[0].equals("Depth")) depth(s, m);
                else if (mine && t[0].equals("Trade") && fresh.size() > 0) send(s, topic, fresh);
                else if (mine && BINS.containsKey(t[0])) send(s, topic, J.a(lastBar(m, BINS.get(t[0]))));
            }
        }
    }

    /** Every few seconds: current tickers to their subscribers. */
    void tickers() {
        synchronized (ex) {
            for (Session s : sessions) {
                for (String topic : s.topics) {
                    if (!topic.startsWith("Ticker")) continue;
                    String[] t = topic.split(":", 2);
                    if (t.length == 1) { if (s.contract) for (Market m : ex.swaps.values()) send(s, "Ticker", ex.swapTicker(m)); }
                    else { Market m = market(s, t[1]); if (m != null) send(s, topic, s.contract ? ex.swapTicker(m) : m.ticker()); }
                }
            }
        }
    }

    /** Private pushes of one account to its authenticated sockets that subscribed "unicast". */
    void unicast(long acct, boolean contract, JsonObject message) {
        for (Session s : sessions) if (s.acct == acct && s.contract == contract && s.topics.contains("unicast")) s.ws.send(message.toString());
    }

    void closeAll() {
        for (Session s : sessions) s.ws.close(1001, "server shutdown");
        sessions.clear();
    }
}
