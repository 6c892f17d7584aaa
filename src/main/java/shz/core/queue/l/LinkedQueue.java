package shz.core.queue.l;

/**
 * 链表队列基类
 */
public abstract class LinkedQueue<N, E> {
    protected N head;
    protected N tail;
    protected int size;

    protected abstract E get(N node);

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public void clear() {
        head = tail = null;
        size = 0;
    }
}
