/*
 * Mutable settings for one cache operation: the operation, the expiry length and its unit, the
 * rebuild timeout, the lifetime of null keys, the TTL refresh interval, and the key or keys.
 * Defaults are milliseconds, a 2000 ms timeout and 120 s for null keys.
 */
package shz.core.cache;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Cache Param
 */
public class CacheParam {
    // core
    /** 缓存操作 */
    protected CacheOperate operate;
    /** 过期时长 */
    protected long time;
    /** 过期时间单位 @default MILLISECONDS */
    protected TimeUnit unit = TimeUnit.MILLISECONDS;
    /** 重建缓存超时时间 @default 2000 */
    protected long timeoutMillis = 2000;
    /** 空key过期时间 @default 120 */
    protected int nullKeySeconds = 120;
    /** 主动更新ttl频率 ms */
    protected long ttlRefreshMillis;

    // in key
    /** 键 */
    protected String key;
    /** 键 */
    protected String[] keys;

    // ---------------- get ----------------

    public CacheOperate getOperate() { return operate; }
    /**
     * Counted in getUnit(). It stays 0 unless set.
     */
    public long getTime() { return time; }
    public TimeUnit getUnit() { return unit; }
    public long getTimeoutMillis() { return timeoutMillis; }
    /**
     * Measured in seconds, unlike the millisecond timeout and refresh settings.
     */
    public int getNullKeySeconds() { return nullKeySeconds; }
    /**
     * It stays 0 unless set.
     */
    public long getTtlRefreshMillis() { return ttlRefreshMillis; }

    public String getKey() { return key; }
    /**
     * The same array that was set is returned, so changes to it show through.
     */
    public String[] getKeys() { return keys; }

    // ---------------- set ----------------

    public void setOperate(CacheOperate operate) { this.operate = operate; }
    public void setTime(long time) { this.time = time; }
    public void setUnit(TimeUnit unit) { this.unit = unit; }
    public void setTimeoutMillis(long timeoutMillis) { this.timeoutMillis = timeoutMillis; }
    public void setNullKeySeconds(int nullKeySeconds) { this.nullKeySeconds = nullKeySeconds; }
    public void setTtlRefreshMillis(long ttlRefreshMillis) { this.ttlRefreshMillis = ttlRefreshMillis; }

    public void setKey(String key) { this.key = key; }
    /**
     * Stores the varargs array itself, which may be null if null is passed explicitly.
     */
    public void setKeys(String... keys) { this.keys = keys; }

    @Override
    public String toString() {
        // Prints the keys' contents through Arrays.toString rather than the array reference.
        return "CacheParam{" +
                "operate=" + operate +
                ", time=" + time +
                ", unit=" + unit +
                ", timeoutMillis=" + timeoutMillis +
                ", nullKeySeconds=" + nullKeySeconds +
                ", ttlRefreshMillis=" + ttlRefreshMillis +
                ", key='" + key + '\'' +
                ", keys=" + Arrays.toString(keys) +
                '}';
    }
}
