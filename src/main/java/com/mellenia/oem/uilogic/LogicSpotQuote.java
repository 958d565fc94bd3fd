/*
 * Keeps per-symbol caches of chart candles at eleven bar sizes and fills them from two remote
 * sources: BTMarket spot queries for the K-line loaders and BTQuotes queries for the quote
 * loaders. Each load method picks a time window from the cached list: an initial window when it is
 * empty, the tail for updates, or an older page otherwise. It sends that window in seconds,
 * converts each returned record into a KLineEntity, merges the result into the same cached list,
 * runs DataHelper.calculate over the whole list and hands that list to the caller's IResponse. A
 * per-symbol Boolean for each bar size is set before every request and cleared by the first
 * accepted reply. The aggregated loaders build weekly and hourly lists by merging candles fetched
 * by the daily and thirty-minute quote loaders.
 */
package com.mellenia.oem.uilogic;

import android.text.TextUtils;

import com.mellenia.oem.data.QuoteData;
import com.mellenia.oem.data.SpotData;
import com.mellenia.oem.helper.BTMarket;
import com.mellenia.oem.helper.BTQuotes;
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
 * One object holds every cache and flag, and all loaders read and write those maps directly from
 * their response callbacks. getInstance shares a single object, while the public constructor lets
 * code build another object with its own empty maps that the shared one never sees.
 */
public class LogicSpotQuote {

    /**
     * Made on the first getInstance call and never cleared here, so cached candles outlive any one
     * caller.
     */
    private static LogicSpotQuote instance;

    /**
     * Candle lists keyed by symbol, one map per bar size. Loaders treat index 0 as the oldest
     * candle and the last index as the newest: updates append and history pages insert at the
     * front. This map is shared by loadMinuteKLines and loadMinuteQuotes, so both merge into one
     * list.
     */
    private Map<String, List<KLineEntity>> minuteKLines;
    /**
     * Filled by both loadFiveMinuteKLines and loadFiveMinuteQuotes, into the same per-symbol list.
     */
    private Map<String, List<KLineEntity>> fiveMinuteKLines;
    private Map<String, List<KLineEntity>> fifteenMinuteKLines;
    /**
     * Filled by loadThirtyMinuteKLines and loadThirtyMinuteQuotes; loadAggregatedHourKLines reads
     * it indirectly through the latter.
     */
    private Map<String, List<KLineEntity>> thirtyMinuteKLines;
    /**
     * Written in place by loadHourKLines, but loadAggregatedHourKLines swaps in a newly built list
     * on each call that gets a non-null body.
     */
    private Map<String, List<KLineEntity>> hourKLines;
    private Map<String, List<KLineEntity>> twoHourKLines;
    private Map<String, List<KLineEntity>> fourHourKLines;
    private Map<String, List<KLineEntity>> sixHourKLines;
    private Map<String, List<KLineEntity>> twelveHourKLines;
    /**
     * Filled by loadDailyKLines and loadDailyQuotes; its whole content is the input for the weekly
     * aggregate.
     */
    private Map<String, List<KLineEntity>> dailyKLines;
    /**
     * Written in place by loadSevenDayKLines, and replaced outright by
     * loadAggregatedSevenDayKLines with a list built from daily candles.
     */
    private Map<String, List<KLineEntity>> sevenDayKLines;

    /**
     * In-flight flags keyed by symbol, one map per bar size, each paired with the candle map that
     * has the same prefix. A loader stores true just before its request, and the success callback
     * merges data only while the flag reads true, then stores false. A reply with any other status
     * leaves the flag as it was.
     */
    private Map<String, Boolean> minuteLoading;
    private Map<String, Boolean> fiveMinuteLoading;
    private Map<String, Boolean> fifteenMinuteLoading;
    private Map<String, Boolean> thirtyMinuteLoading;
    private Map<String, Boolean> hourLoading;
    private Map<String, Boolean> twoHourLoading;
    private Map<String, Boolean> fourHourLoading;
    private Map<String, Boolean> sixHourLoading;
    private Map<String, Boolean> twelveHourLoading;
    private Map<String, Boolean> dailyLoading;
    private Map<String, Boolean> sevenDayLoading;

    /**
     * Creates the shared object on the first call and returns that same object afterwards.
     */
    public static LogicSpotQuote getInstance() {
        if (instance == null) {
            instance = new LogicSpotQuote();
        }
        return instance;
    }

    /**
     * Every cache and flag map starts empty, and entries appear for a symbol only when a loader
     * runs for it.
     */
    public LogicSpotQuote() {
        minuteKLines = new HashMap<>();
        fiveMinuteKLines = new HashMap<>();
        fifteenMinuteKLines = new HashMap<>();
        thirtyMinuteKLines = new HashMap<>();
        hourKLines = new HashMap<>();
        twoHourKLines = new HashMap<>();
        fourHourKLines = new HashMap<>();
        sixHourKLines = new HashMap<>();
        twelveHourKLines = new HashMap<>();
        dailyKLines = new HashMap<>();
        sevenDayKLines = new HashMap<>();

        minuteLoading = new HashMap<>();
        fiveMinuteLoading = new HashMap<>();
        fifteenMinuteLoading = new HashMap<>();
        thirtyMinuteLoading = new HashMap<>();
        hourLoading = new HashMap<>();
        twoHourLoading = new HashMap<>();
        fourHourLoading = new HashMap<>();
        sixHourLoading = new HashMap<>();
        twelveHourLoading = new HashMap<>();
        dailyLoading = new HashMap<>();
        sevenDayLoading = new HashMap<>();
    }

    /**
     * Like every getter here, returns the cached list itself, so a caller holding it sees later
     * merges. The value is null before any two-hour load for the symbol, and an empty list once a
     * load has started but not yet been answered.
     */
    public List<KLineEntity> getTwoHourKLines(String symbol) {
        return twoHourKLines.get(symbol);
    }

    public List<KLineEntity> getThirtyMinuteKLines(String symbol) {
        return thirtyMinuteKLines.get(symbol);
    }

    public List<KLineEntity> getFourHourKLines(String symbol) {
        return fourHourKLines.get(symbol);
    }

    public List<KLineEntity> getFiveMinuteKLines(String symbol) {
        return fiveMinuteKLines.get(symbol);
    }

    /**
     * A list obtained here before loadAggregatedHourKLines runs is detached once that method
     * stores its new list, and it stops receiving updates.
     */
    public List<KLineEntity> getHourKLines(String symbol) {
        return hourKLines.get(symbol);
    }

    public List<KLineEntity> getSixHourKLines(String symbol) {
        return sixHourKLines.get(symbol);
    }

    /**
     * Holds candles merged by both daily loaders, whichever of them answered.
     */
    public List<KLineEntity> getDailyKLines(String symbol) {
        return dailyKLines.get(symbol);
    }

    /**
     * Candles here may come from loadMinuteKLines, from loadMinuteQuotes or from both.
     */
    public List<KLineEntity> getMinuteKLines(String symbol) {
        return minuteKLines.get(symbol);
    }

    /**
     * The aggregated loader replaces this list on each non-null reply, so fetch it again after
     * such a load instead of keeping an old reference.
     */
    public List<KLineEntity> getSevenDayKLines(String symbol) {
        return sevenDayKLines.get(symbol);
    }

    public List<KLineEntity> getTwelveHourKLines(String symbol) {
        return twelveHourKLines.get(symbol);
    }

    public List<KLineEntity> getFifteenMinuteKLines(String symbol) {
        return fifteenMinuteKLines.get(symbol);
    }

    // K线获取-----------------------------------------------------------------------------------

    public void loadMinuteKLines(String symbol, boolean isUpdate, IResponse<List<KLineEntity>> response) {
        // Fetches one-minute candles from BTMarket and merges them into the symbol's list in
        // minuteKLines. The list is created here on first use, so the window choice below and the
        // callback can both read it without a null check.
        List<KLineEntity> sourceData = minuteKLines.get(symbol);
        if (sourceData == null) {
            sourceData = new ArrayList<KLineEntity>();
            minuteKLines.put(symbol, sourceData);
        }
        // The window is in milliseconds and depends on the cache. When the cache is empty it is
        // the last 200 minutes, about 200 one-minute candles, even if isUpdate is true. An update
        // runs from the newest cached candle to now, so that candle is requested again. Otherwise
        // it is a history page: the 200 minutes ending at the oldest cached candle.
        long startTime = 0L;
        long endTime = 0L;
        if (sourceData.size() == 0) {
            startTime = minutesBack(200, 0L);
            endTime = now();
        } else if (isUpdate) {
            startTime = sourceData.get(sourceData.size() - 1).getDate().getTime();
            endTime = new Date().getTime();
        } else {
            // History paging stops at 1000 cached candles. With about 200 candles per page that is
            // the initial load plus four pages (200, 400, 600, 800, 1000), and the next history
            // call returns here without ever calling response.
            if (sourceData.size() < 1000) {
                endTime = sourceData.get(0).getDate().getTime();
                startTime = minutesBack(200, endTime);
            } else {
                return;
            }
        }
        // Marks a request in flight. If two calls for the same symbol overlap, the first
        // successful reply clears this flag and is merged, and the second finds it false and gives
        // its caller null.
        minuteLoading.put(symbol, true);
        // Both bounds are divided by 1000 because the query takes seconds while Date works in
        // milliseconds; the unit count 1 with "M" is passed as the resolution.
        BTMarket.getInstance().querySpotByResolution(symbol, startTime/1000, endTime/1000, 1, "M", new IResponse<List<SpotData>>() {
            @Override
            public void onResponse(String status, String message, List<SpotData> body) {
                // Status and message must both match exactly. TextUtils.equals tolerates null, so
                // a null status simply fails the test and the caller gets a null body.
                if(TextUtils.equals(status, "OK") && TextUtils.equals(message, "Success")) {
                    // The loader stored a value for this symbol before sending, so the lookup is
                    // not null by the time any reply arrives.
                    if (minuteLoading.get(symbol)) {
                        minuteLoading.put(symbol, false);
                        // An accepted reply with no body clears the flag, leaves the cache
                        // unchanged and reports null.
                        if (body == null) {
                            response.onResponse(status, message, null);
                            return;
                        }
                        List<KLineEntity> newData = new ArrayList<>();
                        // Each record becomes one candle. Timestamps arrive in seconds and are
                        // multiplied by 1000L in long arithmetic, so 60 becomes 60000 ms; prices
                        // are rounded to 8 decimals and volume to 2 before the cast to float.
                        for (SpotData spotData : body) {
                            KLineEntity entity = new KLineEntity();
                            Date date = new Date(spotData.getTimestamp() * 1000L);
                            entity.date = date;
                            entity.open = (float) MathHelper.round(spotData.getOpen(), 8);
                            entity.close = (float) MathHelper.round(spotData.getClose(), 8);
                            entity.high = (float) MathHelper.round(spotData.getHigh(), 8);
                            entity.low = (float) MathHelper.round(spotData.getLow(), 8);
                            entity.volume = (float) MathHelper.round(spotData.getVolume(), 2);
                            // turnover holds the percentage change: a rate string of "0.0123"
                            // becomes 1.23. Double.parseDouble throws for a null or non-numeric
                            // string, and that exception leaves this callback with the flag
                            // already false.
                            entity.turnover = (float) MathHelper.round(Double.parseDouble(spotData.getRise_fall_rate()) * 100, 2);
                            newData.add(entity);
                        }
                        // Read from the map again rather than reusing the list captured at request
                        // time, so the merge goes into whatever list the map holds when the reply
                        // lands.
                        List<KLineEntity> sourceData = minuteKLines.get(symbol);
                        if (isUpdate) {
                            // Update merge. The request began at the newest cached candle, so the
                            // reply usually starts at that same time. When the times match, the
                            // cached copy is dropped and the fresh one takes its place: cached
                            // ..., 10:04, 10:05 plus reply 10:05, 10:06 gives ..., 10:04, 10:05,
                            // 10:06, with 10:05 holding the new values.
                            if (newData.size() > 0 && sourceData.size() > 0) {
                                if (newData.get(0).getDate().getTime() == sourceData.get(sourceData.size() - 1).getDate().getTime()) {
                                    sourceData.remove(sourceData.size() - 1);
                                }
                            }
                            // Reply candles after the first are appended as given, and no further
                            // overlap check runs.
                            sourceData.addAll(newData);
                        } else {
                            // History merge. New candles are dropped from the end while they are
                            // not older than the oldest cached one, so the page overlaps nothing
                            // already held. With a cached start of 10:00 and a page from 06:40 to
                            // 10:00, only 10:00 is removed; if every new candle is at or after
                            // 10:00, newData ends empty.
                            if (sourceData.size() > 0) {
                                while (newData.size() > 0) {
                                    // Only a strictly older candle ends the trim, so an entry
                                    // equal to the oldest cached time is removed too.
                                    if (newData.get(newData.size() - 1).getDate().getTime() < sourceData.get(0).getDate().getTime()) {
                                        break;
                                    } else {
                                        newData.remove(newData.size() - 1);
                                    }
                                }
                            }
                            // Inserting at index 0 keeps the list oldest first, provided the page
                            // itself is in ascending order.
                            sourceData.addAll(0, newData);
                        }
                        // Runs over the full merged list, not just the new candles, before the
                        // caller sees it.
                        DataHelper.calculate(sourceData);
                        // The caller gets the cached list itself, the complete series, rather than
                        // only this reply's candles.
                        response.onResponse(status, message, sourceData);
                    } else {
                        // The flag was already false, so another accepted reply for this symbol
                        // and bar size has already cleared it.
                        response.onResponse(status, message, null);
                    }
                } else {
                    response.onResponse(status, message, null);
                }
            }
        });
    }

    public void loadTwoHourKLines(String symbol, boolean isUpdate, IResponse<List<KLineEntity>> response) {
        // Same flow as loadMinuteKLines, applied to twoHourKLines and twoHourLoading with two-hour
        // bars.
        List<KLineEntity> sourceData = twoHourKLines.get(symbol);
        if (sourceData == null) {
            sourceData = new ArrayList<KLineEntity>();
            twoHourKLines.put(symbol, sourceData);
        }
        // Windows span 400 hours. At two hours a candle that is 400 / 2 = 200 candles, the same
        // page size as the other K-line loaders.
        long startTime = 0L;
        long endTime = 0L;
        if (sourceData.size() == 0) {
            startTime = hoursBack(400, 0L);
            endTime = now();
        } else if (isUpdate) {
            startTime = sourceData.get(sourceData.size() - 1).getDate().getTime();
            endTime = new Date().getTime();
        } else {
            // The same 1000-candle cap applies: history calls beyond it return without a callback.
            if (sourceData.size() < 1000) {
                endTime = sourceData.get(0).getDate().getTime();
                startTime = hoursBack(400, endTime);
            } else {
                return;
            }
        }
        // Cleared only by an accepted reply; overlapping calls resolve as described in
        // loadMinuteKLines.
        twoHourLoading.put(symbol, true);
        // The unit count 2 with "H" requests two-hour bars, and the bounds are sent in seconds.
        BTMarket.getInstance().querySpotByResolution(symbol, startTime/1000, endTime/1000, 2, "H", new IResponse<List<SpotData>>() {
            @Override
            public void onResponse(String status, String message, List<SpotData> body) {
                if(TextUtils.equals(status, "OK") && TextUtils.equals(message, "Success")) {
                    if (twoHourLoading.get(symbol)) {
                        twoHourLoading.put(symbol, false);
                        if (body == null) {
                            response.onResponse(status, message, null);
                            return;
                        }
                        List<KLineEntity> newData = new ArrayList<>();
                        for (SpotData spotData : body) {
                            KLineEntity entity = new KLineEntity();
                            Date date = new Date(spotData.getTimestamp() * 1000L);
                            entity.date = date;
                            entity.open = (float) MathHelper.round(spotData.getOpen(), 8);
                            entity.close = (float) MathHelper.round(spotData.getClose(), 8);
                            entity.high = (float) MathHelper.round(spotData.getHigh(), 8);
                            entity.low = (float) MathHelper.round(spotData.getLow(), 8);
                            entity.volume = (float) MathHelper.round(spotData.getVolume(), 2);
                            // Same conversion as the minute loader, including the percentage
                            // change kept in turnover.
                            entity.turnover = (float) MathHelper.round(Double.parseDouble(spotData.getRise_fall_rate()) * 100, 2);
                            newData.add(entity);
                        }
                        // Looked up again, so a list placed in the map after the request was sent
                        // still receives the merge.
                        List<KLineEntity> sourceData = twoHourKLines.get(symbol);
                        if (isUpdate) {
                            // Replaces the newest cached two-hour candle with the reply's first
                            // candle when their times are equal.
                            if (newData.size() > 0 && sourceData.size() > 0) {
                                if (newData.get(0).getDate().getTime() == sourceData.get(sourceData.size() - 1).getDate().getTime()) {
                                    sourceData.remove(sourceData.size() - 1);
                                }
                            }
                            sourceData.addAll(newData);
                        } else {
                            if (sourceData.size() > 0) {
                                // Trims any reply candles at or after the oldest cached time
                                // before inserting the rest at the front.
                                while (newData.size() > 0) {
                                    if (newData.get(newData.size() - 1).getDate().getTime() < sourceData.get(0).getDate().getTime()) {
                                        break;
                                    } else {
                                        newData.remove(newData.size() - 1);
                                    }
                                }
                            }
                            sourceData.addAll(0, newData);
                        }
                        DataHelper.calculate(sourceData);

                        response.onResponse(status, message, sourceData);
                    } else {
                        response.onResponse(status, message, null);
                    }
                } else {
                    response.onResponse(status, message, null);
                }
            }
        });
    }

    public void loadDailyKLines(String symbol, boolean isUpdate, IResponse<List<KLineEntity>> response) {
        // Fetches daily candles from BTMarket into dailyKLines, the same list that loadDailyQuotes
        // fills, so the two sources can interleave in one series.
        List<KLineEntity> sourceData = dailyKLines.get(symbol);
        if (sourceData == null) {
            sourceData = new ArrayList<KLineEntity>();
            dailyKLines.put(symbol, sourceData);
        }
        // The initial window and each history page both reach 200 days back, about 200 daily
        // candles.
        long startTime = 0L;
        long endTime = 0L;
        if (sourceData.size() == 0) {
            startTime = daysBack(200, 0L);
            endTime = now();
        } else if (isUpdate) {
            startTime = sourceData.get(sourceData.size() - 1).getDate().getTime();
            endTime = new Date().getTime();
        } else {
            // Capped at 1000 cached candles, counting candles from loadDailyQuotes as well, since
            // both loaders use this list.
            if (sourceData.size() < 1000) {
                endTime = sourceData.get(0).getDate().getTime();
                startTime = daysBack(200, endTime);
            } else {
                return;
            }
        }
        dailyLoading.put(symbol, true);
        // The unit count 1 with "D" requests daily bars.
        BTMarket.getInstance().querySpotByResolution(symbol, startTime/1000, endTime/1000, 1, "D", new IResponse<List<SpotData>>() {
            @Override
            public void onResponse(String status, String message, List<SpotData> body) {
                if(TextUtils.equals(status, "OK") && TextUtils.equals(message, "Success")) {
                    if (dailyLoading.get(symbol)) {
                        dailyLoading.put(symbol, false);
                        if (body == null) {
                            response.onResponse(status, message, null);
                            return;
                        }
                        List<KLineEntity> newData = new ArrayList<>();
                        for (SpotData spotData : body) {
                            KLineEntity entity = new KLineEntity();
                            Date date = new Date(spotData.getTimestamp() * 1000L);
                            entity.date = date;
                            entity.open = (float) MathHelper.round(spotData.getOpen(), 8);
                            entity.close = (float) MathHelper.round(spotData.getClose(), 8);
                            entity.high = (float) MathHelper.round(spotData.getHigh(), 8);
                            entity.low = (float) MathHelper.round(spotData.getLow(), 8);
                            entity.volume = (float) MathHelper.round(spotData.getVolume(), 2);
                            entity.turnover = (float) MathHelper.round(Double.parseDouble(spotData.getRise_fall_rate()) * 100, 2);
                            newData.add(entity);
                        }
                        List<KLineEntity> sourceData = dailyKLines.get(symbol);
                        // A day fetched again overrides the cached copy when both carry the same
                        // timestamp.
                        if (isUpdate) {
                            if (newData.size() > 0 && sourceData.size() > 0) {
                                if (newData.get(0).getDate().getTime() == sourceData.get(sourceData.size() - 1).getDate().getTime()) {
                                    sourceData.remove(sourceData.size() - 1);
                                }
                            }
                            sourceData.addAll(newData);
                        } else {
                            if (sourceData.size() > 0) {
                                while (newData.size() > 0) {
                                    if (newData.get(newData.size() - 1).getDate().getTime() < sourceData.get(0).getDate().getTime()) {
                                        break;
                                    } else {
                                        newData.remove(newData.size() - 1);
                                    }
                                }
                            }
                            sourceData.addAll(0, newData);
                        }
                        DataHelper.calculate(sourceData);

                        response.onResponse(status, message, sourceData);
                    } else {
                        response.onResponse(status, message, null);
                    }
                } else {
                    response.onResponse(status, message, null);
                }
            }
        });
    }

    public void loadHourKLines(String symbol, boolean isUpdate, IResponse<List<KLineEntity>> response) {
        // Fetches one-hour candles from BTMarket into hourKLines. loadAggregatedHourKLines may
        // already have replaced that list with pairs merged from thirty-minute quotes.
        List<KLineEntity> sourceData = hourKLines.get(symbol);
        if (sourceData == null) {
            sourceData = new ArrayList<KLineEntity>();
            hourKLines.put(symbol, sourceData);
        }
        // The initial window and each history page both span 200 hours, about 200 hourly candles.
        long startTime = 0L;
        long endTime = 0L;
        if (sourceData.size() == 0) {
            startTime = hoursBack(200, 0L);
            endTime = now();
        } else if (isUpdate) {
            startTime = sourceData.get(sourceData.size() - 1).getDate().getTime();
            endTime = new Date().getTime();
        } else {
            // Paging stops at 1000 cached candles, whichever loader filled them.
            if (sourceData.size() < 1000) {
                endTime = sourceData.get(0).getDate().getTime();
                startTime = hoursBack(200, endTime);
            } else {
                return;
            }
        }
        hourLoading.put(symbol, true);
        // The unit count 1 with "H" requests hourly bars.
        BTMarket.getInstance().querySpotByResolution(symbol, startTime/1000, endTime/1000, 1, "H", new IResponse<List<SpotData>>() {
            @Override
            public void onResponse(String status, String message, List<SpotData> body) {
                if(TextUtils.equals(status, "OK") && TextUtils.equals(message, "Success")) {
                    if (hourLoading.get(symbol)) {
                        hourLoading.put(symbol, false);
                        if (body == null) {
                            response.onResponse(status, message, null);
                            return;
                        }
                        List<KLineEntity> newData = new ArrayList<>();
                        for (SpotData spotData : body) {
                            KLineEntity entity = new KLineEntity();
                            Date date = new Date(spotData.getTimestamp() * 1000L);
                            entity.date = date;
                            entity.open = (float) MathHelper.round(spotData.getOpen(), 8);
                            entity.close = (float) MathHelper.round(spotData.getClose(), 8);
                            entity.high = (float) MathHelper.round(spotData.getHigh(), 8);
                            entity.low = (float) MathHelper.round(spotData.getLow(), 8);
                            entity.volume = (float) MathHelper.round(spotData.getVolume(), 2);
                            entity.turnover = (float) MathHelper.round(Double.parseDouble(spotData.getRise_fall_rate()) * 100, 2);
                            newData.add(entity);
                        }
                        // Because the map is read again here, a list stored by
                        // loadAggregatedHourKLines while this request was pending is the one the
                        // merge goes into.
                        List<KLineEntity> sourceData = hourKLines.get(symbol);
                        if (isUpdate) {
                            if (newData.size() > 0 && sourceData.size() > 0) {
                                if (newData.get(0).getDate().getTime() == sourceData.get(sourceData.size() - 1).getDate().getTime()) {
                                    sourceData.remove(sourceData.size() - 1);
                                }
                            }
                            sourceData.addAll(newData);
                        } else {
                            if (sourceData.size() > 0) {
                                while (newData.size() > 0) {
                                    if (newData.get(newData.size() - 1).getDate().getTime() < sourceData.get(0).getDate().getTime()) {
                                        break;
                                    } else {
                                        newData.remove(newData.size() - 1);
                                    }
                                }
                            }
                            sourceData.addAll(0, newData);
                        }
                        DataHelper.calculate(sourceData);

                        response.onResponse(status, message, sourceData);
                    } else {
                        response.onResponse(status, message, null);
                    }
                } else {
                    response.onResponse(status, message, null);
                }
            }
        });
    }

    public void loadThirtyMinuteKLines(String symbol, boolean isUpdate, IResponse<List<KLineEntity>> response) {
        // Fetches thirty-minute candles from BTMarket into thirtyMinuteKLines, the list that
        // loadThirtyMinuteQuotes also fills.
        List<KLineEntity> sourceData = thirtyMinuteKLines.get(symbol);
        if (sourceData == null) {
            sourceData = new ArrayList<KLineEntity>();
            thirtyMinuteKLines.put(symbol, sourceData);
        }
        // 100 hours is 6000 minutes, which at thirty minutes a candle gives 6000 / 30 = 200
        // candles per window.
        long startTime = 0L;
        long endTime = 0L;
        if (sourceData.size() == 0) {
            startTime = hoursBack(100, 0L);
            endTime = now();
        } else if (isUpdate) {
            startTime = sourceData.get(sourceData.size() - 1).getDate().getTime();
            endTime = new Date().getTime();
        } else {
            if (sourceData.size() < 1000) {
                endTime = sourceData.get(0).getDate().getTime();
                startTime = hoursBack(100, endTime);
            } else {
                return;
            }
        }
        thirtyMinuteLoading.put(symbol, true);
        // The unit count 30 with "M" requests thirty-minute bars.
        BTMarket.getInstance().querySpotByResolution(symbol, startTime/1000, endTime/1000, 30, "M", new IResponse<List<SpotData>>() {
            @Override
            public void onResponse(String status, String message, List<SpotData> body) {
                if(TextUtils.equals(status, "OK") && TextUtils.equals(message, "Success")) {
                    if (thirtyMinuteLoading.get(symbol)) {
                        thirtyMinuteLoading.put(symbol, false);
                        if (body == null) {
                            response.onResponse(status, message, null);
                            return;
                        }
                        List<KLineEntity> newData = new ArrayList<>();
                        for (SpotData spotData : body) {
                            KLineEntity entity = new KLineEntity();
                            Date date = new Date(spotData.getTimestamp() * 1000L);
                            entity.date = date;
                            entity.open = (float) MathHelper.round(spotData.getOpen(), 8);
                            entity.close = (float) MathHelper.round(spotData.getClose(), 8);
                            entity.high = (float) MathHelper.round(spotData.getHigh(), 8);
                            entity.low = (float) MathHelper.round(spotData.getLow(), 8);
                            entity.volume = (float) MathHelper.round(spotData.getVolume(), 2);
                            entity.turnover = (float) MathHelper.round(Double.parseDouble(spotData.getRise_fall_rate()) * 100, 2);
                            newData.add(entity);
                        }
                        List<KLineEntity> sourceData = thirtyMinuteKLines.get(symbol);
                        if (isUpdate) {
                            if (newData.size() > 0 && sourceData.size() > 0) {
                                if (newData.get(0).getDate().getTime() == sourceData.get(sourceData.size() - 1).getDate().getTime()) {
                                    sourceData.remove(sourceData.size() - 1);
                                }
                            }
                            sourceData.addAll(newData);
                        } else {
                            // Same trim as the minute loader: reply candles at or after the oldest
                            // cached time are dropped from the end.
                            if (sourceData.size() > 0) {
                                while (newData.size() > 0) {
                                    if (newData.get(newData.size() - 1).getDate().getTime() < sourceData.get(0).getDate().getTime()) {
                                        break;
                                    } else {
                                        newData.remove(newData.size() - 1);
                                    }
                                }
                            }
                            sourceData.addAll(0, newData);
                        }
                        DataHelper.calculate(sourceData);

                        response.onResponse(status, message, sourceData);
                    } else {
                        response.onResponse(status, message, null);
                    }
                } else {
                    response.onResponse(status, message, null);
                }
            }
        });
    }

    public void loadFourHourKLines(String symbol, boolean isUpdate, IResponse<List<KLineEntity>> response) {
        // Same flow for four-hour candles in fourHourKLines.
        List<KLineEntity> sourceData = fourHourKLines.get(symbol);
        if (sourceData == null) {
            sourceData = new ArrayList<KLineEntity>();
            fourHourKLines.put(symbol, sourceData);
        }
        // 800 hours / 4 = 200 candles per window, both initially and for each history page.
        long startTime = 0L;
        long endTime = 0L;
        if (sourceData.size() == 0) {
            startTime = hoursBack(800, 0L);
            endTime = now();
        } else if (isUpdate) {
            startTime = sourceData.get(sourceData.size() - 1).getDate().getTime();
            endTime = new Date().getTime();
        } else {
            if (sourceData.size() < 1000) {
                endTime = sourceData.get(0).getDate().getTime();
                startTime = hoursBack(800, endTime);
            } else {
                return;
            }
        }
        fourHourLoading.put(symbol, true);
        // The unit count 4 with "H" requests four-hour bars.
        BTMarket.getInstance().querySpotByResolution(symbol, startTime/1000, endTime/1000, 4, "H", new IResponse<List<SpotData>>() {
            @Override
            public void onResponse(String status, String message, List<SpotData> body) {
                if(TextUtils.equals(status, "OK") && TextUtils.equals(message, "Success")) {
                    if (fourHourLoading.get(symbol)) {
                        fourHourLoading.put(symbol, false);
                        if (body == null) {
                            response.onResponse(status, message, null);
                            return;
                        }
                        List<KLineEntity> newData = new ArrayList<>();
                        for (SpotData spotData : body) {
                            KLineEntity entity = new KLineEntity();
                            Date date = new Date(spotData.getTimestamp() * 1000L);
                            entity.date = date;
                            entity.open = (float) MathHelper.round(spotData.getOpen(), 8);
                            entity.close = (float) MathHelper.round(spotData.getClose(), 8);
                            entity.high = (float) MathHelper.round(spotData.getHigh(), 8);
                            entity.low = (float) MathHelper.round(spotData.getLow(), 8);
                            entity.volume = (float) MathHelper.round(spotData.getVolume(), 2);
                            entity.turnover = (float) MathHelper.round(Double.parseDouble(spotData.getRise_fall_rate()) * 100, 2);
                            newData.add(entity);
                        }
                        List<KLineEntity> sourceData = fourHourKLines.get(symbol);
                        if (isUpdate) {
                            if (newData.size() > 0 && sourceData.size() > 0) {
                                if (newData.get(0).getDate().getTime() == sourceData.get(sourceData.size() - 1).getDate().getTime()) {
                                    sourceData.remove(sourceData.size() - 1);
                                }
                            }
                            sourceData.addAll(newData);
                        } else {
                            if (sourceData.size() > 0) {
                                while (newData.size() > 0) {
                                    if (newData.get(newData.size() - 1).getDate().getTime() < sourceData.get(0).getDate().getTime()) {
                                        break;
                                    } else {
                                        newData.remove(newData.size() - 1);
                                    }
                                }
                            }
                            sourceData.addAll(0, newData);
                        }
                        DataHelper.calculate(sourceData);

                        response.onResponse(status, message, sourceData);
                    } else {
                        response.onResponse(status, message, null);
                    }
                } else {
                    response.onResponse(status, message, null);
                }
            }
        });
    }

    public void loadFifteenMinuteKLines(String symbol, boolean isUpdate, IResponse<List<KLineEntity>> response) {
        // Same flow for fifteen-minute candles in fifteenMinuteKLines.
        List<KLineEntity> sourceData = fifteenMinuteKLines.get(symbol);
        if (sourceData == null) {
            sourceData = new ArrayList<KLineEntity>();
            fifteenMinuteKLines.put(symbol, sourceData);
        }
        // 50 hours is 3000 minutes, and 3000 / 15 = 200 candles per window.
        long startTime = 0L;
        long endTime = 0L;
        if (sourceData.size() == 0) {
            startTime = hoursBack(50, 0L);
            endTime = now();
        } else if (isUpdate) {
            startTime = sourceData.get(sourceData.size() - 1).getDate().getTime();
            endTime = new Date().getTime();
        } else {
            if (sourceData.size() < 1000) {
                endTime = sourceData.get(0).getDate().getTime();
                startTime = hoursBack(50, endTime);
            } else {
                return;
            }
        }
        fifteenMinuteLoading.put(symbol, true);
        // The unit count 15 with "M" requests fifteen-minute bars.
        BTMarket.getInstance().querySpotByResolution(symbol, startTime/1000, endTime/1000, 15, "M", new IResponse<List<SpotData>>() {
            @Override
            public void onResponse(String status, String message, List<SpotData> body) {
                if(TextUtils.equals(status, "OK") && TextUtils.equals(message, "Success")) {
                    if (fifteenMinuteLoading.get(symbol)) {
                        fifteenMinuteLoading.put(symbol, false);
                        if (body == null) {
                            response.onResponse(status, message, null);
                            return;
                        }
                        List<KLineEntity> newData = new ArrayList<>();
                        for (SpotData spotData : body) {
                            KLineEntity entity = new KLineEntity();
                            Date date = new Date(spotData.getTimestamp() * 1000L);
                            entity.date = date;
                            entity.open = (float) MathHelper.round(spotData.getOpen(), 8);
                            entity.close = (float) MathHelper.round(spotData.getClose(), 8);
                            entity.high = (float) MathHelper.round(spotData.getHigh(), 8);
                            entity.low = (float) MathHelper.round(spotData.getLow(), 8);
                            entity.volume = (float) MathHelper.round(spotData.getVolume(), 2);
                            entity.turnover = (float) MathHelper.round(Double.parseDouble(spotData.getRise_fall_rate()) * 100, 2);
                            newData.add(entity);
                        }
                        List<KLineEntity> sourceData = fifteenMinuteKLines.get(symbol);
                        if (isUpdate) {
                            if (newData.size() > 0 && sourceData.size() > 0) {
                                if (newData.get(0).getDate().getTime() == sourceData.get(sourceData.size() - 1).getDate().getTime()) {
                                    sourceData.remove(sourceData.size() - 1);
                                }
                            }
                            sourceData.addAll(newData);
                        } else {
                            if (sourceData.size() > 0) {
                                while (newData.size() > 0) {
                                    if (newData.get(newData.size() - 1).getDate().getTime() < sourceData.get(0).getDate().getTime()) {
                                        break;
                                    } else {
                                        newData.remove(newData.size() - 1);
                                    }
                                }
                            }
                            sourceData.addAll(0, newData);
                        }
                        DataHelper.calculate(sourceData);

                        response.onResponse(status, message, sourceData);
                    } else {
                        response.onResponse(status, message, null);
                    }
                } else {
                    response.onResponse(status, message, null);
                }
            }
        });
    }

    public void loadFiveMinuteKLines(String symbol, boolean isUpdate, IResponse<List<KLineEntity>> response) {
        // Fetches five-minute candles from BTMarket into fiveMinuteKLines, the list that
        // loadFiveMinuteQuotes also fills.
        List<KLineEntity> sourceData = fiveMinuteKLines.get(symbol);
        if (sourceData == null) {
            sourceData = new ArrayList<KLineEntity>();
            fiveMinuteKLines.put(symbol, sourceData);
        }
        // 1000 minutes / 5 = 200 candles per window.
        long startTime = 0L;
        long endTime = 0L;
        if (sourceData.size() == 0) {
            startTime = minutesBack(1000, 0L);
            endTime = now();
        } else if (isUpdate) {
            startTime = sourceData.get(sourceData.size() - 1).getDate().getTime();
            endTime = new Date().getTime();
        } else {
            if (sourceData.size() < 1000) {
                endTime = sourceData.get(0).getDate().getTime();
                startTime = minutesBack(1000, endTime);
            } else {
                return;
            }
        }
        fiveMinuteLoading.put(symbol, true);
        // The unit count 5 with "M" requests five-minute bars.
        BTMarket.getInstance().querySpotByResolution(symbol, startTime/1000, endTime/1000, 5, "M", new IResponse<List<SpotData>>() {
            @Override
            public void onResponse(String status, String message, List<SpotData> body) {
                if(TextUtils.equals(status, "OK") && TextUtils.equals(message, "Success")) {
                    if (fiveMinuteLoading.get(symbol)) {
                        fiveMinuteLoading.put(symbol, false);
                        if (body == null) {
                            response.onResponse(status, message, null);
                            return;
                        }
                        List<KLineEntity> newData = new ArrayList<>();
                        for (SpotData spotData : body) {
                            KLineEntity entity = new KLineEntity();
                            Date date = new Date(spotData.getTimestamp() * 1000L);
                            entity.date = date;
                            entity.open = (float) MathHelper.round(spotData.getOpen(), 8);
                            entity.close = (float) MathHelper.round(spotData.getClose(), 8);
                            entity.high = (float) MathHelper.round(spotData.getHigh(), 8);
                            entity.low = (float) MathHelper.round(spotData.getLow(), 8);
                            entity.volume = (float) MathHelper.round(spotData.getVolume(), 2);
                            entity.turnover = (float) MathHelper.round(Double.parseDouble(spotData.getRise_fall_rate()) * 100, 2);
                            newData.add(entity);
                        }
                        List<KLineEntity> sourceData = fiveMinuteKLines.get(symbol);
                        if (isUpdate) {
                            if (newData.size() > 0 && sourceData.size() > 0) {
                                if (newData.get(0).getDate().getTime() == sourceData.get(sourceData.size() - 1).getDate().getTime()) {
                                    sourceData.remove(sourceData.size() - 1);
                                }
                            }
                            sourceData.addAll(newData);
                        } else {
                            if (sourceData.size() > 0) {
                                while (newData.size() > 0) {
                                    if (newData.get(newData.size() - 1).getDate().getTime() < sourceData.get(0).getDate().getTime()) {
                                        break;
                                    } else {
                                        newData.remove(newData.size() - 1);
                                    }
                                }
                            }
                            sourceData.addAll(0, newData);
                        }
                        DataHelper.calculate(sourceData);

                        response.onResponse(status, message, sourceData);
                    } else {
                        response.onResponse(status, message, null);
                    }
                } else {
                    response.onResponse(status, message, null);
                }
            }
        });
    }

    public void loadSixHourKLines(String symbol, boolean isUpdate, IResponse<List<KLineEntity>> response) {
        // Same flow for six-hour candles in sixHourKLines.
        List<KLineEntity> sourceData = sixHourKLines.get(symbol);
        if (sourceData == null) {
            sourceData = new ArrayList<KLineEntity>();
            sixHourKLines.put(symbol, sourceData);
        }
        // 1200 hours / 6 = 200 candles per window.
        long startTime = 0L;
        long endTime = 0L;
        if (sourceData.size() == 0) {
            startTime = hoursBack(1200, 0L);
            endTime = now();
        } else if (isUpdate) {
            startTime = sourceData.get(sourceData.size() - 1).getDate().getTime();
            endTime = new Date().getTime();
        } else {
            if (sourceData.size() < 1000) {
                endTime = sourceData.get(0).getDate().getTime();
                startTime = hoursBack(1200, endTime);
            } else {
                return;
            }
        }
        sixHourLoading.put(symbol, true);
        // The unit count 6 with "H" requests six-hour bars.
        BTMarket.getInstance().querySpotByResolution(symbol, startTime/1000, endTime/1000, 6, "H", new IResponse<List<SpotData>>() {
            @Override
            public void onResponse(String status, String message, List<SpotData> body) {
                if(TextUtils.equals(status, "OK") && TextUtils.equals(message, "Success")) {
                    if (sixHourLoading.get(symbol)) {
                        sixHourLoading.put(symbol, false);
                        if (body == null) {
                            response.onResponse(status, message, null);
                            return;
                        }
                        List<KLineEntity> newData = new ArrayList<>();
                        for (SpotData spotData : body) {
                            KLineEntity entity = new KLineEntity();
                            Date date = new Date(spotData.getTimestamp() * 1000L);
                            entity.date = date;
                            entity.open = (float) MathHelper.round(spotData.getOpen(), 8);
                            entity.close = (float) MathHelper.round(spotData.getClose(), 8);
                            entity.high = (float) MathHelper.round(spotData.getHigh(), 8);
                            entity.low = (float) MathHelper.round(spotData.getLow(), 8);
                            entity.volume = (float) MathHelper.round(spotData.getVolume(), 2);
                            entity.turnover = (float) MathHelper.round(Double.parseDouble(spotData.getRise_fall_rate()) * 100, 2);
                            newData.add(entity);
                        }
                        List<KLineEntity> sourceData = sixHourKLines.get(symbol);
                        if (isUpdate) {
                            if (newData.size() > 0 && sourceData.size() > 0) {
                                if (newData.get(0).getDate().getTime() == sourceData.get(sourceData.size() - 1).getDate().getTime()) {
                                    sourceData.remove(sourceData.size() - 1);
                                }
                            }
                            sourceData.addAll(newData);
                        } else {
                            if (sourceData.size() > 0) {
                                while (newData.size() > 0) {
                                    if (newData.get(newData.size() - 1).getDate().getTime() < sourceData.get(0).getDate().getTime()) {
                                        break;
                                    } else {
                                        newData.remove(newData.size() - 1);
                                    }
                                }
                            }
                            sourceData.addAll(0, newData);
                        }
                        DataHelper.calculate(sourceData);

                        response.onResponse(status, message, sourceData);
                    } else {
                        response.onResponse(status, message, null);
                    }
                } else {
                    response.onResponse(status, message, null);
                }
            }
        });
    }

    public void loadTwelveHourKLines(String symbol, boolean isUpdate, IResponse<List<KLineEntity>> response) {
        // Same flow for twelve-hour candles in twelveHourKLines.
        List<KLineEntity> sourceData = twelveHourKLines.get(symbol);
        if (sourceData == null) {
            sourceData = new ArrayList<KLineEntity>();
            twelveHourKLines.put(symbol, sourceData);
        }
        // The window is given in days: 100 days is 2400 hours, and 2400 / 12 = 200 candles.
        long startTime = 0L;
        long endTime = 0L;
        if (sourceData.size() == 0) {
            startTime = daysBack(100, 0L);
            endTime = now();
        } else if (isUpdate) {
            startTime = sourceData.get(sourceData.size() - 1).getDate().getTime();
            endTime = new Date().getTime();
        } else {
            if (sourceData.size() < 1000) {
                endTime = sourceData.get(0).getDate().getTime();
                startTime = daysBack(100, endTime);
            } else {
                return;
            }
        }
        twelveHourLoading.put(symbol, true);
        // The unit count 12 with "H" requests twelve-hour bars.
        BTMarket.getInstance().querySpotByResolution(symbol, startTime/1000, endTime/1000, 12, "H", new IResponse<List<SpotData>>() {
            @Override
            public void onResponse(String status, String message, List<SpotData> body) {
                if(TextUtils.equals(status, "OK") && TextUtils.equals(message, "Success")) {
                    if (twelveHourLoading.get(symbol)) {
                        twelveHourLoading.put(symbol, false);
                        if (body == null) {
                            response.onResponse(status, message, null);
                            return;
                        }
                        List<KLineEntity> newData = new ArrayList<>();
                        for (SpotData spotData : body) {
                            KLineEntity entity = new KLineEntity();
                            Date date = new Date(spotData.getTimestamp() * 1000L);
                            entity.date = date;
                            entity.open = (float) MathHelper.round(spotData.getOpen(), 8);
                            entity.close = (float) MathHelper.round(spotData.getClose(), 8);
                            entity.high = (float) MathHelper.round(spotData.getHigh(), 8);
                            entity.low = (float) MathHelper.round(spotData.getLow(), 8);
                            entity.volume = (float) MathHelper.round(spotData.getVolume(), 2);
                            entity.turnover = (float) MathHelper.round(Double.parseDouble(spotData.getRise_fall_rate()) * 100, 2);
                            newData.add(entity);
                        }
                        List<KLineEntity> sourceData = twelveHourKLines.get(symbol);
                        if (isUpdate) {
                            if (newData.size() > 0 && sourceData.size() > 0) {
                                if (newData.get(0).getDate().getTime() == sourceData.get(sourceData.size() - 1).getDate().getTime()) {
                                    sourceData.remove(sourceData.size() - 1);
                                }
                            }
                            sourceData.addAll(newData);
                        } else {
                            if (sourceData.size() > 0) {
                                while (newData.size() > 0) {
                                    if (newData.get(newData.size() - 1).getDate().getTime() < sourceData.get(0).getDate().getTime()) {
                                        break;
                                    } else {
                                        newData.remove(newData.size() - 1);
                                    }
                                }
                            }
                            sourceData.addAll(0, newData);
                        }
                        DataHelper.calculate(sourceData);

                        response.onResponse(status, message, sourceData);
                    } else {
                        response.onResponse(status, message, null);
                    }
                } else {
                    response.onResponse(status, message, null);
                }
            }
        });
    }

    public void loadSevenDayKLines(String symbol, boolean isUpdate, IResponse<List<KLineEntity>> response) {
        // Fetches seven-day candles from BTMarket into sevenDayKLines.
        // loadAggregatedSevenDayKLines can later replace this list with one built from daily
        // quotes.
        List<KLineEntity> sourceData = sevenDayKLines.get(symbol);
        if (sourceData == null) {
            sourceData = new ArrayList<KLineEntity>();
            sevenDayKLines.put(symbol, sourceData);
        }
        // 1400 days / 7 = 200 candles per window.
        long startTime = 0L;
        long endTime = 0L;
        if (sourceData.size() == 0) {
            startTime = daysBack(1400, 0L);
            endTime = now();
        } else if (isUpdate) {
            startTime = sourceData.get(sourceData.size() - 1).getDate().getTime();
            endTime = new Date().getTime();
        } else {
            if (sourceData.size() < 1000) {
                endTime = sourceData.get(0).getDate().getTime();
                startTime = daysBack(1400, endTime);
            } else {
                return;
            }
        }
        sevenDayLoading.put(symbol, true);
        // The unit count 7 with "D" requests seven-day bars.
        BTMarket.getInstance().querySpotByResolution(symbol, startTime/1000, endTime/1000, 7, "D", new IResponse<List<SpotData>>() {
            @Override
            public void onResponse(String status, String message, List<SpotData> body) {
                if(TextUtils.equals(status, "OK") && TextUtils.equals(message, "Success")) {
                    if (sevenDayLoading.get(symbol)) {
                        sevenDayLoading.put(symbol, false);
                        if (body == null) {
                            response.onResponse(status, message, null);
                            return;
                        }
                        List<KLineEntity> newData = new ArrayList<>();
                        for (SpotData spotData : body) {
                            KLineEntity entity = new KLineEntity();
                            Date date = new Date(spotData.getTimestamp() * 1000L);
                            entity.date = date;
                            entity.open = (float) MathHelper.round(spotData.getOpen(), 8);
                            entity.close = (float) MathHelper.round(spotData.getClose(), 8);
                            entity.high = (float) MathHelper.round(spotData.getHigh(), 8);
                            entity.low = (float) MathHelper.round(spotData.getLow(), 8);
                            entity.volume = (float) MathHelper.round(spotData.getVolume(), 2);
                            entity.turnover = (float) MathHelper.round(Double.parseDouble(spotData.getRise_fall_rate()) * 100, 2);
                            newData.add(entity);
                        }
                        // Read again, so a list swapped in by the aggregated weekly loader is the
                        // one merged into.
                        List<KLineEntity> sourceData = sevenDayKLines.get(symbol);
                        if (isUpdate) {
                            if (newData.size() > 0 && sourceData.size() > 0) {
                                if (newData.get(0).getDate().getTime() == sourceData.get(sourceData.size() - 1).getDate().getTime()) {
                                    sourceData.remove(sourceData.size() - 1);
                                }
                            }
                            sourceData.addAll(newData);
                        } else {
                            if (sourceData.size() > 0) {
                                while (newData.size() > 0) {
                                    if (newData.get(newData.size() - 1).getDate().getTime() < sourceData.get(0).getDate().getTime()) {
                                        break;
                                    } else {
                                        newData.remove(newData.size() - 1);
                                    }
                                }
                            }
                            sourceData.addAll(0, newData);
                        }
                        DataHelper.calculate(sourceData);

                        response.onResponse(status, message, sourceData);
                    } else {
                        response.onResponse(status, message, null);
                    }
                } else {
                    response.onResponse(status, message, null);
                }
            }
        });
    }

    // 报价获取-----------------------------------------------------------------------------------

    public void loadMinuteQuotes(String symbol, boolean isUpdate, IResponse<List<KLineEntity>> response) {
        // Loads minute quotes from BTQuotes into the same minuteKLines list and minuteLoading flag
        // that loadMinuteKLines uses. Because the flag is shared, a response from one loader can
        // reach the caller with a null body while the other loader's request is still pending. The
        // initial window and each history page both span 1000 minutes. There is no 1000-candle
        // cap, so a history request is sent on every call.
        List<KLineEntity> sourceData = minuteKLines.get(symbol);
        if (sourceData == null) {
            sourceData = new ArrayList<KLineEntity>();
            minuteKLines.put(symbol, sourceData);
        }
        long startTime = 0L;
        long endTime = 0L;
        if (sourceData.size() == 0) {
            startTime = minutesBack(1000, 0L);
            endTime = now();
        } else if (isUpdate) {
            startTime = sourceData.get(sourceData.size() - 1).getDate().getTime();
            endTime = new Date().getTime();
        } else {
            endTime = sourceData.get(0).getDate().getTime();
            startTime = minutesBack(1000, endTime);
        }
        minuteLoading.put(symbol, true);
        // queryQuotes receives only the symbol and the range in seconds; unlike the BTMarket
        // calls, no unit or resolution is passed.
        BTQuotes.getInstance().queryQuotes(symbol, startTime/1000, endTime/1000, new IResponse<List<QuoteData>>() {
            @Override
            public void onResponse(String status, String message, List<QuoteData> body) {
                if(TextUtils.equals(status, "OK") && TextUtils.equals(message, "Success")) {
                    // When the flag is already false, the caller gets a null body, as with the
                    // K-line loaders.
                    if (minuteLoading.get(symbol)) {
                        minuteLoading.put(symbol, false);
                        // Records are converted exactly as in the K-line loaders, so both sources
                        // produce comparable candles in the shared list.
                        List<KLineEntity> newData = new ArrayList<>();
                        for (QuoteData quoteData : body) {
                            KLineEntity entity = new KLineEntity();
                            Date date = new Date(quoteData.getTimestamp() * 1000L);
                            entity.date = date;
                            entity.open = (float) MathHelper.round(quoteData.getOpen(), 8);
                            entity.close = (float) MathHelper.round(quoteData.getClose(), 8);
                            entity.high = (float) MathHelper.round(quoteData.getHigh(), 8);
                            entity.low = (float) MathHelper.round(quoteData.getLow(), 8);
                            entity.volume = (float) MathHelper.round(quoteData.getVolume(), 2);
                            entity.turnover = (float) MathHelper.round(Double.parseDouble(quoteData.getRise_fall_rate()) * 100, 2);
                            newData.add(entity);
                        }
                        List<KLineEntity> sourceData = minuteKLines.get(symbol);
                        // The update merge matches loadMinuteKLines: an equal first timestamp
                        // replaces the newest cached candle.
                        if (isUpdate) {
                            if (newData.size() > 0 && sourceData.size() > 0) {
                                if (newData.get(0).getDate().getTime() == sourceData.get(sourceData.size() - 1).getDate().getTime()) {
                                    sourceData.remove(sourceData.size() - 1);
                                }
                            }
                            sourceData.addAll(newData);
                        } else {
                            // This history merge trims at most one candle: the page's newest
                            // entry, and only when its time equals the oldest cached time. With a
                            // cached start of 10:00 and a page ending at 10:00, that entry is
                            // dropped; a page ending at 09:59 is inserted whole.
                            if (newData.size() > 0 && sourceData.size() > 0) {
                                if (newData.get(newData.size() - 1).getDate().getTime() == sourceData.get(0).getDate().getTime()) {
                                    newData.remove(newData.size() - 1);
                                }
                            }
                            sourceData.addAll(0, newData);
                        }
                        DataHelper.calculate(sourceData);

                        // Returns the whole shared minute list, which may also hold candles from
                        // loadMinuteKLines.
                        response.onResponse(status, message, sourceData);
                    } else {
                        response.onResponse(status, message, null);
                    }
                } else {
                    response.onResponse(status, message, null);
                }
            }
        });
    }

    public void loadFiveMinuteQuotes(String symbol, boolean isUpdate, IResponse<List<KLineEntity>> response) {
        // Follows loadMinuteQuotes, but asks for five-minute quotes (unit 5, resolution "M") for
        // the five-minute cache and flag. Both windows span 1000 minutes, and history paging has
        // no cap.
        List<KLineEntity> sourceData = fiveMinuteKLines.get(symbol);
        if (sourceData == null) {
            sourceData = new ArrayList<KLineEntity>();
            fiveMinuteKLines.put(symbol, sourceData);
        }
        // Both windows span 1000 minutes, about 200 five-minute candles each.
        long startTime = 0L;
        long endTime = 0L;
        if (sourceData.size() == 0) {
            startTime = minutesBack(1000, 0L);
            endTime = now();
        } else if (isUpdate) {
            startTime = sourceData.get(sourceData.size() - 1).getDate().getTime();
            endTime = new Date().getTime();
        } else {
            endTime = sourceData.get(0).getDate().getTime();
            startTime = minutesBack(1000, endTime);
        }
        fiveMinuteLoading.put(symbol, true);
        // queryQuotesWithUnit takes the same unit count and resolution letter as the BTMarket call
        // in loadFiveMinuteKLines.
        BTQuotes.getInstance().queryQuotesWithUnit(symbol, startTime/1000, endTime/1000, 5, "M", new IResponse<List<QuoteData>>() {
            @Override
            public void onResponse(String status, String message, List<QuoteData> body) {
                if(TextUtils.equals(status, "OK") && TextUtils.equals(message, "Success")) {
                    if (fiveMinuteLoading.get(symbol)) {
                        fiveMinuteLoading.put(symbol, false);
                        List<KLineEntity> newData = new ArrayList<>();
                        for (QuoteData quoteData : body) {
                            KLineEntity entity = new KLineEntity();
                            Date date = new Date(quoteData.getTimestamp() * 1000L);
                            entity.date = date;
                            entity.open = (float) MathHelper.round(quoteData.getOpen(), 8);
                            entity.close = (float) MathHelper.round(quoteData.getClose(), 8);
                            entity.high = (float) MathHelper.round(quoteData.getHigh(), 8);
                            entity.low = (float) MathHelper.round(quoteData.getLow(), 8);
                            entity.volume = (float) MathHelper.round(quoteData.getVolume(), 2);
                            entity.turnover = (float) MathHelper.round(Double.parseDouble(quoteData.getRise_fall_rate()) * 100, 2);
                            newData.add(entity);
                        }
                        List<KLineEntity> sourceData = fiveMinuteKLines.get(symbol);
                        if (isUpdate) {
                            if (newData.size() > 0 && sourceData.size() > 0) {
                                if (newData.get(0).getDate().getTime() == sourceData.get(sourceData.size() - 1).getDate().getTime()) {
                                    sourceData.remove(sourceData.size() - 1);
                                }
                            }
                            sourceData.addAll(newData);
                        } else {
                            // Drops only a page-final candle whose time equals the oldest cached
                            // one, then inserts the page at the front.
                            if (newData.size() > 0 && sourceData.size() > 0) {
                                if (newData.get(newData.size() - 1).getDate().getTime() == sourceData.get(0).getDate().getTime()) {
                                    newData.remove(newData.size() - 1);
                                }
                            }
                            sourceData.addAll(0, newData);
                        }
                        DataHelper.calculate(sourceData);

                        response.onResponse(status, message, sourceData);
                    } else {
                        response.onResponse(status, message, null);
                    }
                } else {
                    response.onResponse(status, message, null);
                }
            }
        });
    }

    public void loadDailyQuotes(String symbol, boolean isUpdate, IResponse<List<KLineEntity>> response) {
        // Fetches daily quotes from BTQuotes into dailyKLines and shares both that list and
        // dailyLoading with loadDailyKLines. It also feeds loadAggregatedSevenDayKLines, whose
        // input is the list this method returns.
        List<KLineEntity> sourceData = dailyKLines.get(symbol);
        if (sourceData == null) {
            sourceData = new ArrayList<KLineEntity>();
            dailyKLines.put(symbol, sourceData);
        }
        // The initial window and each history page both span 200 days. Unlike loadDailyKLines
        // there is no 1000-candle check, so every history call sends a request.
        long startTime = 0L;
        long endTime = 0L;
        if (sourceData.size() == 0) {
            startTime = daysBack(200, 0L);
            endTime = now();
        } else if (isUpdate) {
            startTime = sourceData.get(sourceData.size() - 1).getDate().getTime();
            endTime = new Date().getTime();
        } else {
            endTime = sourceData.get(0).getDate().getTime();
            startTime = daysBack(200, endTime);
        }
        dailyLoading.put(symbol, true);
        // queryQuotesDaily takes only the symbol and the range in seconds.
        BTQuotes.getInstance().queryQuotesDaily(symbol, startTime/1000, endTime/1000, new IResponse<List<QuoteData>>() {
            @Override
            public void onResponse(String status, String message, List<QuoteData> body) {
                if(TextUtils.equals(status, "OK") && TextUtils.equals(message, "Success")) {
                    // Since the flag is shared with loadDailyKLines, whichever accepted reply for
                    // this symbol arrives first is the one merged.
                    if (dailyLoading.get(symbol)) {
                        dailyLoading.put(symbol, false);
                        List<KLineEntity> newData = new ArrayList<>();
                        for (QuoteData quoteData : body) {
                            KLineEntity entity = new KLineEntity();
                            Date date = new Date(quoteData.getTimestamp() * 1000L);
                            entity.date = date;
                            entity.open = (float) MathHelper.round(quoteData.getOpen(), 8);
                            entity.close = (float) MathHelper.round(quoteData.getClose(), 8);
                            entity.high = (float) MathHelper.round(quoteData.getHigh(), 8);
                            entity.low = (float) MathHelper.round(quoteData.getLow(), 8);
                            entity.volume = (float) MathHelper.round(quoteData.getVolume(), 2);
                            entity.turnover = (float) MathHelper.round(Double.parseDouble(quoteData.getRise_fall_rate()) * 100, 2);
                            newData.add(entity);
                        }
                        List<KLineEntity> sourceData = dailyKLines.get(symbol);
                        if (isUpdate) {
                            if (newData.size() > 0 && sourceData.size() > 0) {
                                if (newData.get(0).getDate().getTime() == sourceData.get(sourceData.size() - 1).getDate().getTime()) {
                                    sourceData.remove(sourceData.size() - 1);
                                }
                            }
                            sourceData.addAll(newData);
                        } else {
                            // Only an exact match between the page's newest time and the oldest
                            // cached day is removed before the page is inserted at the front.
                            if (newData.size() > 0 && sourceData.size() > 0) {
                                if (newData.get(newData.size() - 1).getDate().getTime() == sourceData.get(0).getDate().getTime()) {
                                    newData.remove(newData.size() - 1);
                                }
                            }
                            sourceData.addAll(0, newData);
                        }
                        DataHelper.calculate(sourceData);

                        // The caller, including the weekly aggregator, receives the entire cached
                        // daily list.
                        response.onResponse(status, message, sourceData);
                    } else {
                        response.onResponse(status, message, null);
                    }
                } else {
                    response.onResponse(status, message, null);
                }
            }
        });
    }

    public void loadAggregatedSevenDayKLines(String symbol, boolean isUpdate, IResponse<List<KLineEntity>> response) {
        // Builds weekly candles by loading daily quotes and merging each run of 7 cached daily
        // candles. The daily callback's body is the whole daily list or null, so every call
        // re-aggregates all cached days, not only the new ones.
        loadDailyQuotes(symbol, isUpdate, new IResponse<List<KLineEntity>>() {
            @Override
            public void onResponse(String status, String message, List<KLineEntity> body) {
                // Makes sure the symbol has an entry, although this list is discarded at once in
                // favour of the aggregate below.
                List<KLineEntity> sourceData = sevenDayKLines.get(symbol);
                if (sourceData == null) {
                    sourceData = new ArrayList<KLineEntity>();
                    sevenDayKLines.put(symbol, sourceData);
                }
                // Groups start at the oldest cached day, not at a calendar week boundary: 200
                // cached days give 28 weekly candles of 7 days and a last one of 4. After a
                // history page adds days at the front, the group boundaries shift.
                sourceData = aggregateKLines(7, body);
                // A null body yields a null aggregate, so the previous weekly list stays cached
                // while null still goes to DataHelper.calculate and to the caller.
                if (sourceData != null) sevenDayKLines.put(symbol, sourceData);
                DataHelper.calculate(sourceData);
                // Status and message pass through from the daily load, so a rejected reply reaches
                // the caller with its own status.
                response.onResponse(status, message, sourceData);
            }
        });
    }

    public void loadAggregatedHourKLines(String symbol, boolean isUpdate, IResponse<List<KLineEntity>> response) {
        // Builds hourly candles by loading thirty-minute quotes, merging each pair of cached
        // entries into one and storing the result as the symbol's hourKLines list.
        loadThirtyMinuteQuotes(symbol, isUpdate, new IResponse<List<KLineEntity>>() {
            @Override
            public void onResponse(String status, String message, List<KLineEntity> body) {
                // Guarantees an hourKLines entry, though the next statement discards this list in
                // favour of the aggregate.
                List<KLineEntity> sourceData = hourKLines.get(symbol);
                if (sourceData == null) {
                    sourceData = new ArrayList<KLineEntity>();
                    hourKLines.put(symbol, sourceData);
                }
                // Pairs start at the oldest cached entry: 200 entries give 100 merged candles, and
                // 201 give 100 pairs plus a final one-entry candle.
                sourceData = aggregateKLines(2, body);
                // Stored only when non-null, so a failed thirty-minute load leaves the previous
                // hourly list cached.
                if (sourceData != null) hourKLines.put(symbol, sourceData);
                DataHelper.calculate(sourceData);
                response.onResponse(status, message, sourceData);
            }
        });
    }

    public void loadThirtyMinuteQuotes(String symbol, boolean isUpdate, IResponse<List<KLineEntity>> response) {
        // Fetches quotes from BTQuotes through queryQuotesHour into thirtyMinuteKLines, sharing
        // the list and thirtyMinuteLoading with loadThirtyMinuteKLines.
        List<KLineEntity> sourceData = thirtyMinuteKLines.get(symbol);
        if (sourceData == null) {
            sourceData = new ArrayList<KLineEntity>();
            thirtyMinuteKLines.put(symbol, sourceData);
        }
        // The initial window and each history page both span 100 hours, and history calls have no
        // cap.
        long startTime = 0L;
        long endTime = 0L;
        if (sourceData.size() == 0) {
            startTime = hoursBack(100, 0L);
            endTime = now();
        } else if (isUpdate) {
            startTime = sourceData.get(sourceData.size() - 1).getDate().getTime();
            endTime = new Date().getTime();
        } else {
            endTime = sourceData.get(0).getDate().getTime();
            startTime = hoursBack(100, endTime);
        }
        thirtyMinuteLoading.put(symbol, true);
        // queryQuotesHour takes only the symbol and the range in seconds.
        BTQuotes.getInstance().queryQuotesHour(symbol, startTime/1000, endTime/1000, new IResponse<List<QuoteData>>() {
            @Override
            public void onResponse(String status, String message, List<QuoteData> body) {
                if(TextUtils.equals(status, "OK") && TextUtils.equals(message, "Success")) {
                    if (thirtyMinuteLoading.get(symbol)) {
                        thirtyMinuteLoading.put(symbol, false);
                        List<KLineEntity> newData = new ArrayList<>();
                        for (QuoteData quoteData : body) {
                            KLineEntity entity = new KLineEntity();
                            Date date = new Date(quoteData.getTimestamp() * 1000L);
                            entity.date = date;
                            entity.open = (float) MathHelper.round(quoteData.getOpen(), 8);
                            entity.close = (float) MathHelper.round(quoteData.getClose(), 8);
                            entity.high = (float) MathHelper.round(quoteData.getHigh(), 8);
                            entity.low = (float) MathHelper.round(quoteData.getLow(), 8);
                            entity.volume = (float) MathHelper.round(quoteData.getVolume(), 2);
                            entity.turnover = (float) MathHelper.round(Double.parseDouble(quoteData.getRise_fall_rate()) * 100, 2);
                            newData.add(entity);
                        }
                        List<KLineEntity> sourceData = thirtyMinuteKLines.get(symbol);
                        if (isUpdate) {
                            if (newData.size() > 0 && sourceData.size() > 0) {
                                if (newData.get(0).getDate().getTime() == sourceData.get(sourceData.size() - 1).getDate().getTime()) {
                                    sourceData.remove(sourceData.size() - 1);
                                }
                            }
                            sourceData.addAll(newData);
                        } else {
                            // Only an exact match between the page's newest time and the oldest
                            // cached time is trimmed.
                            if (newData.size() > 0 && sourceData.size() > 0) {
                                if (newData.get(newData.size() - 1).getDate().getTime() == sourceData.get(0).getDate().getTime()) {
                                    newData.remove(newData.size() - 1);
                                }
                            }
                            sourceData.addAll(0, newData);
                        }
                        DataHelper.calculate(sourceData);

                        // This full list is what loadAggregatedHourKLines pairs up.
                        response.onResponse(status, message, sourceData);
                    } else {
                        response.onResponse(status, message, null);
                    }
                } else {
                    response.onResponse(status, message, null);
                }
            }
        });
    }

    // 工具方法-----------------------------------------------------------------------------------

    // Merges every `period` consecutive candles of the source into one candle
    private List<KLineEntity> aggregateKLines(int period, List<KLineEntity> source) {
        // Returns null rather than an empty list for a null source or a period below 2, and both
        // aggregated loaders check for null before storing. An empty source gives an empty list.
        if (source == null || period < 2) return null;
        List<KLineEntity> result = new ArrayList<>();
        int index = 0;
        // Walks the source in steps of period; each step turns source[index] up to source[index +
        // period - 1] into one output candle.
        while (index < source.size()) {
            KLineEntity entity = new KLineEntity();
            // The merged candle takes its time and its open from the first candle of the group.
            entity.date = source.get(index).getDate();
            entity.open = source.get(index).getOpen();
            // For positive prices, the first candle in the group replaces these starting values:
            // Float.MIN_VALUE is the smallest positive float and Float.MAX_VALUE the largest.
            float high = Float.MIN_VALUE;
            float low = Float.MAX_VALUE;
            float close = 0.0f;
            float volume = 0.0f;
            // The bound is clamped to the source size, so a trailing group shorter than period is
            // still emitted: 10 candles with period 7 give groups 0 to 6 and 7 to 9.
            for (int i = index; i < Math.min(index + period, source.size()); i++) {
                high = Math.max(high, source.get(i).getHigh());
                low = Math.min(low, source.get(i).getLow());
                volume += source.get(i).getVolume();
                // Close comes from the group's last candle, the one just below the clamped bound.
                if (i == Math.min(index + period, source.size()) - 1) {
                    close = source.get(i).getClose();
                }
            }
            entity.close = close;
            entity.high = high;
            entity.low = low;
            entity.volume = volume;
            // turnover is recomputed as the group's percentage change: open 100 and close 105 give
            // (105 - 100) / 100 * 100 = 5.0. The source candles' own turnover values are not used.
            entity.turnover = (float) MathHelper.round(MathHelper.div(entity.close - entity.open, entity.open) * 100, 2);
            result.add(entity);

            // Advancing by period keeps the groups disjoint, so each source candle is counted
            // once.
            index += period;

        }
        return result;
    }

    /**
     * Current time in milliseconds, the end of every initial window.
     */
    private static long now() {
        return new Date().getTime();
    }

    /**
     * Returns start minus the given minutes, in milliseconds. A start of 0 stands for now, which
     * is how initial windows are anchored; any other value is a cached candle time. Minute steps
     * have a fixed length, so minutesBack(200, t) is t - 12,000,000.
     */
    private static long minutesBack(int minutes, long start) {
        Date date;
        if (start == 0) {
            date = new Date();
        } else {
            date = new Date(start);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MINUTE, -minutes);
        date = calendar.getTime();
        return date.getTime();
    }

    /**
     * Same pattern in hours. Calendar.HOUR adds the same fixed span as HOUR_OF_DAY, so
     * hoursBack(100, t) is t - 360,000,000.
     */
    private static long hoursBack(int hours, long start) {
        Date date;
        if (start == 0) {
            date = new Date();
        } else {
            date = new Date(start);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.HOUR, -hours);
        date = calendar.getTime();
        return date.getTime();
    }

    /**
     * Same pattern in days. DAY_OF_YEAR steps roll back into earlier years as needed and keep the
     * local time of day, so across a daylight-saving change the result can differ by an hour from
     * days * 86,400,000.
     */
    private static long daysBack(int days, long start) {
        Date date;
        if (start == 0) {
            date = new Date();
        } else {
            date = new Date(start);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_YEAR, -days);
        date = calendar.getTime();
        return date.getTime();
    }
}
