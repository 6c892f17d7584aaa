package shz.core.queue.p;

import java.util.Comparator;
import java.util.List;

/**
 * 线程安全的{@link RBBSTPQueue}
 */
public class ConcurrentRBBSTPQueue<E> extends RBBSTPQueue<E> {
    protected ConcurrentRBBSTPQueue(Comparator<? super E> comparator, boolean earlierFirst) {
        super(comparator, earlierFirst);
    }

    @Override
    public synchronized int size() {
        return super.size();
    }

    @Override
    public synchronized void offer(E e) {
        super.offer(e);
    }

    @Override
    public synchronized E poll() {
        return super.poll();
    }

    @Override
    public synchronized E peek() {
        return super.peek();
    }

    @Override
    public synchronized List<E> toList() {
        return super.toList();
    }

    @Override
    public synchronized List<E> toList(int n) {
        return super.toList(n);
    }

    @Override
    public synchronized List<E> reverse() {
        return super.reverse();
    }

    @Override
    public synchronized List<E> reverse(int n) {
        return super.reverse(n);
    }
}
