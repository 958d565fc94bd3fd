package com.mellenia.oem.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Stand-in of the exchange's server for tests and runs: small JSON, number, time and hash helpers
 * shared by the server's classes. Money goes out as plain decimal strings, as the app's parsers
 * read it with optString.
 */
final class J {
    private J() {}

    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], v(kv[i + 1]));
        return o;
    }

    static JsonArray a(Iterable<?> items) {
        JsonArray a = new JsonArray();
        for (Object x : items) a.add(v(x));
        return a;
    }

    static JsonElement v(Object x) {
        if (x == null) return JsonNull.INSTANCE;
        if (x instanceof JsonElement) return (JsonElement) x;
        if (x instanceof BigDecimal) return new JsonPrimitive(str((BigDecimal) x));
        if (x instanceof Number) return new JsonPrimitive((Number) x);
        if (x instanceof Boolean) return new JsonPrimitive((Boolean) x);
        if (x instanceof Iterable) return a((Iterable<?>) x);
        return new JsonPrimitive(x.toString());
    }

    static String str(BigDecimal d) {
        if (d == null) return "0";
        if (d.signum() == 0) return "0";
        return d.setScale(Math.min(Math.max(d.scale(), 0), 12), RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    static JsonObject parse(String body) {
        try {
            JsonElement e = JsonParser.parseString(body == null || body.isBlank() ? "{}" : body);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long l(JsonObject o, String k) {
        try { return new BigDecimal(s(o, k).trim()).longValue(); } catch (RuntimeException e) { return 0; }
    }

    static int i(JsonObject o, String k) { return (int) l(o, k); }

    static BigDecimal d(String s) {
        try { return new BigDecimal(s.trim()); } catch (RuntimeException e) { return BigDecimal.ZERO; }
    }

    static BigDecimal d(JsonObject o, String k) { return d(s(o, k)); }

    static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** Server time as the app parses it: UTC, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'". */
    static String time(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    static String now() { return time(System.currentTimeMillis()); }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static BigDecimal div(BigDecimal a, BigDecimal b) {
        return b.signum() == 0 ? BigDecimal.ZERO : a.divide(b, 12, RoundingMode.HALF_UP);
    }

    static BigDecimal round(BigDecimal x, BigDecimal unit) {
        if (unit == null || unit.signum() <= 0) return x;
        return x.divide(unit, 0, RoundingMode.HALF_UP).multiply(unit);
    }
}
