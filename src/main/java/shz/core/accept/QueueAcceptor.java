/*
 * Buffers offered items in a thread-safe queue and hands them to the execute hooks, either one
 * item per call or in batches gathered into a reused buffer. The acceptable method reports whether
 * anything is pending, and execute drains the queue. The offer methods cap the queue at queueSize
 * and call an overStrategy when it would overflow; by default that makes room by dropping the
 * oldest entries. finishCallback flushes whatever is left in the batch buffer.
 */
package shz.core.accept;

import java.util.Collection;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import shz.core.NullHelp;
import shz.core.queue.l.LLinkedQueue;

/**
 * 队列对象接收器
 *
 * @param <T> 数据类型
 */
public abstract class QueueAcceptor<T> extends Acceptor<T> {
    protected final Queue<T> queue = new ConcurrentLinkedQueue<>();
    /** 循环使用 */
    protected final LLinkedQueue<T> bufQueue = LLinkedQueue.of();

    protected QueueAcceptor(String threadName) { super(threadName); }
    protected QueueAcceptor() { }

    @Override
    protected boolean acceptable() { return !queue.isEmpty(); }
    @Override
    protected void execute() {
        int batchSize = batchSize();
        if (batchSize > 1) {
            // Allows up to twice the batch size in the buffer. The cap at MAX_VALUE stops the
            // shift from overflowing. Example: batchSize 10 with 4 items already buffered gives 20
            // - 4 = 16 polls at most.
            var permits = (batchSize >= (Integer.MAX_VALUE >> 1) ? Integer.MAX_VALUE
                    : batchSize << 1) - bufQueue.size();
            while (!queue.isEmpty() && permits-- > 0)
                bufQueue.offer(queue.poll());
            // A batch runs only once at least batchSize items are buffered. Smaller remainders
            // wait for a later call or for finishCallback.
            if (bufQueue.size() >= batchSize) {
                execute(bufQueue.toList());
                bufQueue.clear();
            }
        } else execute(queue.poll());
    }

    protected int batchSize() { return 1; }
    protected void execute(T data) { }
    protected void execute(List<T> dataset) { dataset.forEach(this::execute); }

    @Override
    protected boolean offer(T data) {
        if (data == null) return false;
        // Only one queued item is dropped per offer, so the size stays at the limit instead of
        // growing past it.
        if (queue.size() >= queueSize()) return overStrategy(data);
        queue.offer(data);
        return true;
    }
    protected int queueSize() { return 128 << 20; }
    /** 队列数据超过 {@link #queueSize()} 后的处理策略 */
    protected boolean overStrategy(T data) {
        // drop the oldest one
        queue.poll();
        queue.offer(data);
        return true;
    }

    @Override
    protected boolean offer(Collection<T> dataset) {
        if (NullHelp.isEmpty(dataset)) return false;
        // The free space is compared with the whole collection size, null elements included.
        if (queueSize() - queue.size() < dataset.size()) return overStrategy(dataset);
        for (T data : dataset) if (data != null) queue.add(data);
        return true;
    }
    /**
     * Evicts the oldest entries until there is room for every element or the queue is empty, then
     * adds the non-null ones. A collection larger than queueSize can therefore push the queue past
     * the cap.
     */
    protected boolean overStrategy(Collection<T> dataset) {
        var dataSize = dataset.size();
        var queueSize = queueSize();
        while (queueSize - queue.size() < dataSize && !queue.isEmpty()) queue.poll();
        for (T data : dataset) if (data != null) queue.add(data);
        return true;
    }

    @Override
    protected void finishCallback() {
        if (bufQueue.isEmpty()) return;
        execute(bufQueue.toList());
        bufQueue.clear();
    }
}
