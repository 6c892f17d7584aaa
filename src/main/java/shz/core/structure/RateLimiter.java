/*
 * Decides per call whether a request exceeds a per-second quota, using a token bucket held in
 * atomics. Each call takes a tag from nextTag that packs the current millisecond above a 22-bit
 * per-millisecond sequence. It compares that time with the time stored in lastTag, and refills
 * tokens only when its compareAndSet on lastTag wins, so only one of several racing callers adds
 * tokens. It then tries to take one token.
 */
package shz.core.structure;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 请求限速
 */
public final class RateLimiter {
    private int permits;
    private static final long period = 1000L;

    private final AtomicLong lastTag = new AtomicLong();
    private final AtomicInteger tokens = new AtomicInteger();

    private long lastTimestamp;
    private long sequence;
    long sequenceBits = 22;

    public void setPermits(int permits) {
        if (permits < 0) throw new IllegalArgumentException();
        this.permits = permits;
    }

    /**
     * Synchronized so that lastTimestamp and sequence move together; the 22-bit sequence allows
     * 4,194,304 tags per millisecond, and on wrap-around it spins until the clock advances.
     */
    private synchronized long nextTag() {
        long timestamp = System.currentTimeMillis();
        if (timestamp == lastTimestamp) {
            sequence++;
            sequence = sequence & ~(-1L << sequenceBits);
            if (sequence == 0) {
                // 当前序号已用完，自旋等待下一个时间戳
                do {
                    timestamp = System.currentTimeMillis();
                } while (timestamp <= lastTimestamp);
            }
        } else {
            // 时间戳变更，序号清空。使用 0L 值起步
            sequence = 0L;
        }
        lastTimestamp = timestamp;
        return timestamp << sequenceBits | sequence;
    }

    public boolean isLimit() {
        long currentId = nextTag();
        long lastId = lastTag.get();

        long currentTime = currentId >> sequenceBits;
        long lastTime = lastId >> sequenceBits;

        // 时间差。跨秒时需要分配一次 permits 个 token
        long delta = currentTime - lastTime;
        if (delta > period) {
            long currentTag = ((currentTime + period) << sequenceBits) | (currentId & ~(-1L << sequenceBits));
            // tag 调速：1s 内有限放量
            if (lastTag.compareAndSet(lastId, currentTag)) {
                tokens.set(permits);
            }
        } else {
            // With permits 10 and delta 250 ms, pd is 2500, so 2 tokens are added and the tag
            // moves forward 2 * 1000 / 10 = 200 ms, leaving 50 ms counted toward the next refill.
            long pd = permits * delta;
            if (pd >= period) {
                int add = (int) (pd / period);
                // 按已过去的时长补充 token，tag 前移对应的时长
                long currentTag = (lastTime + (add * period) / permits) << sequenceBits
                        | (currentId & ~(-1L << sequenceBits));
                if (lastTag.compareAndSet(lastId, currentTag)) {
                    // token 数量不超过 permits
                    tokens.accumulateAndGet(add, (t, a) -> Math.min(permits, t + a));
                }
            }
        }

        // 限流：消耗一个可用 token
        int ts;
        // The CAS loop retries if another thread took a token in between; it returns false (not
        // limited) after taking one and true once none remain.
        while ((ts = tokens.get()) > 0) {
            if (tokens.compareAndSet(ts, ts - 1)) {
                return false;
            }
        }
        return true;
    }
}
