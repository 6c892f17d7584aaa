/*
 * Stores a circular FIFO queue in a plain Object array, guarded by read and write locks inherited
 * from ConcurrentArrayQueue. This class supplies the storage and the get, setNull and resize
 * hooks, while the superclass keeps head, tail, size and capacity and provides the beforeOffer,
 * afterOffer and afterPoll steps run under the write lock.
 */
package shz.core.queue.a;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConcurrentLArrayQueue<E> extends ConcurrentArrayQueue<E> {

    protected E[] es;

    protected ConcurrentLArrayQueue(int capacity) {
        super(capacity);
        es = (E[]) new Object[capacity];
    }

    public static <E> ConcurrentLArrayQueue<E> of(int capacity) {
        return new ConcurrentLArrayQueue<>(capacity);
    }

    public static <E> ConcurrentLArrayQueue<E> of() {
        return of(8);
    }

    @Override
    protected final E get(int i) {
        return es[i];
    }

    @Override
    protected final void resize(int capacity) {
        // capacity changes first, which is why the wrap below uses the old array length instead.
        this.capacity = capacity;
        E[] temp = (E[]) new Object[capacity];
        // Elements are copied in queue order from head; with old length 4, head 2 and size 4, old
        // slots 2, 3, 0, 1 become new slots 0 to 3.
        for (int i = 0; i < size; i++) temp[i] = es[(i + head) % es.length];
        head = 0;
        tail = size;
        es = temp;
    }

    @Override
    protected final void setNull(int i) {
        es[i] = null;
    }

    /**
     * 向队尾添加一个元素
     */
    public final void offer(E e) {
        writeLock.lock();
        try {
            beforeOffer();
            es[tail] = e;
            afterOffer();
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * 取出队首的元素
     */
    public final E poll() {
        writeLock.lock();
        try {
            E e = es[head];
            afterPoll();
            return e;
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * 获取队首的元素，不取出
     */
    public final E head() {
        readLock.lock();
        try {
            return es[head];
        } finally {
            readLock.unlock();
        }
    }

    /**
     * 获取队尾的元素，不取出
     */
    public final E tail() {
        readLock.lock();
        try {
            // tail is the next free slot, so the newest element sits just before it, wrapping to
            // the last slot when tail is 0.
            return es[tail == 0 ? capacity - 1 : tail - 1];
        } finally {
            readLock.unlock();
        }
    }

    public final List<E> toList() {
        readLock.lock();
        try {
            if (size == 0) return Collections.emptyList();
            List<E> result = new ArrayList<>(size);
            for (int current = head; current != tail; current = (current + 1) % capacity) {
                result.add(es[current]);
            }
            return result;
        } finally {
            readLock.unlock();
        }
    }
}
