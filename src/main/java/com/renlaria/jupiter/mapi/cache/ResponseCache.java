/*
 * Holds cached responses under a key: put writes or replaces an Entry, which carries the body, the
 * validators and two epoch-millisecond deadlines, softTtl for when a refresh is due and ttl for
 * expiry.
 */
package com.renlaria.jupiter.mapi.cache;

import java.util.Collections;
import java.util.Map;

/**
 * 响应缓存
 */
public interface ResponseCache {

    /**
     * 写入或替换一条缓存
     */
    void put(String key, Entry entry);

    /**
     * 一条缓存: 响应体及其缓存元数据
     */
    class Entry {
        /** 响应体 */
        public byte[] data;

        /** ETag */
        public String etag;

        /** 服务器返回时间 */
        public long serverDate;

        /** 资源最后修改时间 */
        public long lastModified;

        /** 缓存过期时间点 */
        public long ttl;

        /** 需要刷新的时间点 */
        public long softTtl;

        /** 响应头 */
        public Map<String, String> responseHeaders = Collections.emptyMap();

        /**
         * Counts as expired once ttl is before now, so a ttl of 0 always counts as expired.
         */
        public boolean isExpired() {
            return this.ttl < System.currentTimeMillis();
        }

        public boolean refreshNeeded() {
            return this.softTtl < System.currentTimeMillis();
        }
    }
}
