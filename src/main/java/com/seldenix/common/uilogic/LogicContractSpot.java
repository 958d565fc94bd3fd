/*
 * Keeps an in-memory candlestick cache per contract name for eleven bar sizes and fills it from
 * the contract-spot query in ReqHelper. Each loadXxxBars method resolves the contract id to a
 * name, picks a time window from the cached list, raises a pending flag and sends the query. Its
 * callback converts ContractSpot rows to KLineEntity, merges them into the same cached list at the
 * tail or at the head, runs DataHelper.calculate over the whole list and hands that list to the
 * caller. The matching getXxxBars methods return the live list by name, so a getter sees what the
 * loads have merged so far. Lists stay ordered oldest first, because tail loads append after the
 * last entry and head pages insert before index 0.
 */
package com.seldenix.common.uilogic;

import android.text.TextUtils;

import com.seldenix.common.helper.ReqHelper;
import com.seldenix.common.model.Contract;
import com.seldenix.common.model.ContractSpot;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.model.chart.DataHelper;
import com.seldenix.common.model.chart.KLineEntity;
import com.seldenix.common.utils.MathHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 合约
 */

public class LogicContractSpot {

    /**
     * Single shared instance. Every cache and pending map below lives on it, so all callers of
     * getInstance read and grow the same bar lists.
     */
    private static LogicContractSpot instance;

    /**
     * Creates the instance on the first call and returns that same object afterwards. No shown
     * code clears or replaces it, so cached bars persist for as long as the class stays loaded.
     */
    public static LogicContractSpot getInstance() {
        if (instance == null)
            instance = new LogicContractSpot();
        return instance;
    }

    /**
     * Bar caches keyed by contract name, one map per bar size. A loader stores an empty list under
     * the name before its request goes out, so a name can map to an empty list while its first
     * reply is still outstanding. Each list is ordered by ascending bar time.
     */
    private Map<String, List<KLineEntity>> minute1Bars = new HashMap<>();
    private Map<String, List<KLineEntity>> minute5Bars = new HashMap<>();
    private Map<String, List<KLineEntity>> minute15Bars = new HashMap<>();
    private Map<String, List<KLineEntity>> minute30Bars = new HashMap<>();
    private Map<String, List<KLineEntity>> hour1Bars = new HashMap<>();
    private Map<String, List<KLineEntity>> hour2Bars = new HashMap<>();
    private Map<String, List<KLineEntity>> hour4Bars = new HashMap<>();
    private Map<String, List<KLineEntity>> hour6Bars = new HashMap<>();
    private Map<String, List<KLineEntity>> hour12Bars = new HashMap<>();
    private Map<String, List<KLineEntity>> day1Bars = new HashMap<>();
    private Map<String, List<KLineEntity>> day7Bars = new HashMap<>();

    /**
     * In-flight flags, one map per bar size. The key is the contract name for first loads and tail
     * loads, and the name plus "#older" for head pages. Only the loaders and their callbacks write
     * these values.
     */
    private Map<String, Boolean> minute1Pending = new HashMap<>();
    private Map<String, Boolean> minute5Pending = new HashMap<>();
    private Map<String, Boolean> minute15Pending = new HashMap<>();
    private Map<String, Boolean> minute30Pending = new HashMap<>();
    private Map<String, Boolean> hour1Pending = new HashMap<>();
    private Map<String, Boolean> hour2Pending = new HashMap<>();
    private Map<String, Boolean> hour4Pending = new HashMap<>();
    private Map<String, Boolean> hour6Pending = new HashMap<>();
    private Map<String, Boolean> hour12Pending = new HashMap<>();
    private Map<String, Boolean> day1Pending = new HashMap<>();
    private Map<String, Boolean> day7Pending = new HashMap<>();

    /**
     * Returns the cached list itself, not a copy. Later loads mutate it in place, so a caller
     * holding this reference sees new bars appear. The result is null when no 12-hour load has
     * ever run for this name.
     */
    public List<KLineEntity> getHour12Bars(String contractName) {
        return hour12Bars.get(contractName);
    }

    /**
     * Same live-list contract as the other getters. The result is null until loadHour2Bars has run
     * at least once for a contract with this name.
     */
    public List<KLineEntity> getHour2Bars(String contractName) {
        return hour2Bars.get(contractName);
    }

    /**
     * Looked up by name, while the loader takes an id. The two meet through
     * SwapLogicGlobal.findContract(id).getName().
     */
    public List<KLineEntity> getMinute30Bars(String contractName) {
        return minute30Bars.get(contractName);
    }

    /**
     * Null for names that were never loaded. An empty list means a first 4-hour load started but
     * has not merged a successful reply yet.
     */
    public List<KLineEntity> getHour4Bars(String contractName) {
        return hour4Bars.get(contractName);
    }

    /**
     * Returns the same object that loadMinute5Bars passes to its callback, not a snapshot.
     */
    public List<KLineEntity> getMinute5Bars(String contractName) {
        return minute5Bars.get(contractName);
    }

    /**
     * Live 1-hour list for the name, or null if none has been created yet.
     */
    public List<KLineEntity> getHour1Bars(String contractName) {
        return hour1Bars.get(contractName);
    }

    /**
     * Live 6-hour list for the name, or null if none has been created yet.
     */
    public List<KLineEntity> getHour6Bars(String contractName) {
        return hour6Bars.get(contractName);
    }

    /**
     * Live 1-day list for the name, or null if none has been created yet.
     */
    public List<KLineEntity> getDay1Bars(String contractName) {
        return day1Bars.get(contractName);
    }

    /**
     * Live 1-minute list for the name, or null if none has been created yet.
     */
    public List<KLineEntity> getMinute1Bars(String contractName) {
        return minute1Bars.get(contractName);
    }

    /**
     * Live 7-day list for the name, or null if none has been created yet.
     */
    public List<KLineEntity> getDay7Bars(String contractName) {
        return day7Bars.get(contractName);
    }

    /**
     * Loads 12-hour bars for the contract with this id and merges them into the cache under its
     * name. When the id is unknown, the method returns before any request and cb is never called.
     * cb receives the whole cached list on a merged success, and null on failure, on an
     * overlapping duplicate reply or on a null data list.
     */
    public void loadHour12Bars(int contractId, boolean earlier, IResponse<List<KLineEntity>> cb) {
        Contract ctr = SwapLogicGlobal.findContract(contractId);
        if(ctr == null)
            return;
        final String contractName = ctr.getName();
        // The list is created and stored before the request so that the callback, which looks it
        // up again by name, always finds a list to merge into.
        List<KLineEntity> bars = hour12Bars.get(contractName);
        if (bars == null) {
            bars = new ArrayList<>();
            hour12Bars.put(contractName, bars);
        }
        // There are three windows. An empty cache asks for the last 100 days, which at 12 hours
        // per bar spans 200 bars. earlier=true asks from the newest cached bar up to now.
        // Otherwise the method asks for 100 days ending at the oldest cached bar.
        long startTime = 0, endTime = 0;
        if (bars.size() == 0) {
            startTime = startFrom100Days(0);
            endTime = currentMillis();
        } else if (earlier) {
            // The window starts at the newest bar's own time, not just after it, so the reply can
            // repeat that bar. The callback then drops the cached copy before appending the new
            // bars.
            startTime = bars.get(bars.size() - 1).getDate().getTime();
            endTime = currentMillis();
        } else {
            // Caps only head paging. Example: with 1000 bars cached the call returns at once
            // without calling cb. At 999 bars one more page of up to 200 goes out, so the cache
            // can grow past 1000. Tail loads are never capped.
            if (bars.size() >= 1000)
                return;
            // Example: if the oldest cached bar is at time T, the window runs from T minus 100
            // days up to T, so the page ends exactly where the cache begins.
            startTime = startFrom100Days(bars.get(0).getDate().getTime());
            endTime = bars.get(0).getDate().getTime();
        }
        // Marks a request in flight for this contract name and direction. First loads and newer
        // refreshes share one flag, older pages use another. The first successful reply clears the
        // flag. A second overlapping reply for the same flag then sees false, hands null to its
        // callback and leaves the cache alone, so overlapping loads are merged only once.
        final String pendingKey = (earlier || bars.size() == 0) ? contractName : contractName + "#older";
        hour12Pending.put(pendingKey, true);
        // Sends times in seconds by dividing the millisecond values by 1000, which drops any
        // sub-second remainder. The values 12 and "H" select the bar size.
        ReqHelper.instance.queryContractSpot(contractId,
                startTime / 1000, endTime / 1000, 12, "H",
                new IResponse<List<ContractSpot>>() {
                    @Override
                    public void onResponse(String error, String msg, List<ContractSpot> data) {
                        // A reply counts as success only when error is exactly "OK" and msg is
                        // exactly "Success". Any other reply, including one with a null error,
                        // passes null to cb and leaves both the cache and this key's pending flag
                        // unchanged.
                        if (TextUtils.equals(error, "OK") && TextUtils.equals(msg, "Success")) {
                            if(hour12Pending.get(pendingKey)==false) {
                                cb.onResponse(error, msg, null);
                                return;
                            }
                            // The flag is cleared before the null-data check. An empty reply
                            // therefore still uses up the flag, and a later overlapping reply for
                            // the same key is discarded.
                            hour12Pending.put(pendingKey, false);

                            if (data == null) {
                                cb.onResponse(error, msg, null);
                                return;
                            }
                            List<KLineEntity> newbars = new ArrayList<>();
                            for (ContractSpot b : data) {
                                KLineEntity be = new KLineEntity();
                                // Server timestamps are in seconds and are turned back into
                                // milliseconds here. The 1000L literal keeps the product in long
                                // arithmetic.
                                be.date = new Date(b.getTimestamp() * 1000L);
                                // Prices are rounded to 8 decimal places and volume to 2 before
                                // narrowing to float. A float holds about 7 significant digits, so
                                // the cast can drop digits that the rounding kept.
                                be.open = (float) MathHelper.round(b.getOpen(), 8);
                                be.close = (float) MathHelper.round(b.getClose(), 8);
                                be.high = (float) MathHelper.round(b.getHigh(), 8);
                                be.low = (float) MathHelper.round(b.getLow(), 8);
                                be.volume = (float) MathHelper.round(b.getVolume(), 2);
                                // Stores the rise/fall rate as a percentage in turnover. Example:
                                // the rate string "0.0123" becomes 1.23. The string is parsed
                                // here, so a non-numeric value throws before any merge takes
                                // place.
                                be.turnover = (float) MathHelper.round(Double.parseDouble(b.getRise_fall_rate()) * 100, 2);
                                newbars.add(be);
                            }
                            // Reads the list back from the map rather than capturing the outer
                            // one. It is the same object, because no shown code replaces a map
                            // entry once it has been created.
                            List<KLineEntity> bars = hour12Bars.get(contractName);
                            // Tail merge. Example: the cache ends at T and the reply holds T,
                            // T+12h and T+24h. The cached bar at T is removed and all three new
                            // bars are appended, so T appears once and carries the reply's values.
                            // A first load with earlier=true also comes through here on an empty
                            // list.
                            if (earlier) {
                                if (newbars.size() > 0 && bars.size() > 0 &&
                                        newbars.get(0).getDate().getTime() == bars.get(bars.size() - 1).getDate().getTime())
                                    bars.remove(bars.size() - 1);
                                bars.addAll(newbars);
                            } else {
                                // Head merge. Example: the cache starts at T and the reply ends
                                // with T-12h and T. The loop pops T and keeps T-12h, so no bar is
                                // duplicated at the seam. If every new bar is at or after T,
                                // nothing is inserted. A first load with earlier=false reaches
                                // this branch with an empty cache and inserts the whole reply.
                                if (bars.size() > 0) {
                                    while (newbars.size() > 0 && newbars.get(newbars.size() - 1).getDate().getTime() >= bars.get(0).getDate().getTime())
                                        newbars.remove(newbars.size() - 1);
                                }
                                bars.addAll(0, newbars);
                            }
                            // Runs over the entire merged list, including bars from previous
                            // replies. The callback then receives that full cached list, not just
                            // the new page.
                            DataHelper.calculate(bars);
                            cb.onResponse(error, msg, bars);
                        } else {
                            cb.onResponse(error, msg, null);
                        }
                    }
                });
    }

    /**
     * Loads 2-hour bars with the same window, pending and merge rules as loadHour12Bars. Only the
     * map pair, the lookback helper and the bar size differ.
     */
    public void loadHour2Bars(int contractId, boolean earlier, IResponse<List<KLineEntity>> cb) {
        Contract ctr = SwapLogicGlobal.findContract(contractId);
        if(ctr == null)
            return;
        final String contractName = ctr.getName();
        List<KLineEntity> bars = hour2Bars.get(contractName);
        if (bars == null) {
            bars = new ArrayList<>();
            hour2Bars.put(contractName, bars);
        }
        long startTime = 0, endTime = 0;
        if (bars.size() == 0) {
            // 400 hours at 2 hours per bar spans 200 bars, the same bar count every loader
            // requests on a first load.
            startTime = startFrom400Hours(0);
            endTime = currentMillis();
        } else if (earlier) {
            startTime = bars.get(bars.size() - 1).getDate().getTime();
            endTime = currentMillis();
        } else {
            // The size check runs before pendingKey is set. A capped call therefore leaves any
            // existing "#older" flag for this name unchanged.
            if (bars.size() >= 1000)
                return;
            // The head window ends at the oldest cached bar and starts 400 hours before it.
            // Example: a first bar at T asks for T-400h to T.
            startTime = startFrom400Hours(bars.get(0).getDate().getTime());
            endTime = bars.get(0).getDate().getTime();
        }
        final String pendingKey = (earlier || bars.size() == 0) ? contractName : contractName + "#older";
        hour2Pending.put(pendingKey, true);
        // The values 2 and "H" select the bar size. Start and end are converted from milliseconds
        // to seconds.
        ReqHelper.instance.queryContractSpot(contractId,
                startTime / 1000, endTime / 1000, 2, "H",
                new IResponse<List<ContractSpot>>() {
                    @Override
                    public void onResponse(String error, String msg, List<ContractSpot> data) {
                        if (TextUtils.equals(error, "OK") && TextUtils.equals(msg, "Success")) {
                            if(hour2Pending.get(pendingKey)==false) {
                                cb.onResponse(error, msg, null);
                                return;
                            }
                            // From this point on, this key rejects later successful replies until
                            // a new load sets it to true again.
                            hour2Pending.put(pendingKey, false);

                            if (data == null) {
                                cb.onResponse(error, msg, null);
                                return;
                            }
                            List<KLineEntity> newbars = new ArrayList<>();
                            for (ContractSpot b : data) {
                                KLineEntity be = new KLineEntity();
                                // Each bar's date is rebuilt from the server's seconds value. The
                                // tail and head merges compare these millisecond values with ==,
                                // so bars must carry identical timestamps to be treated as the
                                // same bar.
                                be.date = new Date(b.getTimestamp() * 1000L);
                                be.open = (float) MathHelper.round(b.getOpen(), 8);
                                be.close = (float) MathHelper.round(b.getClose(), 8);
                                be.high = (float) MathHelper.round(b.getHigh(), 8);
                                be.low = (float) MathHelper.round(b.getLow(), 8);
                                be.volume = (float) MathHelper.round(b.getVolume(), 2);
                                be.turnover = (float) MathHelper.round(Double.parseDouble(b.getRise_fall_rate()) * 100, 2);
                                newbars.add(be);
                            }
                            // The merge works on the cached list that getHour2Bars returns, so the
                            // change is visible there at once.
                            List<KLineEntity> bars = hour2Bars.get(contractName);
                            if (earlier) {
                                if (newbars.size() > 0 && bars.size() > 0 &&
                                        newbars.get(0).getDate().getTime() == bars.get(bars.size() - 1).getDate().getTime())
                                    bars.remove(bars.size() - 1);
                                bars.addAll(newbars);
                            } else {
                                if (bars.size() > 0) {
                                    // Pops from the end of the new page because it is ascending.
                                    // Any overlap with the cache must sit at its tail.
                                    while (newbars.size() > 0 && newbars.get(newbars.size() - 1).getDate().getTime() >= bars.get(0).getDate().getTime())
                                        newbars.remove(newbars.size() - 1);
                                }
                                bars.addAll(0, newbars);
                            }
                            // Runs after every successful merge, whether it was a tail or a head
                            // merge.
                            DataHelper.calculate(bars);
                            cb.onResponse(error, msg, bars);
                        } else {
                            cb.onResponse(error, msg, null);
                        }
                    }
                });
    }

    /**
     * Loads 30-minute bars using the shared window, pending and merge flow described for
     * loadHour12Bars.
     */
    public void loadMinute30Bars(int contractId, boolean earlier, IResponse<List<KLineEntity>> cb) {
        Contract ctr = SwapLogicGlobal.findContract(contractId);
        if(ctr == null)
            return;
        final String contractName = ctr.getName();
        List<KLineEntity> bars = minute30Bars.get(contractName);
        if (bars == null) {
            bars = new ArrayList<>();
            minute30Bars.put(contractName, bars);
        }
        long startTime = 0, endTime = 0;
        if (bars.size() == 0) {
            // 100 hours is 6000 minutes, which at 30 minutes per bar spans 200 bars.
            startTime = startFrom100Hours(0);
            endTime = currentMillis();
        } else if (earlier) {
            startTime = bars.get(bars.size() - 1).getDate().getTime();
            endTime = currentMillis();
        } else {
            // Tail loads bypass this check because the earlier branch runs first, so only head
            // paging stops at 1000 cached bars.
            if (bars.size() >= 1000)
                return;
            startTime = startFrom100Hours(bars.get(0).getDate().getTime());
            endTime = bars.get(0).getDate().getTime();
        }
        final String pendingKey = (earlier || bars.size() == 0) ? contractName : contractName + "#older";
        minute30Pending.put(pendingKey, true);
        // The values 30 and "M" select the bar size. Start and end are sent in seconds.
        ReqHelper.instance.queryContractSpot(contractId,
                startTime / 1000, endTime / 1000, 30, "M",
                new IResponse<List<ContractSpot>>() {
                    @Override
                    public void onResponse(String error, String msg, List<ContractSpot> data) {
                        if (TextUtils.equals(error, "OK") && TextUtils.equals(msg, "Success")) {
                            if(minute30Pending.get(pendingKey)==false) {
                                cb.onResponse(error, msg, null);
                                return;
                            }
                            // Only successful replies reach this point. A failed reply leaves the
                            // flag true, so the next successful reply for the same key still
                            // merges.
                            minute30Pending.put(pendingKey, false);

                            if (data == null) {
                                cb.onResponse(error, msg, null);
                                return;
                            }
                            List<KLineEntity> newbars = new ArrayList<>();
                            for (ContractSpot b : data) {
                                KLineEntity be = new KLineEntity();
                                be.date = new Date(b.getTimestamp() * 1000L);
                                be.open = (float) MathHelper.round(b.getOpen(), 8);
                                be.close = (float) MathHelper.round(b.getClose(), 8);
                                be.high = (float) MathHelper.round(b.getHigh(), 8);
                                be.low = (float) MathHelper.round(b.getLow(), 8);
                                be.volume = (float) MathHelper.round(b.getVolume(), 2);
                                be.turnover = (float) MathHelper.round(Double.parseDouble(b.getRise_fall_rate()) * 100, 2);
                                newbars.add(be);
                            }
                            List<KLineEntity> bars = minute30Bars.get(contractName);
                            if (earlier) {
                                // Only the first new bar is compared with the last cached one. A
                                // reply that begins before the cache's last bar is appended as it
                                // is.
                                if (newbars.size() > 0 && bars.size() > 0 &&
                                        newbars.get(0).getDate().getTime() == bars.get(bars.size() - 1).getDate().getTime())
                                    bars.remove(bars.size() - 1);
                                bars.addAll(newbars);
                            } else {
                                if (bars.size() > 0) {
                                    while (newbars.size() > 0 && newbars.get(newbars.size() - 1).getDate().getTime() >= bars.get(0).getDate().getTime())
                                        newbars.remove(newbars.size() - 1);
                                }
                                // Inserting at index 0 keeps the list ascending, because the trim
                                // above left only bars older than the current first bar.
                                bars.addAll(0, newbars);
                            }
                            DataHelper.calculate(bars);
                            cb.onResponse(error, msg, bars);
                        } else {
                            cb.onResponse(error, msg, null);
                        }
                    }
                });
    }

    /**
     * Loads 4-hour bars using the shared window, pending and merge flow described for
     * loadHour12Bars.
     */
    public void loadHour4Bars(int contractId, boolean earlier, IResponse<List<KLineEntity>> cb) {
        Contract ctr = SwapLogicGlobal.findContract(contractId);
        if(ctr == null)
            return;
        final String contractName = ctr.getName();
        List<KLineEntity> bars = hour4Bars.get(contractName);
        if (bars == null) {
            bars = new ArrayList<>();
            hour4Bars.put(contractName, bars);
        }
        long startTime = 0, endTime = 0;
        if (bars.size() == 0) {
            // 800 hours at 4 hours per bar spans 200 bars.
            startTime = startFrom800Hours(0);
            endTime = currentMillis();
        } else if (earlier) {
            startTime = bars.get(bars.size() - 1).getDate().getTime();
            endTime = currentMillis();
        } else {
            // Example: at 1000 or more cached 4-hour bars a head request returns without a query
            // and without calling cb.
            if (bars.size() >= 1000)
                return;
            startTime = startFrom800Hours(bars.get(0).getDate().getTime());
            endTime = bars.get(0).getDate().getTime();
        }
        final String pendingKey = (earlier || bars.size() == 0) ? contractName : contractName + "#older";
        hour4Pending.put(pendingKey, true);
        // The values 4 and "H" select the bar size. Start and end are sent in seconds.
        ReqHelper.instance.queryContractSpot(contractId,
                startTime / 1000, endTime / 1000, 4, "H",
                new IResponse<List<ContractSpot>>() {
                    @Override
                    public void onResponse(String error, String msg, List<ContractSpot> data) {
                        if (TextUtils.equals(error, "OK") && TextUtils.equals(msg, "Success")) {
                            if(hour4Pending.get(pendingKey)==false) {
                                cb.onResponse(error, msg, null);
                                return;
                            }
                            hour4Pending.put(pendingKey, false);

                            if (data == null) {
                                cb.onResponse(error, msg, null);
                                return;
                            }
                            List<KLineEntity> newbars = new ArrayList<>();
                            for (ContractSpot b : data) {
                                KLineEntity be = new KLineEntity();
                                be.date = new Date(b.getTimestamp() * 1000L);
                                be.open = (float) MathHelper.round(b.getOpen(), 8);
                                be.close = (float) MathHelper.round(b.getClose(), 8);
                                be.high = (float) MathHelper.round(b.getHigh(), 8);
                                be.low = (float) MathHelper.round(b.getLow(), 8);
                                be.volume = (float) MathHelper.round(b.getVolume(), 2);
                                be.turnover = (float) MathHelper.round(Double.parseDouble(b.getRise_fall_rate()) * 100, 2);
                                newbars.add(be);
                            }
                            List<KLineEntity> bars = hour4Bars.get(contractName);
                            if (earlier) {
                                // Replaces the cached last bar with the reply's bar at the same
                                // time, so values from the server's newest reply win.
                                if (newbars.size() > 0 && bars.size() > 0 &&
                                        newbars.get(0).getDate().getTime() == bars.get(bars.size() - 1).getDate().getTime())
                                    bars.remove(bars.size() - 1);
                                bars.addAll(newbars);
                            } else {
                                if (bars.size() > 0) {
                                    // Example: the cache starts at T and the reply ends with T-4h
                                    // and T. Only T is popped before the insert.
                                    while (newbars.size() > 0 && newbars.get(newbars.size() - 1).getDate().getTime() >= bars.get(0).getDate().getTime())
                                        newbars.remove(newbars.size() - 1);
                                }
                                bars.addAll(0, newbars);
                            }
                            DataHelper.calculate(bars);
                            cb.onResponse(error, msg, bars);
                        } else {
                            cb.onResponse(error, msg, null);
                        }
                    }
                });
    }

    /**
     * Loads 5-minute bars using the shared window, pending and merge flow described for
     * loadHour12Bars.
     */
    public void loadMinute5Bars(int contractId, boolean earlier, IResponse<List<KLineEntity>> cb) {
        Contract ctr = SwapLogicGlobal.findContract(contractId);
        if(ctr == null)
            return;
        final String contractName = ctr.getName();
        List<KLineEntity> bars = minute5Bars.get(contractName);
        if (bars == null) {
            bars = new ArrayList<>();
            minute5Bars.put(contractName, bars);
        }
        long startTime = 0, endTime = 0;
        if (bars.size() == 0) {
            // 1000 minutes at 5 minutes per bar spans 200 bars.
            startTime = startFrom1000Minutes(0);
            endTime = currentMillis();
        } else if (earlier) {
            startTime = bars.get(bars.size() - 1).getDate().getTime();
            endTime = currentMillis();
        } else {
            if (bars.size() >= 1000)
                return;
            startTime = startFrom1000Minutes(bars.get(0).getDate().getTime());
            endTime = bars.get(0).getDate().getTime();
        }
        final String pendingKey = (earlier || bars.size() == 0) ? contractName : contractName + "#older";
        minute5Pending.put(pendingKey, true);
        // The values 5 and "M" select the bar size. Start and end are sent in seconds.
        ReqHelper.instance.queryContractSpot(contractId,
                startTime / 1000, endTime / 1000, 5, "M",
                new IResponse<List<ContractSpot>>() {
                    @Override
                    public void onResponse(String error, String msg, List<ContractSpot> data) {
                        if (TextUtils.equals(error, "OK") && TextUtils.equals(msg, "Success")) {
                            if(minute5Pending.get(pendingKey)==false) {
                                cb.onResponse(error, msg, null);
                                return;
                            }
                            minute5Pending.put(pendingKey, false);

                            if (data == null) {
                                cb.onResponse(error, msg, null);
                                return;
                            }
                            List<KLineEntity> newbars = new ArrayList<>();
                            for (ContractSpot b : data) {
                                KLineEntity be = new KLineEntity();
                                be.date = new Date(b.getTimestamp() * 1000L);
                                be.open = (float) MathHelper.round(b.getOpen(), 8);
                                be.close = (float) MathHelper.round(b.getClose(), 8);
                                be.high = (float) MathHelper.round(b.getHigh(), 8);
                                be.low = (float) MathHelper.round(b.getLow(), 8);
                                be.volume = (float) MathHelper.round(b.getVolume(), 2);
                                be.turnover = (float) MathHelper.round(Double.parseDouble(b.getRise_fall_rate()) * 100, 2);
                                newbars.add(be);
                            }
                            List<KLineEntity> bars = minute5Bars.get(contractName);
                            if (earlier) {
                                // A tail reply that repeats the last bar grows the list by one
                                // less than the reply size. Example: 3 new bars on top of 500
                                // cached ones gives 502.
                                if (newbars.size() > 0 && bars.size() > 0 &&
                                        newbars.get(0).getDate().getTime() == bars.get(bars.size() - 1).getDate().getTime())
                                    bars.remove(bars.size() - 1);
                                bars.addAll(newbars);
                            } else {
                                if (bars.size() > 0) {
                                    // The bar at the cache's start time and anything newer is
                                    // discarded, because the cache already covers that span.
                                    while (newbars.size() > 0 && newbars.get(newbars.size() - 1).getDate().getTime() >= bars.get(0).getDate().getTime())
                                        newbars.remove(newbars.size() - 1);
                                }
                                bars.addAll(0, newbars);
                            }
                            DataHelper.calculate(bars);
                            cb.onResponse(error, msg, bars);
                        } else {
                            cb.onResponse(error, msg, null);
                        }
                    }
                });
    }

    /**
     * Loads 1-hour bars using the shared window, pending and merge flow described for
     * loadHour12Bars.
     */
    public void loadHour1Bars(int contractId, boolean earlier, IResponse<List<KLineEntity>> cb) {
        Contract ctr = SwapLogicGlobal.findContract(contractId);
        if(ctr == null)
            return;
        final String contractName = ctr.getName();
        List<KLineEntity> bars = hour1Bars.get(contractName);
        if (bars == null) {
            bars = new ArrayList<>();
            hour1Bars.put(contractName, bars);
        }
        long startTime = 0, endTime = 0;
        if (bars.size() == 0) {
            // 200 hours at 1 hour per bar spans 200 bars.
            startTime = startFrom200Hours(0);
            endTime = currentMillis();
        } else if (earlier) {
            startTime = bars.get(bars.size() - 1).getDate().getTime();
            endTime = currentMillis();
        } else {
            if (bars.size() >= 1000)
                return;
            startTime = startFrom200Hours(bars.get(0).getDate().getTime());
            endTime = bars.get(0).getDate().getTime();
        }
        final String pendingKey = (earlier || bars.size() == 0) ? contractName : contractName + "#older";
        hour1Pending.put(pendingKey, true);
        // The values 1 and "H" select the bar size. Start and end are sent in seconds.
        ReqHelper.instance.queryContractSpot(contractId,
                startTime / 1000, endTime / 1000, 1, "H",
                new IResponse<List<ContractSpot>>() {
                    @Override
                    public void onResponse(String error, String msg, List<ContractSpot> data) {
                        if (TextUtils.equals(error, "OK") && TextUtils.equals(msg, "Success")) {
                            if(hour1Pending.get(pendingKey)==false) {
                                cb.onResponse(error, msg, null);
                                return;
                            }
                            hour1Pending.put(pendingKey, false);

                            if (data == null) {
                                cb.onResponse(error, msg, null);
                                return;
                            }
                            List<KLineEntity> newbars = new ArrayList<>();
                            for (ContractSpot b : data) {
                                KLineEntity be = new KLineEntity();
                                be.date = new Date(b.getTimestamp() * 1000L);
                                be.open = (float) MathHelper.round(b.getOpen(), 8);
                                be.close = (float) MathHelper.round(b.getClose(), 8);
                                be.high = (float) MathHelper.round(b.getHigh(), 8);
                                be.low = (float) MathHelper.round(b.getLow(), 8);
                                be.volume = (float) MathHelper.round(b.getVolume(), 2);
                                be.turnover = (float) MathHelper.round(Double.parseDouble(b.getRise_fall_rate()) * 100, 2);
                                newbars.add(be);
                            }
                            List<KLineEntity> bars = hour1Bars.get(contractName);
                            if (earlier) {
                                if (newbars.size() > 0 && bars.size() > 0 &&
                                        newbars.get(0).getDate().getTime() == bars.get(bars.size() - 1).getDate().getTime())
                                    bars.remove(bars.size() - 1);
                                // Appends in reply order. The cache stays ascending only as long
                                // as the server returns bars ascending.
                                bars.addAll(newbars);
                            } else {
                                if (bars.size() > 0) {
                                    while (newbars.size() > 0 && newbars.get(newbars.size() - 1).getDate().getTime() >= bars.get(0).getDate().getTime())
                                        newbars.remove(newbars.size() - 1);
                                }
                                // Example: 200 new bars inserted ahead of 300 cached ones shifts
                                // every cached bar up by 200 indexes.
                                bars.addAll(0, newbars);
                            }
                            DataHelper.calculate(bars);
                            cb.onResponse(error, msg, bars);
                        } else {
                            cb.onResponse(error, msg, null);
                        }
                    }
                });
    }

    /**
     * Loads 6-hour bars using the shared window, pending and merge flow described for
     * loadHour12Bars.
     */
    public void loadHour6Bars(int contractId, boolean earlier, IResponse<List<KLineEntity>> cb) {
        Contract ctr = SwapLogicGlobal.findContract(contractId);
        if(ctr == null)
            return;
        final String contractName = ctr.getName();
        List<KLineEntity> bars = hour6Bars.get(contractName);
        if (bars == null) {
            bars = new ArrayList<>();
            hour6Bars.put(contractName, bars);
        }
        long startTime = 0, endTime = 0;
        if (bars.size() == 0) {
            // 1200 hours at 6 hours per bar spans 200 bars.
            startTime = startFrom1200Hours(0);
            endTime = currentMillis();
        } else if (earlier) {
            startTime = bars.get(bars.size() - 1).getDate().getTime();
            endTime = currentMillis();
        } else {
            if (bars.size() >= 1000)
                return;
            startTime = startFrom1200Hours(bars.get(0).getDate().getTime());
            endTime = bars.get(0).getDate().getTime();
        }
        final String pendingKey = (earlier || bars.size() == 0) ? contractName : contractName + "#older";
        hour6Pending.put(pendingKey, true);
        // The values 6 and "H" select the bar size. Start and end are sent in seconds.
        ReqHelper.instance.queryContractSpot(contractId,
                startTime / 1000, endTime / 1000, 6, "H",
                new IResponse<List<ContractSpot>>() {
                    @Override
                    public void onResponse(String error, String msg, List<ContractSpot> data) {
                        if (TextUtils.equals(error, "OK") && TextUtils.equals(msg, "Success")) {
                            if(hour6Pending.get(pendingKey)==false) {
                                cb.onResponse(error, msg, null);
                                return;
                            }
                            hour6Pending.put(pendingKey, false);

                            if (data == null) {
                                cb.onResponse(error, msg, null);
                                return;
                            }
                            List<KLineEntity> newbars = new ArrayList<>();
                            for (ContractSpot b : data) {
                                KLineEntity be = new KLineEntity();
                                be.date = new Date(b.getTimestamp() * 1000L);
                                be.open = (float) MathHelper.round(b.getOpen(), 8);
                                be.close = (float) MathHelper.round(b.getClose(), 8);
                                be.high = (float) MathHelper.round(b.getHigh(), 8);
                                be.low = (float) MathHelper.round(b.getLow(), 8);
                                be.volume = (float) MathHelper.round(b.getVolume(), 2);
                                be.turnover = (float) MathHelper.round(Double.parseDouble(b.getRise_fall_rate()) * 100, 2);
                                newbars.add(be);
                            }
                            List<KLineEntity> bars = hour6Bars.get(contractName);
                            if (earlier) {
                                // With an empty cache the size test fails, so the whole reply is
                                // appended as it is.
                                if (newbars.size() > 0 && bars.size() > 0 &&
                                        newbars.get(0).getDate().getTime() == bars.get(bars.size() - 1).getDate().getTime())
                                    bars.remove(bars.size() - 1);
                                bars.addAll(newbars);
                            } else {
                                if (bars.size() > 0) {
                                    while (newbars.size() > 0 && newbars.get(newbars.size() - 1).getDate().getTime() >= bars.get(0).getDate().getTime())
                                        newbars.remove(newbars.size() - 1);
                                }
                                // If every new bar fell at or after the first cached bar, the
                                // trimmed list is empty and the cache is unchanged before the
                                // recalculation.
                                bars.addAll(0, newbars);
                            }
                            DataHelper.calculate(bars);
                            cb.onResponse(error, msg, bars);
                        } else {
                            cb.onResponse(error, msg, null);
                        }
                    }
                });
    }

    /**
     * Loads 1-day bars using the shared window, pending and merge flow described for
     * loadHour12Bars.
     */
    public void loadDay1Bars(int contractId, boolean earlier, IResponse<List<KLineEntity>> cb) {
        Contract ctr = SwapLogicGlobal.findContract(contractId);
        if(ctr == null)
            return;
        final String contractName = ctr.getName();
        List<KLineEntity> bars = day1Bars.get(contractName);
        if (bars == null) {
            bars = new ArrayList<>();
            day1Bars.put(contractName, bars);
        }
        long startTime = 0, endTime = 0;
        if (bars.size() == 0) {
            // 200 days at 1 day per bar spans 200 bars. Day steps follow the local calendar
            // through Calendar.add.
            startTime = startFrom200Days(0);
            endTime = currentMillis();
        } else if (earlier) {
            startTime = bars.get(bars.size() - 1).getDate().getTime();
            endTime = currentMillis();
        } else {
            if (bars.size() >= 1000)
                return;
            startTime = startFrom200Days(bars.get(0).getDate().getTime());
            endTime = bars.get(0).getDate().getTime();
        }
        final String pendingKey = (earlier || bars.size() == 0) ? contractName : contractName + "#older";
        day1Pending.put(pendingKey, true);
        // The values 1 and "D" select the bar size. Start and end are sent in seconds.
        ReqHelper.instance.queryContractSpot(contractId,
                startTime / 1000, endTime / 1000, 1, "D",
                new IResponse<List<ContractSpot>>() {
                    @Override
                    public void onResponse(String error, String msg, List<ContractSpot> data) {
                        if (TextUtils.equals(error, "OK") && TextUtils.equals(msg, "Success")) {
                            if(day1Pending.get(pendingKey)==false) {
                                cb.onResponse(error, msg, null);
                                return;
                            }
                            // The key reached here was set to true by this method's own request,
                            // unless an overlapping reply for the same key has already cleared it.
                            day1Pending.put(pendingKey, false);

                            if (data == null) {
                                cb.onResponse(error, msg, null);
                                return;
                            }
                            List<KLineEntity> newbars = new ArrayList<>();
                            for (ContractSpot b : data) {
                                KLineEntity be = new KLineEntity();
                                be.date = new Date(b.getTimestamp() * 1000L);
                                be.open = (float) MathHelper.round(b.getOpen(), 8);
                                be.close = (float) MathHelper.round(b.getClose(), 8);
                                be.high = (float) MathHelper.round(b.getHigh(), 8);
                                be.low = (float) MathHelper.round(b.getLow(), 8);
                                be.volume = (float) MathHelper.round(b.getVolume(), 2);
                                be.turnover = (float) MathHelper.round(Double.parseDouble(b.getRise_fall_rate()) * 100, 2);
                                newbars.add(be);
                            }
                            List<KLineEntity> bars = day1Bars.get(contractName);
                            if (earlier) {
                                if (newbars.size() > 0 && bars.size() > 0 &&
                                        newbars.get(0).getDate().getTime() == bars.get(bars.size() - 1).getDate().getTime())
                                    bars.remove(bars.size() - 1);
                                bars.addAll(newbars);
                            } else {
                                if (bars.size() > 0) {
                                    while (newbars.size() > 0 && newbars.get(newbars.size() - 1).getDate().getTime() >= bars.get(0).getDate().getTime())
                                        newbars.remove(newbars.size() - 1);
                                }
                                // Example: the cache starts at day D and the reply runs D-200 to
                                // D. Day D is popped, so D-200 through D-1 are inserted.
                                bars.addAll(0, newbars);
                            }
                            DataHelper.calculate(bars);
                            cb.onResponse(error, msg, bars);
                        } else {
                            cb.onResponse(error, msg, null);
                        }
                    }
                });
    }

    /**
     * Loads 1-minute bars using the shared window, pending and merge flow described for
     * loadHour12Bars.
     */
    public void loadMinute1Bars(int contractId, boolean earlier, IResponse<List<KLineEntity>> cb) {
        Contract ctr = SwapLogicGlobal.findContract(contractId);
        if(ctr == null)
            return;
        final String contractName = ctr.getName();
        List<KLineEntity> bars = minute1Bars.get(contractName);
        if (bars == null) {
            bars = new ArrayList<>();
            minute1Bars.put(contractName, bars);
        }
        long startTime = 0, endTime = 0;
        if (bars.size() == 0) {
            // 200 minutes at 1 minute per bar spans 200 bars.
            startTime = startFrom200Minutes(0);
            endTime = currentMillis();
        } else if (earlier) {
            startTime = bars.get(bars.size() - 1).getDate().getTime();
            endTime = currentMillis();
        } else {
            if (bars.size() >= 1000)
                return;
            startTime = startFrom200Minutes(bars.get(0).getDate().getTime());
            endTime = bars.get(0).getDate().getTime();
        }
        final String pendingKey = (earlier || bars.size() == 0) ? contractName : contractName + "#older";
        minute1Pending.put(pendingKey, true);
        // The values 1 and "M" select the bar size. Start and end are sent in seconds, so two
        // requests within the same second get identical bounds.
        ReqHelper.instance.queryContractSpot(contractId,
                startTime / 1000, endTime / 1000, 1, "M",
                new IResponse<List<ContractSpot>>() {
                    @Override
                    public void onResponse(String error, String msg, List<ContractSpot> data) {
                        if (TextUtils.equals(error, "OK") && TextUtils.equals(msg, "Success")) {
                            if(minute1Pending.get(pendingKey)==false) {
                                cb.onResponse(error, msg, null);
                                return;
                            }
                            minute1Pending.put(pendingKey, false);

                            if (data == null) {
                                cb.onResponse(error, msg, null);
                                return;
                            }
                            List<KLineEntity> newbars = new ArrayList<>();
                            for (ContractSpot b : data) {
                                KLineEntity be = new KLineEntity();
                                be.date = new Date(b.getTimestamp() * 1000L);
                                be.open = (float) MathHelper.round(b.getOpen(), 8);
                                be.close = (float) MathHelper.round(b.getClose(), 8);
                                be.high = (float) MathHelper.round(b.getHigh(), 8);
                                be.low = (float) MathHelper.round(b.getLow(), 8);
                                be.volume = (float) MathHelper.round(b.getVolume(), 2);
                                be.turnover = (float) MathHelper.round(Double.parseDouble(b.getRise_fall_rate()) * 100, 2);
                                newbars.add(be);
                            }
                            List<KLineEntity> bars = minute1Bars.get(contractName);
                            if (earlier) {
                                if (newbars.size() > 0 && bars.size() > 0 &&
                                        newbars.get(0).getDate().getTime() == bars.get(bars.size() - 1).getDate().getTime())
                                    bars.remove(bars.size() - 1);
                                // The list passed to cb below is this same cached list, so the
                                // caller and later getMinute1Bars calls share it.
                                bars.addAll(newbars);
                            } else {
                                if (bars.size() > 0) {
                                    while (newbars.size() > 0 && newbars.get(newbars.size() - 1).getDate().getTime() >= bars.get(0).getDate().getTime())
                                        newbars.remove(newbars.size() - 1);
                                }
                                // The head merge mutates the cached list in place. Indexes a
                                // caller kept from an earlier callback point to different bars
                                // afterwards.
                                bars.addAll(0, newbars);
                            }
                            DataHelper.calculate(bars);
                            cb.onResponse(error, msg, bars);
                        } else {
                            cb.onResponse(error, msg, null);
                        }
                    }
                });
    }

    /**
     * Loads 7-day bars using the shared window, pending and merge flow described for
     * loadHour12Bars.
     */
    public void loadDay7Bars(int contractId, boolean earlier, IResponse<List<KLineEntity>> cb) {
        Contract ctr = SwapLogicGlobal.findContract(contractId);
        if(ctr == null)
            return;
        final String contractName = ctr.getName();
        List<KLineEntity> bars = day7Bars.get(contractName);
        if (bars == null) {
            bars = new ArrayList<>();
            day7Bars.put(contractName, bars);
        }
        long startTime = 0, endTime = 0;
        if (bars.size() == 0) {
            // 1400 days at 7 days per bar spans 200 bars.
            startTime = startFrom1400Days(0);
            endTime = currentMillis();
        } else if (earlier) {
            startTime = bars.get(bars.size() - 1).getDate().getTime();
            endTime = currentMillis();
        } else {
            if (bars.size() >= 1000)
                return;
            startTime = startFrom1400Days(bars.get(0).getDate().getTime());
            endTime = bars.get(0).getDate().getTime();
        }
        final String pendingKey = (earlier || bars.size() == 0) ? contractName : contractName + "#older";
        day7Pending.put(pendingKey, true);
        // The values 7 and "D" select the bar size. Start and end are sent in seconds.
        ReqHelper.instance.queryContractSpot(contractId,
                startTime / 1000, endTime / 1000, 7, "D",
                new IResponse<List<ContractSpot>>() {
                    @Override
                    public void onResponse(String error, String msg, List<ContractSpot> data) {
                        if (TextUtils.equals(error, "OK") && TextUtils.equals(msg, "Success")) {
                            if(day7Pending.get(pendingKey)==false) {
                                cb.onResponse(error, msg, null);
                                return;
                            }
                            day7Pending.put(pendingKey, false);

                            if (data == null) {
                                cb.onResponse(error, msg, null);
                                return;
                            }
                            List<KLineEntity> newbars = new ArrayList<>();
                            for (ContractSpot b : data) {
                                KLineEntity be = new KLineEntity();
                                be.date = new Date(b.getTimestamp() * 1000L);
                                be.open = (float) MathHelper.round(b.getOpen(), 8);
                                be.close = (float) MathHelper.round(b.getClose(), 8);
                                be.high = (float) MathHelper.round(b.getHigh(), 8);
                                be.low = (float) MathHelper.round(b.getLow(), 8);
                                be.volume = (float) MathHelper.round(b.getVolume(), 2);
                                be.turnover = (float) MathHelper.round(Double.parseDouble(b.getRise_fall_rate()) * 100, 2);
                                newbars.add(be);
                            }
                            List<KLineEntity> bars = day7Bars.get(contractName);
                            if (earlier) {
                                if (newbars.size() > 0 && bars.size() > 0 &&
                                        newbars.get(0).getDate().getTime() == bars.get(bars.size() - 1).getDate().getTime())
                                    bars.remove(bars.size() - 1);
                                // Appends the reply after removing a duplicate of the last cached
                                // week, if the reply repeats it.
                                bars.addAll(newbars);
                            } else {
                                if (bars.size() > 0) {
                                    while (newbars.size() > 0 && newbars.get(newbars.size() - 1).getDate().getTime() >= bars.get(0).getDate().getTime())
                                        newbars.remove(newbars.size() - 1);
                                }
                                // Older weeks go in front, keeping index 0 the oldest cached bar.
                                bars.addAll(0, newbars);
                            }
                            DataHelper.calculate(bars);
                            cb.onResponse(error, msg, bars);
                        } else {
                            cb.onResponse(error, msg, null);
                        }
                    }
                });
    }

    /**
     * Live 15-minute list for the name, or null if none has been created yet.
     */
    public List<KLineEntity> getMinute15Bars(String contractName) {
        return minute15Bars.get(contractName);
    }

    /**
     * Loads 15-minute bars using the shared window, pending and merge flow described for
     * loadHour12Bars.
     */
    public void loadMinute15Bars(int contractId, boolean earlier, IResponse<List<KLineEntity>> cb) {
        Contract ctr = SwapLogicGlobal.findContract(contractId);
        if(ctr == null)
            return;
        final String contractName = ctr.getName();
        List<KLineEntity> bars = minute15Bars.get(contractName);
        if (bars == null) {
            bars = new ArrayList<>();
            minute15Bars.put(contractName, bars);
        }
        long startTime = 0, endTime = 0;
        if (bars.size() == 0) {
            // 50 hours is 3000 minutes, which at 15 minutes per bar spans 200 bars.
            startTime = startFrom50Hours(0);
            endTime = currentMillis();
        } else if (earlier) {
            startTime = bars.get(bars.size() - 1).getDate().getTime();
            endTime = currentMillis();
        } else {
            if (bars.size() >= 1000)
                return;
            startTime = startFrom50Hours(bars.get(0).getDate().getTime());
            endTime = bars.get(0).getDate().getTime();
        }
        final String pendingKey = (earlier || bars.size() == 0) ? contractName : contractName + "#older";
        minute15Pending.put(pendingKey, true);
        // The values 15 and "M" select the bar size. Start and end are sent in seconds.
        ReqHelper.instance.queryContractSpot(contractId,
                startTime / 1000, endTime / 1000, 15, "M",
                new IResponse<List<ContractSpot>>() {
                    @Override
                    public void onResponse(String error, String msg, List<ContractSpot> data) {
                        if (TextUtils.equals(error, "OK") && TextUtils.equals(msg, "Success")) {
                            if(minute15Pending.get(pendingKey)==false) {
                                cb.onResponse(error, msg, null);
                                return;
                            }
                            minute15Pending.put(pendingKey, false);

                            if (data == null) {
                                cb.onResponse(error, msg, null);
                                return;
                            }
                            List<KLineEntity> newbars = new ArrayList<>();
                            for (ContractSpot b : data) {
                                KLineEntity be = new KLineEntity();
                                be.date = new Date(b.getTimestamp() * 1000L);
                                be.open = (float) MathHelper.round(b.getOpen(), 8);
                                be.close = (float) MathHelper.round(b.getClose(), 8);
                                be.high = (float) MathHelper.round(b.getHigh(), 8);
                                be.low = (float) MathHelper.round(b.getLow(), 8);
                                be.volume = (float) MathHelper.round(b.getVolume(), 2);
                                be.turnover = (float) MathHelper.round(Double.parseDouble(b.getRise_fall_rate()) * 100, 2);
                                newbars.add(be);
                            }
                            List<KLineEntity> bars = minute15Bars.get(contractName);
                            if (earlier) {
                                if (newbars.size() > 0 && bars.size() > 0 &&
                                        newbars.get(0).getDate().getTime() == bars.get(bars.size() - 1).getDate().getTime())
                                    bars.remove(bars.size() - 1);
                                // Example: the cache ends at T and the reply holds T and T+15m.
                                // The list loses its last bar and gains two, growing by one.
                                bars.addAll(newbars);
                            } else {
                                if (bars.size() > 0) {
                                    // Pops trailing new bars until the newest kept bar is strictly
                                    // older than the first cached bar.
                                    while (newbars.size() > 0 && newbars.get(newbars.size() - 1).getDate().getTime() >= bars.get(0).getDate().getTime())
                                        newbars.remove(newbars.size() - 1);
                                }
                                bars.addAll(0, newbars);
                            }
                            DataHelper.calculate(bars);
                            cb.onResponse(error, msg, bars);
                        } else {
                            cb.onResponse(error, msg, null);
                        }
                    }
                });
    }

    /**
     * Merges every run of mins consecutive bars into one bar and returns a new list. The input
     * list is not modified. Null input or mins below 2 returns null.
     */
    private List<KLineEntity> aggregateBars(int mins, List<KLineEntity> bars) {
        if (bars == null || mins < 2)
            return null;
        List<KLineEntity> aggredBars = new ArrayList<>();
        int index = 0;
        float open, close, high, low, volume;
        // Example: 5 bars with mins 2 form groups [0,1], [2,3] and [4], giving 3 bars. The last
        // group may be shorter than mins.
        while (index < bars.size()) {
            open = bars.get(index).getOpen();
            close = 0;
            high = Float.MIN_VALUE;
            low = Float.MAX_VALUE;
            volume = 0;
            // The upper bound is clamped to bars.size(), so the final partial group stops at the
            // last bar instead of reading past the end.
            for (int i = index; i < Math.min(index + mins, bars.size()); i++) {
                high = Math.max(high, bars.get(i).getHigh());
                low = Math.min(low, bars.get(i).getLow());
                volume += bars.get(i).getVolume();
                // Close comes from the last bar actually in the group. For a short final group
                // that is the list's last bar.
                if (i == Math.min(index + mins, bars.size()) - 1)
                    close = bars.get(i).getClose();
            }

            KLineEntity bar = new KLineEntity();
            // The merged bar takes the first member's date and open, so it is stamped at the start
            // of its run.
            bar.date = bars.get(index).getDate();
            bar.open = open;
            bar.close = close;
            bar.high = high;
            bar.low = low;
            bar.volume = volume;
            // Change percentage of the merged bar. Example: open 100 and close 103 give
            // (103-100)/100*100 = 3.00.
            bar.turnover = (float) MathHelper.round(MathHelper.div(close - open, open) * 100.0, 2);

            // Steps a full group ahead, so runs never overlap. Example: mins 3 visits index 0,
            // then 3, then 6.
            index += mins;
            aggredBars.add(bar);
        }
        return aggredBars;
    }

    // 计算startTime：从endTime往前回溯，endTime为0时以当前时间为准

    private static long startFrom200Minutes(long endTime) {
        // Calendar.getInstance uses the default time zone and locale. MINUTE steps are exact: 200
        // minutes is 12,000,000 ms earlier.
        Date dateEnd = endTime == 0 ? new Date() : new Date(endTime);
        Calendar c = Calendar.getInstance();
        c.setTime(dateEnd);
        c.add(Calendar.MINUTE, -200);
        Date d = c.getTime();
        long startTime = d.getTime();
        return startTime;
    }

    /**
     * HOUR steps move absolute time: 400 hours is 1,440,000,000 ms earlier.
     */
    private static long startFrom400Hours(long endTime) {
        Date dateEnd = endTime == 0 ? new Date() : new Date(endTime);
        Calendar c = Calendar.getInstance();
        c.setTime(dateEnd);
        c.add(Calendar.HOUR, -400);
        Date d = c.getTime();
        long startTime = d.getTime();
        return startTime;
    }

    /**
     * 100 hours back is 360,000,000 ms earlier than the end time.
     */
    private static long startFrom100Hours(long endTime) {
        Date dateEnd = endTime == 0 ? new Date() : new Date(endTime);
        Calendar c = Calendar.getInstance();
        c.setTime(dateEnd);
        c.add(Calendar.HOUR, -100);
        Date d = c.getTime();
        long startTime = d.getTime();
        return startTime;
    }

    /**
     * 800 hours back is 2,880,000,000 ms, which is beyond int range. The helpers keep every value
     * as long.
     */
    private static long startFrom800Hours(long endTime) {
        Date dateEnd = endTime == 0 ? new Date() : new Date(endTime);
        Calendar c = Calendar.getInstance();
        c.setTime(dateEnd);
        c.add(Calendar.HOUR, -800);
        Date d = c.getTime();
        long startTime = d.getTime();
        return startTime;
    }

    /**
     * 1000 minutes back is 60,000,000 ms earlier than the end time.
     */
    private static long startFrom1000Minutes(long endTime) {
        Date dateEnd = endTime == 0 ? new Date() : new Date(endTime);
        Calendar c = Calendar.getInstance();
        c.setTime(dateEnd);
        c.add(Calendar.MINUTE, -1000);
        Date d = c.getTime();
        long startTime = d.getTime();
        return startTime;
    }

    /**
     * 200 hours back is 720,000,000 ms earlier than the end time.
     */
    private static long startFrom200Hours(long endTime) {
        Date dateEnd = endTime == 0 ? new Date() : new Date(endTime);
        Calendar c = Calendar.getInstance();
        c.setTime(dateEnd);
        c.add(Calendar.HOUR, -200);
        Date d = c.getTime();
        long startTime = d.getTime();
        return startTime;
    }

    /**
     * 1200 hours back is 4,320,000,000 ms earlier than the end time.
     */
    private static long startFrom1200Hours(long endTime) {
        Date dateEnd = endTime == 0 ? new Date() : new Date(endTime);
        Calendar c = Calendar.getInstance();
        c.setTime(dateEnd);
        c.add(Calendar.HOUR, -1200);
        Date d = c.getTime();
        long startTime = d.getTime();
        return startTime;
    }

    /**
     * Calendar.add on DAY_OF_YEAR carries into the year, so the window can cross year boundaries.
     * It keeps local wall-clock time, so across a daylight-saving change the span differs from 200
     * times 24 hours by that shift.
     */
    private static long startFrom200Days(long endTime) {
        Date dateEnd = endTime == 0 ? new Date() : new Date(endTime);
        Calendar c = Calendar.getInstance();
        c.setTime(dateEnd);
        c.add(Calendar.DAY_OF_YEAR, -200);
        Date d = c.getTime();
        long startTime = d.getTime();
        return startTime;
    }

    /**
     * 1400 days back crosses several years, and Calendar.add carries the change into YEAR as
     * needed.
     */
    private static long startFrom1400Days(long endTime) {
        Date dateEnd = endTime == 0 ? new Date() : new Date(endTime);
        Calendar c = Calendar.getInstance();
        c.setTime(dateEnd);
        c.add(Calendar.DAY_OF_YEAR, -1400);
        Date d = c.getTime();
        long startTime = d.getTime();
        return startTime;
    }

    /**
     * 50 hours back is 180,000,000 ms earlier than the end time.
     */
    private static long startFrom50Hours(long endTime) {
        Date dateEnd = endTime == 0 ? new Date() : new Date(endTime);
        Calendar c = Calendar.getInstance();
        c.setTime(dateEnd);
        c.add(Calendar.HOUR, -50);
        Date d = c.getTime();
        long startTime = d.getTime();
        return startTime;
    }

    /**
     * Day steps follow the local calendar like startFrom200Days. 100 days back is the 12-hour
     * first-load window.
     */
    private static long startFrom100Days(long endTime) {
        Date dateEnd = endTime == 0 ? new Date() : new Date(endTime);
        Calendar c = Calendar.getInstance();
        c.setTime(dateEnd);
        c.add(Calendar.DAY_OF_YEAR, -100);
        Date d = c.getTime();
        long startTime = d.getTime();
        return startTime;
    }

    /**
     * Wall-clock now in milliseconds, the same clock the helpers use when given 0.
     */
    private static long currentMillis() {
        Date dateEnd = new Date();
        return dateEnd.getTime();
    }

}
