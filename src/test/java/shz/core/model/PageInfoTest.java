package shz.core.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

import shz.core.PRException;

class PageInfoTest {
    @Test
    void offsetPaging() {
        // Offset paging: pages = ceil(25 / 10) = 3, min = (2 - 1) × 10 = 10, max = min(2 × 10, 25)
        // = 20.
        PageInfo<String> page = PageInfo.of(2, 10);
        page.setTotal(25);
        page.reset();
        assertEquals(List.of(3, 10, 20), List.of(page.getPages(), page.getMin(), page.getMax()));
        assertTrue(page.hasNext());
        page.setPage(3);
        page.reset();
        assertEquals(List.of(3, 20, 25), List.of(page.getPages(), page.getMin(), page.getMax()));
        assertFalse(page.hasNext());
        // With total 20, page 3 is past the end: min and max are both 20, an empty range and no
        // error.
        page.setTotal(20);
        page.reset();
        assertEquals(List.of(2, 20, 20), List.of(page.getPages(), page.getMin(), page.getMax()));

        page.setData(List.of("a", "bb"));
        page.setCurrentFirst("a");
        PageInfo<Integer> mapped = page.map(String::length);
        assertEquals(List.of(1, 2), mapped.getData());
        assertEquals(1, mapped.getCurrentFirst());
        assertEquals(List.of(3, 2, 20), List.of(mapped.getPage(), mapped.getPages(), mapped.getMin()));
        // `map(null)` keeps the very same data list.
        assertSame(page.getData(), page.<String>map(null).getData());

        // Page 0, size 0 and a negative total are each rejected by `reset`.
        for (int[] bad : new int[][]{{0, 10, 5}, {1, 0, 5}, {1, 10, -1}}) {
            PageInfo<String> p = PageInfo.of(bad[0], bad[1]);
            p.setTotal(bad[2]);
            assertThrows(IllegalArgumentException.class, p::reset);
        }

        PageVo<List<String>, String> vo = new PageVo<>();
        vo.setCurrent(2);
        vo.setCurrentLastId(7);
        vo.setCurrentLast("seven");
        PageInfo<Integer> fromVo = vo.map(String::length);
        // PageVo defaults to page 1 and size 10; `currentLast` "seven" maps to 5.
        assertEquals(List.of(1, 10, 2, 5), List.of(fromVo.getPage(), fromVo.getSize(), fromVo.getCurrent(), fromVo.getCurrentLast()));
        assertEquals(7, (Integer) fromVo.getCurrentLastId());
    }

    record Item(int id, int score) {
    }

    // 23 条数据，分数互不相同，由大到小即 id 由小到大
    static final List<Item> ITEMS = IntStream.rangeClosed(1, 23).mapToObj(i -> new Item(i, 100 - i)).collect(Collectors.toList());
    /**
     * An ascending comparison; the pagers still return the greatest score first.
     */
    static final BiFunction<Item, Item, Integer> BY_SCORE = (a, b) -> Integer.compare(a.score(), b.score());

    static {
        // The fixed seed keeps the shuffled order repeatable, while making it differ from score
        // order.
        Collections.shuffle(ITEMS, new java.util.Random(7));
    }

    /** 依次翻到各页，记录每页的 id */
    private static List<List<Integer>> walk(int size, BiConsumer<PageInfo<Item>, Predicate<Item>> pager, Predicate<Item> filter, int... pages) {
        // One PageInfo is reused for every page, so the mark of the previous page carries over
        // between calls.
        PageInfo<Item> info = PageInfo.of(1, size);
        List<List<Integer>> result = new ArrayList<>();
        for (int page : pages) {
            info.setPage(page);
            pager.accept(info, filter);
            result.add(info.getData().stream().map(Item::id).toList());
        }
        return result;
    }

    private static List<Integer> ids(int from, int to) {
        return IntStream.rangeClosed(from, to).boxed().toList();
    }

    static Supplier<Item> supplier() {
        // 每次读完后返回null并从头开始，可被多次消费
        return new Supplier<>() {
            Iterator<Item> it = ITEMS.iterator();

            @Override
            public Item get() {
                // Null marks the end. The iterator is then rewound so the next page call reads
                // from the start again.
                if (it.hasNext()) return it.next();
                it = ITEMS.iterator();
                return null;
            }
        };
    }

    @Test
    void cursorPagingGreatestFirst() {
        Map<Integer, Item> byId = ITEMS.stream().collect(Collectors.toMap(Item::id, Function.identity()));
        // Gives the total for a filter; null counts everything.
        Function<Predicate<Item>, Integer> count = f -> (int) ITEMS.stream().filter(f == null ? t -> true : f).count();
        Supplier<Item> supplier = supplier();
        List<BiConsumer<PageInfo<Item>, Predicate<Item>>> pagers = List.of(
                (info, f) -> info.page(ITEMS, f, Item::id, BY_SCORE),
                (info, f) -> info.page(supplier, f, count, Item::id, byId::get, BY_SCORE),
                (info, f) -> info.page(supplier, f, count, Item::id, byId::get, BY_SCORE, true),
                (info, f) -> info.page(ITEMS::forEach, f, count, Item::id, byId::get, BY_SCORE),
                (info, f) -> info.page(ITEMS::forEach, f, count, Item::id, byId::get, BY_SCORE, true));
        // 第1页，下一页，同一页，向后跳两页，后退一页，最后一页，超出末页
        List<List<Integer>> expected = List.of(ids(1, 5), ids(6, 10), ids(6, 10), ids(16, 20), ids(11, 15), ids(21, 23), List.of());
        Predicate<Item> odd = t -> t.id() % 2 == 1;
        List<List<Integer>> expectedOdd = List.of(List.of(1, 3, 5, 7, 9), List.of(11, 13, 15, 17, 19), List.of(21, 23));
        for (BiConsumer<PageInfo<Item>, Predicate<Item>> pager : pagers) {
            // Stepping from page 2 to 4 and back to 3 must still land on the right ids.
            assertEquals(expected, walk(5, pager, null, 1, 2, 2, 4, 3, 5, 6));
            // The odd filter keeps 12 items, giving pages of 5, 5 and 2.
            assertEquals(expectedOdd, walk(5, pager, odd, 1, 2, 3));
        }

        // 客户端仅带回上一页最后一条的id
        PageVo<Object, Item> vo = new PageVo<>();
        vo.setPage(3);
        vo.setSize(5);
        vo.setCurrent(2);
        vo.setCurrentLastId(10);
        // Only page, size, current and the last id 10 are set; resuming from them yields page 3,
        // ids 11 to 15.
        PageInfo<Item> resumed = vo.map(Function.identity());
        resumed.page(ITEMS, null, Item::id, BY_SCORE);
        assertEquals(ids(11, 15), resumed.getData().stream().map(Item::id).toList());

        // 比较相等时按数据集顺序
        int[] scores = {5, 5, 5, 5, 3, 3, 1};
        List<Item> ties = IntStream.range(0, 7).mapToObj(i -> new Item(i + 1, scores[i])).toList();
        for (BiConsumer<PageInfo<Item>, Predicate<Item>> pager : List.<BiConsumer<PageInfo<Item>, Predicate<Item>>>of(
                (info, f) -> info.page(ties, f, Item::id), (info, f) -> info.page(ties, f, Item::id, BY_SCORE)))
            assertEquals(List.of(ids(1, 3), ids(4, 6), List.of(7), ids(4, 6), ids(1, 3)), walk(3, pager, null, 1, 2, 3, 2, 1));

        // A page 2 with no mark from page 1 is rejected, as are page 0 and size 0.
        for (int[] bad : new int[][]{{0, 5}, {1, 0}, {2, 5}}) {
            PageInfo<Item> p = PageInfo.of(bad[0], bad[1]);
            assertThrows(PRException.class, () -> p.page(ITEMS, null, Item::id, BY_SCORE));
        }
    }

    @Test
    void concurrentCursorPagingKeepsTheCurrentMark() throws InterruptedException {
        int[] scores = {5, 5, 5, 5, 3, 3, 1};
        List<Item> ties = IntStream.range(0, 7).mapToObj(i -> new Item(i + 1, scores[i])).toList();
        AtomicBoolean hold = new AtomicBoolean(), done = new AtomicBoolean();
        AtomicReference<Thread> other = new AtomicReference<>();
        CountDownLatch held = new CountDownLatch(1);
        // 第2条的id比较停住，直到另一线程处理完第3条（当前页最后一条）或被挡住
        Function<Item, Integer> id = t -> {
            if (t.id() == 2 && hold.getAndSet(false)) {
                held.countDown();
                while (!done.get() && (other.get() == null || other.get().getState() != Thread.State.BLOCKED)) Thread.onSpinWait();
            }
            return t.id();
        };
        // Without `hold` the whole list is fed on one thread; with it, items 2 and 3 come from two
        // threads at once.
        Consumer<Consumer<Item>> feed = c -> {
            if (!hold.get()) {
                ties.forEach(c);
                return;
            }
            c.accept(ties.get(0));
            Thread first = new Thread(() -> c.accept(ties.get(1))), second = new Thread(() -> {
                c.accept(ties.get(2));
                done.set(true);
            });
            other.set(second);
            try {
                first.start();
                held.await();
                second.start();
                first.join();
                second.join();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            ties.subList(3, 7).forEach(c);
        };
        PageInfo<Item> info = PageInfo.of(1, 3);
        info.page(feed, null, f -> 7, id, null, BY_SCORE, true);
        assertEquals(ids(1, 3), info.getData().stream().map(Item::id).toList());
        hold.set(true);
        info.setPage(2);
        // Page 2 must still be 4 to 6, although item 3, the mark of page 1, raced with item 2.
        info.page(feed, null, f -> 7, id, null, BY_SCORE, true);
        assertEquals(ids(4, 6), info.getData().stream().map(Item::id).toList());
    }
}
