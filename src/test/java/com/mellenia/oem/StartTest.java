package com.mellenia.oem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mellenia.oem.uilogic.LogicGlobal;
import com.seldenix.common.model.ContractTicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The start: MainActivity from the launcher intent shows the stand-in's tickers and switches tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsMarketListsAndSwitchesTabs() throws Exception {
        MainActivity activity = StandIn.launch().get();
        View root = activity.getWindow().getDecorView();
        // USDT-M holds the block-1 contracts, Coin-M the inverse one, Spot the three pairs and
        // Simulated the block-4 contract.
        assertTrue(StandIn.idleUntil(() -> StandIn.texts(root).containsAll(List.of(
                "BTCUSDT", "ETHUSDT", "BTCUSD", "Inverse", "BTC / USDT", "ETH / BTC", "Simulated", "SIMUSDT")), 15000));
        // The catalogue loads that MainActivity starts fill LogicGlobal.
        assertEquals(4, LogicGlobal.contractBasics.size());
        assertEquals(3, LogicGlobal.stockBasics.size());
        assertTrue(LogicGlobal.globalData.getSpot_coins().size() > 0);
        assertEquals("BTC perpetual", LogicGlobal.getContractById(1).getDisplayNameEn());

        // The contract websocket's Ticker pushes replace the cached tickers in place.
        List<ContractTicker> cached = LogicGlobal.contractTickers;
        ContractTicker before = cached.get(0);
        assertTrue(StandIn.idleUntil(() -> cached.get(0) != before, 10000));
        assertEquals(before.getLast_price(), cached.get(0).getLast_price());

        ViewPager pager = activity.findViewById(R.id.vp_list);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        assertEquals(4, pages.getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.maintab_otc).getVisibility());
        int[] tabs = {R.id.maintab_trade, R.id.maintab_trade_contract, R.id.maintab_user, R.id.maintab_market};
        String[] shown = {"BTC/USDT", "BTC perpetual", "Spot account", "BTCUSDT"};
        for (int i = 0; i < tabs.length; i++) {
            StandIn.tap(activity.findViewById(tabs[i]));
            int page = (i + 1) % 4;
            String text = shown[i];
            assertEquals(page, pager.getCurrentItem());
            assertTrue(text, StandIn.idleUntil(() -> StandIn.texts(pages.getItem(page).getView()).contains(text), 5000));
        }
    }
}
