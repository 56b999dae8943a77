/*
 * Reads response headers for two purposes: the charset to decode a body with, and the cache entry
 * for a NetworkResponse. parseCacheHeaders gathers Date, Cache-Control, Expires, Last-Modified and
 * ETag. It then derives the two deadlines from Cache-Control when that header is present, and
 * otherwise from the span between Expires and Date, counted from the local clock. Header lookups
 * fall back to a case-insensitive scan, and dates that fail to parse count as 0.
 */
package com.renlaria.jupiter.mapi.util;

import com.renlaria.jupiter.mapi.cache.ResponseCache;
import com.renlaria.jupiter.mapi.entity.NetworkResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * 响应头解析: 字符集与缓存头
 */
public class HttpHeaderUtil {

    private static final String DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss zzz";

    /**
     * 从Content-Type中取charset, 没有时返回defaultCharset
     */
    public static String parseCharset(Map<String, String> headers, String defaultCharset) {
        String contentType = getHeader(headers, "Content-Type");
        if (contentType != null) {
            // Index 0 is the media type, so parameters start at 1; for example, "text/html;
            // charset=UTF-8" yields "UTF-8".
            String[] params = contentType.split(";");
            for (int i = 1; i < params.length; i++) {
                String[] pair = params[i].trim().split("=");
                // A parameter that does not split into exactly two parts around '=' is skipped.
                if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
                    return pair[1].trim();
                }
            }
        }
        return defaultCharset;
    }

    /**
     * 默认字符集 ISO-8859-1 (HTTP 规定)
     */
    public static String parseCharset(Map<String, String> headers) {
        return parseCharset(headers, "ISO-8859-1");
    }

    /**
     * 由响应头生成缓存条目; 服务器要求no-cache/no-store时返回null.
     */
    public static ResponseCache.Entry parseCacheHeaders(NetworkResponse response) {
        // Deadlines count from the local clock, not from the server's Date.
        long now = System.currentTimeMillis();
        Map<String, String> headers = response.headers;

        long serverDate = 0;
        long lastModified = 0;
        long serverExpires = 0;
        long softExpire = 0;
        long finalExpire = 0;
        long maxAge = 0;
        long staleWhileRevalidate = 0;
        boolean hasCacheControl = false;
        boolean mustRevalidate = false;

        String headerValue = getHeader(headers, "Date");
        if (headerValue != null) {
            serverDate = parseDateAsEpoch(headerValue);
        }

        headerValue = getHeader(headers, "Cache-Control");
        if (headerValue != null) {
            hasCacheControl = true;
            String[] tokens = headerValue.split(",");
            for (String token : tokens) {
                token = token.trim();
                // Tokens are compared exactly after trimming; either directive makes the response
                // uncacheable, and no entry is built.
                if (token.equals("no-cache") || token.equals("no-store")) {
                    return null;
                } else if (token.startsWith("max-age=")) {
                    try {
                        // 8 is the length of "max-age="; a value that fails to parse leaves maxAge
                        // at 0.
                        maxAge = Long.parseLong(token.substring(8));
                    } catch (Exception ignored) {
                    }
                } else if (token.startsWith("stale-while-revalidate=")) {
                    try {
                        // 23 is the length of "stale-while-revalidate=".
                        staleWhileRevalidate = Long.parseLong(token.substring(23));
                    } catch (Exception ignored) {
                    }
                } else if (token.equals("must-revalidate") || token.equals("proxy-revalidate")) {
                    mustRevalidate = true;
                }
            }
        }

        headerValue = getHeader(headers, "Expires");
        if (headerValue != null) {
            serverExpires = parseDateAsEpoch(headerValue);
        }

        headerValue = getHeader(headers, "Last-Modified");
        if (headerValue != null) {
            lastModified = parseDateAsEpoch(headerValue);
        }

        String serverEtag = getHeader(headers, "ETag");

        // Cache-Control takes precedence over an Expires header.
        if (hasCacheControl) {
            // Worked case: "max-age=60, stale-while-revalidate=30" gives softTtl now+60000 and ttl
            // now+90000, and adding must-revalidate makes both now+60000. Cache-Control without
            // max-age gives now for both, so a refresh is due at once.
            softExpire = now + maxAge * 1000;
            finalExpire = mustRevalidate ? softExpire : softExpire + staleWhileRevalidate * 1000;
        } else if (serverDate > 0 && serverExpires >= serverDate) {
            // Only the span between the two server dates is used, so skew between the server clock
            // and the local clock cancels out; for example, Date 10:00:00 with Expires 10:05:00
            // gives now+300000 for both deadlines.
            softExpire = now + (serverExpires - serverDate);
            finalExpire = softExpire;
        }

        // When neither branch is taken, both deadlines stay 0, so the entry is already expired and
        // due for refresh.
        ResponseCache.Entry entry = new ResponseCache.Entry();
        entry.data = response.data;
        entry.etag = serverEtag;
        entry.softTtl = softExpire;
        entry.ttl = finalExpire;
        entry.serverDate = serverDate;
        entry.lastModified = lastModified;
        entry.responseHeaders = headers;
        return entry;
    }

    private static String getHeader(Map<String, String> headers, String name) {
        if (headers == null) {
            return null;
        }
        // Tries an exact match first, then a case-insensitive scan for maps that are not already
        // case-insensitive.
        String value = headers.get(name);
        if (value != null) {
            return value;
        }
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (name.equalsIgnoreCase(header.getKey())) {
                return header.getValue();
            }
        }
        return null;
    }

    private static long parseDateAsEpoch(String dateStr) {
        try {
            // A new formatter is made per call, because SimpleDateFormat keeps mutable state and
            // must not be shared across threads.
            SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            return format.parse(dateStr).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
