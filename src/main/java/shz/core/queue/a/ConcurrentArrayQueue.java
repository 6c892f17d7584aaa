package shz.core.queue.a;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 环形数组队列基类，head == tail 仅在队列为空时成立
 */
public abstract class ConcurrentArrayQueue<E> {
    protected int capacity;
    protected int size;
    protected int head;
    protected int tail;
    protected final Lock readLock;
    protected final Lock writeLock;

    protected ConcurrentArrayQueue(int capacity) {
        this.capacity = capacity;
        ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
        readLock = lock.readLock();
        writeLock = lock.writeLock();
    }

    protected abstract E get(int i);

    protected abstract void resize(int capacity);

    protected abstract void setNull(int i);

    /**
     * 入队将占满数组时扩容一倍
     */
    protected void beforeOffer() {
        if (size + 1 >= capacity) resize(capacity << 1);
    }

    protected void afterOffer() {
        tail = (tail + 1) % capacity;
        size++;
    }

    protected void afterPoll() {
        if (size == 0) return;
        setNull(head);
        head = (head + 1) % capacity;
        size--;
    }

    public int size() {
        readLock.lock();
        try {
            return size;
        } finally {
            readLock.unlock();
        }
    }

    public boolean isEmpty() {
        return size() == 0;
    }
}
