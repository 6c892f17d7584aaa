/*
 * Holds values in a singly linked FIFO queue of LSNode nodes. offer links a new node after tail,
 * poll detaches head and clears tail once the queue is empty, and toList walks the next links from
 * head. head, tail and size are inherited from LinkedQueue, and offer and poll keep all three in
 * step.
 */
package shz.core.queue.l;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import shz.core.node.LSNode;

public class LLinkedQueue<E> extends LinkedQueue<LSNode<E>, E> {
    protected LLinkedQueue() {}

    public static <E> LLinkedQueue<E> of() {
        return new LLinkedQueue<>();
    }

    @Override
    protected final E get(LSNode<E> node) {
        return node.val;
    }

    public final void offer(E e) {
        LSNode<E> last = tail;
        tail = LSNode.of(e);
        if (head == null) {
            head = tail;
        } else {
            last.next(tail);
        }
        size++;
    }

    /**
     * Precondition: the queue is non-empty, because head() dereferences head with no check.
     */
    public final E poll() {
        E val = head();
        // 当前头节点出队。下一个元素的入队目标，依然为 tail
        head = head.next();
        // Without this reset, tail would keep pointing at the detached node and the next offer
        // would link onto it instead of starting a new head.
        if (head == null) {
            tail = null;
        }
        size--;
        return val;
    }

    public final E head() {
        return head.val;
    }

    public final E tail() {
        return tail.val;
    }

    public final List<E> toList() {
        if (size == 0) return Collections.emptyList();
        List<E> result = new ArrayList<>(size);
        LSNode<E> current = head;
        while (current != null) {
            result.add(current.val);
            current = current.next();
        }
        return result;
    }
}
