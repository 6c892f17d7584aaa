package shz.core.queue.a;

/**
 * 可扩容的int环形队列
 */
public final class IArrayQueue {
    private int[] es;
    private int head;
    private int tail;
    private int size;

    private IArrayQueue(int capacity) {
        es = new int[capacity];
    }

    public static IArrayQueue of(int capacity) {
        return new IArrayQueue(capacity);
    }

    public void offer(int e) {
        if (size == es.length) {
            int[] temp = new int[(es.length << 1) + 1];
            for (int i = 0; i < size; i++) temp[i] = es[(i + head) % es.length];
            es = temp;
            head = 0;
            tail = size;
        }
        es[tail] = e;
        tail = (tail + 1) % es.length;
        size++;
    }

    public int poll() {
        int e = es[head];
        head = (head + 1) % es.length;
        size--;
        return e;
    }

    public int head() {
        return es[head];
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }
}
