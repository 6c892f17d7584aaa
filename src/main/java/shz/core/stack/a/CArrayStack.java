package shz.core.stack.a;

import java.util.Arrays;

/**
 * 可扩容的char栈
 */
public final class CArrayStack {
    private char[] es;
    private int size;

    private CArrayStack(int capacity) {
        es = new char[capacity];
    }

    public static CArrayStack of() {
        return new CArrayStack(16);
    }

    public void push(char c) {
        if (size == es.length) es = Arrays.copyOf(es, size << 1);
        es[size++] = c;
    }

    public char pop() {
        return es[--size];
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }
}
