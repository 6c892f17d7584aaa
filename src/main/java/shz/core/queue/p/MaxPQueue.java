package shz.core.queue.p;

import java.util.Comparator;

/**
 * 队首为最大元素
 */
public class MaxPQueue<E> extends RBBSTPQueue<E> {
    protected MaxPQueue(Comparator<? super E> comparator) {
        super(comparator.reversed(), true);
    }

    public static <E> MaxPQueue<E> of(Comparator<? super E> comparator) {
        return new MaxPQueue<>(comparator);
    }
}
