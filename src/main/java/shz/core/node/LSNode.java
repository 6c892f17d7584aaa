package shz.core.node;

/**
 * 单向链表节点
 */
public final class LSNode<E> {
    public E val;
    private LSNode<E> next;

    private LSNode(E val) {
        this.val = val;
    }

    public static <E> LSNode<E> of(E val) {
        return new LSNode<>(val);
    }

    public LSNode<E> next() {
        return next;
    }

    public void next(LSNode<E> next) {
        this.next = next;
    }
}
