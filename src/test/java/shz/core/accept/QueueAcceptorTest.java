package shz.core.accept;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Recorder records every item and batch it receives; the single-item path can be held open so the
 * queue fills up behind it.
 */
class QueueAcceptorTest {
    static class Recorder extends QueueAcceptor<Integer> {
        final int batch;
        final int capacity;
        final List<Object> got = Collections.synchronizedList(new ArrayList<>());
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        volatile String thread;

        Recorder(int batch, int capacity) {
            this.batch = batch;
            this.capacity = capacity;
        }

        @Override
        protected int batchSize() {
            return batch;
        }

        @Override
        protected int queueSize() {
            return capacity;
        }

        @Override
        protected void execute(Integer data) {
            // Records the worker thread's name and signals `started`, then waits up to 5 seconds
            // for `release`, so a test can keep the worker busy.
            thread = Thread.currentThread().getName();
            got.add(data);
            started.countDown();
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        @Override
        protected void execute(List<Integer> dataset) {
            got.add(dataset);
        }
    }

    @Test
    void itemsOneByOne() {
        Recorder recorder = new Recorder(1, 100);
        // Opened at once, so single items are not each held for 5 seconds.
        recorder.release.countDown();
        assertTrue(recorder.accept(1));
        assertTrue(recorder.accept(List.of(2, 3)));
        // A null item is refused with false.
        assertFalse(recorder.accept((Integer) null));
        recorder.stop();
        assertEquals(List.of(1, 2, 3), recorder.got);
        // The worker thread is expected to carry the subclass's simple name.
        assertEquals("Recorder", recorder.thread);
        assertFalse(recorder.accept(4), "no accepting after stop");
    }

    @Test
    void batchesAndTheRestToFinishCallback() {
        Recorder recorder = new Recorder(3, 100);
        recorder.accept(List.of(1, 2, 3, 4, 5, 6, 7));
        recorder.stop();
        List<Integer> all = new ArrayList<>();
        // With batch size 3, items arrive through `execute(List)` as 1-2-3, 4-5-6 and then 7.
        for (Object batch : recorder.got) all.addAll((List<Integer>) assertInstanceOf(List.class, batch));
        assertEquals(List.of(1, 2, 3, 4, 5, 6, 7), all);
        assertEquals(List.of(7), recorder.got.get(recorder.got.size() - 1), "the rest is handed on by finishCallback");
    }

    @Test
    void fullQueueDropsTheOldest() throws InterruptedException {
        Recorder recorder = new Recorder(1, 2);
        recorder.accept(1);
        // Wait until item 1 is being executed, so the following items pile up in the queue.
        assertTrue(recorder.started.await(5, TimeUnit.SECONDS));
        for (int i = 2; i <= 5; i++) recorder.accept(i);
        recorder.accept(List.of(6, 7, 8));
        recorder.accept(List.of(9));
        recorder.release.countDown();
        recorder.stop();
        // Capacity 2 with the worker held on 1: pushing 2 to 9 keeps only the newest two, 8 and 9.
        // The older items are dropped.
        assertEquals(List.of(1, 8, 9), recorder.got);
    }
}
