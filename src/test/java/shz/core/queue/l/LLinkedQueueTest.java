package shz.core.queue.l;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class LLinkedQueueTest {
    @Test
    void offerPollAndClear() {
        LLinkedQueue<String> queue = LLinkedQueue.of();
        assertTrue(queue.isEmpty() && queue.toList().isEmpty());
        queue.offer("a");
        queue.offer("b");
        queue.offer("c");
        assertEquals(List.of("a", "c", 3), List.of(queue.head(), queue.tail(), queue.size()));
        assertEquals("a", queue.poll());
        assertEquals(List.of("b", "c"), queue.toList());
        assertEquals("b", queue.poll());
        assertEquals("c", queue.poll());
        assertTrue(queue.isEmpty());
        // After draining, a single offer must be both head and tail.
        queue.offer("d");
        assertEquals(List.of("d", "d"), List.of(queue.head(), queue.tail()));
        queue.clear();
        assertTrue(queue.isEmpty() && queue.toList().isEmpty());
        // clear must leave the queue usable for new offers.
        queue.offer("e");
        assertEquals(List.of("e"), queue.toList());
    }
}
