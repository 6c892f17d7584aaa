package shz.core.queue.p;

import java.util.Comparator;

/**
 * 队首为最小元素
 */
public class MinPQueue<E> extends RBBSTPQueue<E> {
    protected MinPQueue(Comparator<? super E> comparator) {
        super(comparator, false);
    }

    public static <E> MinPQueue<E> of(Comparator<? super E> comparator) {
        return new MinPQueue<>(comparator);
    }
}
