package shz.core.queue.p;

import java.util.Comparator;

/**
 * 线程安全，队首为最小元素
 */
public class ConcurrentMinPQueue<E> extends ConcurrentRBBSTPQueue<E> {
    protected ConcurrentMinPQueue(Comparator<? super E> comparator) {
        super(comparator, false);
    }

    public static <E> ConcurrentMinPQueue<E> of(Comparator<? super E> comparator) {
        return new ConcurrentMinPQueue<>(comparator);
    }
}
