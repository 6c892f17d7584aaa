package shz.core.queue.p;

import java.util.Comparator;

/**
 * 线程安全，队首为最大元素
 */
public class ConcurrentMaxPQueue<E> extends ConcurrentRBBSTPQueue<E> {
    protected ConcurrentMaxPQueue(Comparator<? super E> comparator) {
        super(comparator.reversed(), true);
    }

    public static <E> ConcurrentMaxPQueue<E> of(Comparator<? super E> comparator) {
        return new ConcurrentMaxPQueue<>(comparator);
    }
}
