package shz.core.queue.p;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 基于红黑树的优先队列，比较相等的元素均保留，先入者为大
 */
public class RBBSTPQueue<E> {
    private final TreeMap<E, Deque<E>> tree;
    private final boolean earlierFirst;
    private int size;

    protected RBBSTPQueue(Comparator<? super E> comparator, boolean earlierFirst) {
        tree = new TreeMap<>(comparator);
        this.earlierFirst = earlierFirst;
    }

    public int size() {
        return size;
    }

    public void offer(E e) {
        Deque<E> es = tree.computeIfAbsent(e, k -> new ArrayDeque<>());
        if (earlierFirst) es.offer(e);
        else es.push(e);
        size++;
    }

    /**
     * 出队队首，空时返回null
     */
    public E poll() {
        Map.Entry<E, Deque<E>> first = tree.firstEntry();
        if (first == null) return null;
        E e = first.getValue().poll();
        if (first.getValue().isEmpty()) tree.pollFirstEntry();
        size--;
        return e;
    }

    public E peek() {
        Map.Entry<E, Deque<E>> first = tree.firstEntry();
        return first == null ? null : first.getValue().peek();
    }

    /**
     * 按出队顺序的全部元素，不出队
     */
    public List<E> toList() {
        return toList(size);
    }

    /**
     * 按出队顺序的前n个元素，不出队
     */
    public List<E> toList(int n) {
        List<E> result = new ArrayList<>(Math.max(Math.min(n, size), 0));
        for (Deque<E> es : tree.values())
            for (E e : es) {
                if (result.size() >= n) return result;
                result.add(e);
            }
        return result;
    }

    public List<E> reverse() {
        return reverse(size);
    }

    /**
     * 前n个元素的逆序
     */
    public List<E> reverse(int n) {
        List<E> result = toList(n);
        Collections.reverse(result);
        return result;
    }
}
