package shz.core.queue.a;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ConcurrentLArrayQueueTest {
    @Test
    void ringGrowsWrapsAndKeepsFifoOrder() {
        // A starting size of 2 makes five offers grow the ring.
        ConcurrentLArrayQueue<Integer> queue = ConcurrentLArrayQueue.of(2);
        for (int i = 1; i <= 5; i++) queue.offer(i);
        assertEquals(List.of(1, 2, 3, 4, 5), queue.toList());
        assertEquals(List.of(1, 5), List.of(queue.head(), queue.tail()));
        assertEquals(1, queue.poll());
        assertEquals(2, queue.poll());
        // Two polls moved the head, so these offers run past the array end and wrap. toList must
        // still read in FIFO order.
        for (int i = 6; i <= 9; i++) queue.offer(i);
        assertEquals(List.of(3, 4, 5, 6, 7, 8, 9), queue.toList(), "after the ring wrapped");
        // Size is 5 - 2 + 4 = 7.
        assertEquals(List.of(3, 9, 7), List.of(queue.head(), queue.tail(), queue.size()));
        List<Integer> polled = new ArrayList<>();
        while (!queue.isEmpty()) polled.add(queue.poll());
        assertEquals(List.of(3, 4, 5, 6, 7, 8, 9), polled);
        // Polling an empty queue returns null instead of throwing.
        assertNull(queue.poll());
        assertEquals(0, queue.size());
        assertTrue(queue.toList().isEmpty());
    }

    @Test
    void offersFromSeveralThreadsAllArrive() throws InterruptedException {
        ConcurrentLArrayQueue<Integer> queue = ConcurrentLArrayQueue.of();
        List<Thread> threads = new ArrayList<>();
        for (int t = 0; t < 4; t++) {
            // Each thread offers its own range, so a lost or doubled offer changes the set size.
            int base = t * 1000;
            threads.add(new Thread(() -> {
                for (int i = 0; i < 1000; i++) queue.offer(base + i);
            }));
        }
        threads.forEach(Thread::start);
        for (Thread thread : threads) thread.join();
        assertEquals(4000, queue.size());
        Set<Integer> seen = new HashSet<>(queue.toList());
        assertEquals(4000, seen.size());
    }

    @Test
    void toListWhileAnotherThreadOffersAndPolls() throws InterruptedException {
        ConcurrentLArrayQueue<Integer> queue = ConcurrentLArrayQueue.of(2);
        // Polling every third offer keeps the ring wrapping and growing while it is being read.
        Thread writer = new Thread(() -> {
            for (int i = 0; i < 300_000; i++) {
                queue.offer(i);
                if (i % 3 == 0) queue.poll();
            }
        });
        writer.start();
        while (writer.isAlive()) {
            List<Integer> list = queue.toList();
            // A snapshot must be a run of consecutive values. A torn read would show a gap or a
            // repeat.
            for (int i = 1; i < list.size(); i++) assertEquals(list.get(i - 1) + 1, list.get(i));
        }
        writer.join();
    }
}
