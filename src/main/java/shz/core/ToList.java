package shz.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import shz.core.queue.p.ConcurrentMinPQueue;
import shz.core.queue.p.MinPQueue;
import shz.core.queue.p.RBBSTPQueue;

/**
 * List构建与收集
 */
public final class ToList<E> {
    private final List<E> list;

    private ToList(int initialCapacity) {
        list = initialCapacity <= 0 ? new ArrayList<>() : new ArrayList<>(initialCapacity);
    }

    public static <E> ToList<E> get(int initialCapacity) {
        return new ToList<>(initialCapacity);
    }

    @SuppressWarnings("unchecked")
    public <T> T build() {
        return (T) list;
    }

    /**
     * 收集到指定初始容量的列表，无元素时返回空列表
     */
    public static <T> List<T> explicitCollect(Stream<T> stream, int initialCapacity) {
        List<T> list = stream.collect(Collectors.toCollection(() -> ToList.<T>get(initialCapacity).build()));
        return list.isEmpty() ? Collections.emptyList() : list;
    }

    public static <T> List<T> collectArray(Stream<T> stream) {
        return explicitCollect(stream, 0);
    }

    /**
     * 按比较器取最大的n个元素，由大到小
     */
    public static <T> List<T> topN(Consumer<Consumer<T>> runnable, int n, Predicate<T> filter,
                                   BiFunction<T, T, Integer> comparator, boolean concurrent) {
        RBBSTPQueue<T> queue = concurrent ? ConcurrentMinPQueue.of(comparator::apply) : MinPQueue.of(comparator::apply);
        runnable.accept(t -> {
            if (t == null || (filter != null && !filter.test(t))) return;
            synchronized (queue) {
                while (queue.size() > n) queue.poll();
                if (queue.size() == n) {
                    if (comparator.apply(t, queue.peek()) > 0) {
                        queue.poll();
                        queue.offer(t);
                    }
                } else queue.offer(t);
            }
        });
        return queue.reverse();
    }
}
