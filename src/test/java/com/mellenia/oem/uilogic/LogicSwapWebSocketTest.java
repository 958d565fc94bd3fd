/*
 * Connects the shared contract websocket, subscribes to the Ticker group and collects the data
 * object of each Ticker push through a listener. The test waits until pushes with a positive
 * last_price name at least four contract ids, then expects exactly ids 1 to 4. Listener removal
 * and the unsubscribe sit in finally, so the singleton loses this listener even when an assertion
 * throws.
 */
package com.mellenia.oem.uilogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mellenia.oem.StandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

/** The contract websocket: a Ticker subscription, as the market tab sends it, brings pushes to listeners. */
@RunWith(RobolectricTestRunner.class)
public class LogicSwapWebSocketTest {

    @Test
    public void tickerSubscriptionDeliversPushes() throws Exception {
        StandIn.pointApp();
        // A copy-on-write list lets the wait loop iterate while pushes are still being added,
        // without a ConcurrentModificationException.
        List<JSONObject> pushes = new CopyOnWriteArrayList<>();
        LogicSwapWebSocket.IWebSocketListener listener = message -> {
            try {
                JSONObject json = new JSONObject(message);
                // Messages that are not JSON, or that belong to another group, are dropped by the
                // empty catch or the group check.
                if ("Ticker".equals(json.optString("group"))) pushes.add(json.getJSONObject("data"));
            } catch (Exception ignored) {
            }
        };
        // The listener is added before connect and subscribe, so the first pushes are not missed.
        LogicSwapWebSocket.instance.addListener(listener);
        LogicSwapWebSocket.instance.connect();
        LogicSwapWebSocket.instance.sendTopicAction("subscribe", "Ticker", 0);
        try {
            Set<Integer> ids = new TreeSet<>();
            StandIn.idleUntil(() -> {
                // Every poll rescans all pushes; the TreeSet drops repeated ids, and a push
                // without last_price gives NaN from optDouble, which never passes the > 0 test.
                for (JSONObject t : pushes) if (t.optDouble("last_price") > 0) ids.add(t.optInt("contract_id"));
                return ids.size() >= 4;
            }, 10000);
            // The wait's own result is ignored here; these two assertions report the outcome.
            assertTrue(LogicSwapWebSocket.instance.isConnected());
            assertEquals(Set.of(1, 2, 3, 4), ids);
        } finally {
            LogicSwapWebSocket.instance.removeListener(listener);
            LogicSwapWebSocket.instance.sendTopicAction("unsubscribe", "Ticker", 0);
        }
    }
}
