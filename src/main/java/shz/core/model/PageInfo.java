package shz.core.model;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import shz.core.Help;
import shz.core.NullHelp;
import shz.core.Runner;
import shz.core.ToList;
import shz.core.ToMap;
import shz.core.msg.ClientFailureMsg;
import shz.core.queue.p.ConcurrentMaxPQueue;
import shz.core.queue.p.ConcurrentMinPQueue;
import shz.core.queue.p.ConcurrentRBBSTPQueue;
import shz.core.queue.p.MaxPQueue;
import shz.core.queue.p.MinPQueue;
import shz.core.queue.p.RBBSTPQueue;

/**
 * 分页信息
 */
public class PageInfo<T> {
    /**
     * 页码, 从1开始
     */
    private int page = 1;
    /**
     * 每页实际大小/每页最大大小
     */
    private int size = 10;
    /**
     * 总条数
     */
    private int total;
    /**
     * 总页数
     */
    private int pages;
    /**
     * 实际下标起始位置
     */
    private int min;
    /**
     * 实际下标末尾位置
     */
    private int max;
    /**
     * 当前页数据
     */
    private List<T> data;
    /**
     * 当前页/下一页(游标page场景)
     */
    private int current;
    /**
     * 当前页或上一页的第1条数据的ID(游标page场景)
     */
    private Object currentFirstId;
    /**
     * 当前页或上一页的第1条数据(游标page场景)
     */
    private T currentFirst;
    /**
     * 当前页或下一页的最后一条数据的ID(游标page场景)
     */
    private Object currentLastId;
    /**
     * 当前页或下一页最后一条数据(游标page场景)
     */
    private T currentLast;

    public PageInfo(int page, int size, int current, Object currentFirstId, T currentFirst, Object currentLastId, T currentLast) {
        this.page = page;
        this.size = size;
        this.current = current;
        this.currentFirstId = currentFirstId;
        this.currentFirst = currentFirst;
        this.currentLastId = currentLastId;
        this.currentLast = currentLast;
    }

    public PageInfo() {
    }

    public static <T> PageInfo<T> of(int page, int size) {
        return new PageInfo<>(page, size, 0, null, null, null, null);
    }

    public final void reset() {
        if (page < 1 || size < 1 || total < 0) throw new IllegalArgumentException();
        this.pages = total % size == 0 ? total / size : total / size + 1;
        this.min = (page - 1) * size;
        this.max = Math.min(min + size, total);
    }

    public final boolean hasNext() {
        return max < total;
    }

    public final <R> PageInfo<R> map(Function<T, R> mapper) {
        PageInfo<R> pageInfo = PageInfo.of(page, size);
        pageInfo.total = total;
        pageInfo.pages = pages;
        pageInfo.min = min;
        pageInfo.max = max;
        pageInfo.current = current;
        pageInfo.currentFirstId = currentFirstId;
        pageInfo.currentLastId = currentLastId;
        if (mapper == null) {
            pageInfo.data = NullHelp.isEmpty(data) ? Collections.emptyList() : (List<R>) data;
            if (currentFirst != null) pageInfo.currentFirst = (R) currentFirst;
            if (currentLast != null) pageInfo.currentLast = (R) currentLast;
        } else {
            pageInfo.data = NullHelp.isEmpty(data) ? Collections.emptyList() : ToList.explicitCollect(data.stream().map(mapper), data.size());
            if (currentFirst != null) pageInfo.currentFirst = mapper.apply(currentFirst);
            if (currentLast != null) pageInfo.currentLast = mapper.apply(currentLast);
        }
        return pageInfo;
    }

    public final int getPage() {
        return page;
    }

    public final void setPage(int page) {
        this.page = page;
    }

    public final int getSize() {
        return size;
    }

    public final void setSize(int size) {
        this.size = size;
    }

    public final int getTotal() {
        return total;
    }

    public final void setTotal(int total) {
        this.total = total;
    }

    public final int getPages() {
        return pages;
    }

    public final void setPages(int pages) {
        this.pages = pages;
    }

    public final int getMin() {
        return min;
    }

    public final void setMin(int min) {
        this.min = min;
    }

    public final int getMax() {
        return max;
    }

    public final void setMax(int max) {
        this.max = max;
    }

    public final List<T> getData() {
        return data;
    }

    public final void setData(List<T> data) {
        this.data = data;
    }

    public final int getCurrent() {
        return current;
    }

    public final void setCurrent(int current) {
        this.current = current;
    }

    public final <ID> ID getCurrentFirstId() {
        return (ID) currentFirstId;
    }

    public final <ID> void setCurrentFirstId(ID currentFirstId) {
        this.currentFirstId = currentFirstId;
    }

    public final T getCurrentFirst() {
        return currentFirst;
    }

    public final void setCurrentFirst(T currentFirst) {
        this.currentFirst = currentFirst;
    }

    public final <ID> ID getCurrentLastId() {
        return (ID) currentLastId;
    }

    public final <ID> void setCurrentLastId(ID currentLastId) {
        this.currentLastId = currentLastId;
    }

    public final T getCurrentLast() {
        return currentLast;
    }

    public final void setCurrentLast(T currentLast) {
        this.currentLast = currentLast;
    }

    @Override
    public String toString() {
        return "PageInfo{" +
                "page=" + page +
                ", size=" + size +
                ", total=" + total +
                ", pages=" + pages +
                ", min=" + min +
                ", max=" + max +
                ", data=" + data +
                ", current=" + current +
                ", currentFirstId=" + currentFirstId +
                ", currentFirst=" + currentFirst +
                ", currentLastId=" + currentLastId +
                ", currentLast=" + currentLast +
                '}';
    }

    /**
     * 游标分页
     */
    public final <ID> void page(Consumer<Consumer<T>> runnable, Predicate<T> filter, Function<Predicate<T>, Integer> count,
                                Function<T, ID> idFunc, Function<ID, T> selectByIdFunc,
                                BiFunction<T, T, Integer> comparator, boolean concurrent) {
        ClientFailureMsg.requireNon(page < 1, "页码不能小于1");
        ClientFailureMsg.requireNon(size < 1, "每页大小不能小于1");
        int offset = page - current;
        if (offset == 0) return;
        else if (page == 1) {
            List<T> ts = ToList.topN(runnable, size, filter, comparator, concurrent);
            int realSize = ts.size();
            if (realSize > 0) {
                this.total = realSize < size ? realSize : count.apply(filter);
                this.reset();
                this.data = ts;
                this.current = page;
                this.currentLast = data.get(realSize - 1);
                this.currentLastId = idFunc.apply(currentLast);
            } else this.data = Collections.emptyList();
            return;
        } else {
            ClientFailureMsg.requireNon(current < 1, "当前页不能小于1");
        }
        // 数据集边界
        ID currentId;
        T currentT;
        // 前一页的最后/后一页的第一条缺失则重新查询
        if ((offset > 0 && currentLast == null) || (offset < 0 && currentFirst == null)) {
            currentId = offset > 0 ? (ID) currentLastId : (ID) currentFirstId;
            currentT = selectByIdFunc.apply(currentId);
        } else {
            currentT = offset > 0 ? currentLast : currentFirst;
            currentId = idFunc.apply(currentT);
        }
        // 重置
        this.total = count.apply(filter);
        this.reset();
        // 超出数据范围
        if (total == 0 || page > this.pages) {
            this.data = Collections.emptyList();
            return;
        }
        // 最后一页特殊处理, 数据集不会超过size
        if (page == pages) {
            if (concurrent) {
                ConcurrentRBBSTPQueue<T> queue = ConcurrentMaxPQueue.of(comparator::apply);
                final int n = total + size - page * size;
                runnable.accept(t -> {
                    if (t == null || (filter != null && !filter.test(t))) return;
                    synchronized (queue) {
                        while (queue.size() > n) queue.poll();
                        if (queue.size() == n) {
                            if (comparator.apply(t, queue.peek()) <= 0) {
                                queue.poll();
                                queue.offer(t);
                            }
                        } else queue.offer(t);
                    }
                });
                int realSize = queue.size();
                if (realSize > 0) {
                    this.data = queue.toList();
                    this.current = page;
                    this.currentFirst = data.get(0);
                    this.currentFirstId = idFunc.apply(currentFirst);
                } else this.data = Collections.emptyList();
            } else {
                RBBSTPQueue<T> queue = MaxPQueue.of(comparator::apply);
                final int n = total + size - page * size;
                runnable.accept(t -> {
                    if (t == null || (filter != null && !filter.test(t))) return;
                    while (queue.size() > n) queue.poll();
                    if (queue.size() == n) {
                        if (comparator.apply(t, queue.peek()) <= 0) {
                            queue.poll();
                            queue.offer(t);
                        }
                    } else queue.offer(t);
                });
                int realSize = queue.size();
                if (realSize > 0) {
                    this.data = queue.toList();
                    this.current = page;
                    this.currentFirst = data.get(0);
                    this.currentFirstId = idFunc.apply(currentFirst);
                } else this.data = Collections.emptyList();
            }
            return;
        }
        // 非最后一页且偏移不为0
        if (concurrent) {
            ConcurrentRBBSTPQueue<T> queue = offset > 0
                    ? ConcurrentMinPQueue.of(comparator::apply)
                    // offset < 0
                    : ConcurrentMaxPQueue.of(comparator::apply);
            AtomicBoolean mark = new AtomicBoolean();
            // | --- | --- | --- | --- | currentId
            // | --- | --- | --- | --- | currentId | ---
            // ---(abs - 1) | --- | currentId | ---(abs - 1)
            // --- | currentId | ---(abs - 1) | --- | ---
            // currentId | ---(abs - 1) | --- | --- | ---
            final int n = Math.abs(offset) * size;
            // 此分支offset > 0 || offset < 0
            runnable.accept(t -> {
                if (t == null || (filter != null && !filter.test(t))) return;
                int cmp = comparator.apply(t, currentT);
                if (cmp > 0) {
                    // 正序 忽略current之前数据
                    if (offset > 0) return;
                    // 逆序 无需比较current之后数据
                } else if (cmp < 0) {
                    // 正序 无需比较current之前数据
                    if (offset < 0) return;
                    // 逆序 忽略current之后数据
                } else synchronized (mark) {
                    if (mark.get()) {
                        // 正序 是current之后的等值数据
                        if (offset < 0) return;
                        // 逆序 是current之前的等值数据
                    } else {
                        // 比较id
                        mark.set(Help.equals(currentId, idFunc.apply(t)));
                        // 正序 忽略current之前等值数据
                        if (mark.get() || offset > 0) return;
                        // 逆序 无需区分current之前和current之后
                    }
                }
                synchronized (queue) {
                    while (queue.size() > n) queue.poll();
                    if (queue.size() == n) {
                        cmp = comparator.apply(t, queue.peek());
                        if ((cmp > 0 && offset > 0) || (cmp <= 0 && offset < 0)) {
                            queue.poll();
                            queue.offer(t);
                        }
                    } else queue.offer(t);
                }
            });
            int realSize = queue.size() + size - n;
            if (realSize > 0) {
                if (offset > 0) {
                    this.data = queue.reverse(realSize);
                } else {
                    this.data = queue.toList(realSize);
                }
                this.current = page;
                this.currentFirst = data.get(0);
                this.currentFirstId = idFunc.apply(currentFirst);
                this.currentLast = data.get(realSize - 1);
                this.currentLastId = idFunc.apply(currentLast);
            } else this.data = Collections.emptyList();
        } else {
            RBBSTPQueue<T> queue = offset > 0
                    ? MinPQueue.of(comparator::apply)
                    // offset < 0
                    : MaxPQueue.of(comparator::apply);
            AtomicBoolean mark = new AtomicBoolean();
            // | --- | --- | --- | --- | currentId
            // | --- | --- | --- | --- | currentId | ---
            // ---(abs - 1) | --- | currentId | ---(abs - 1)
            // --- | currentId | ---(abs - 1) | --- | ---
            // currentId | ---(abs - 1) | --- | --- | ---
            final int n = Math.abs(offset) * size;
            // 此分支offset > 0 || offset < 0
            runnable.accept(t -> {
                if (t == null || (filter != null && !filter.test(t))) return;
                int cmp = comparator.apply(t, currentT);
                if (cmp > 0) {
                    // 正序 忽略current之前数据
                    if (offset > 0) return;
                    // 逆序 无需比较current之后数据
                } else if (cmp < 0) {
                    // 正序 无需比较current之前数据
                    if (offset < 0) return;
                    // 逆序 忽略current之后数据
                } else {
                    if (mark.get()) {
                        // 正序 是current之后的等值数据
                        if (offset < 0) return;
                        // 逆序 是current之前的等值数据
                    } else {
                        // 比较id
                        mark.set(Help.equals(currentId, idFunc.apply(t)));
                        // 正序 忽略current之前等值数据
                        if (mark.get() || offset > 0) return;
                        // 逆序 无需区分current之前和current之后
                    }
                }
                while (queue.size() > n) queue.poll();
                if (queue.size() == n) {
                    cmp = comparator.apply(t, queue.peek());
                    if ((cmp > 0 && offset > 0) || (cmp <= 0 && offset < 0)) {
                        queue.poll();
                        queue.offer(t);
                    }
                } else queue.offer(t);
            });
            int realSize = queue.size() + size - n;
            if (realSize > 0) {
                if (offset > 0) {
                    this.data = queue.reverse(realSize);
                } else {
                    this.data = queue.toList(realSize);
                }
                this.current = page;
                this.currentFirst = data.get(0);
                this.currentFirstId = idFunc.apply(currentFirst);
                this.currentLast = data.get(realSize - 1);
                this.currentLastId = idFunc.apply(currentLast);
            } else this.data = Collections.emptyList();
        }
    }

    public final <ID> void page(Consumer<Consumer<T>> runnable, Predicate<T> filter, Function<Predicate<T>, Integer> count,
                                Function<T, ID> idFunc, Function<ID, T> selectByIdFunc, BiFunction<T, T, Integer> comparator) {
        page(runnable, filter, count, idFunc, selectByIdFunc, comparator, false);
    }

    public final <ID> void page(Supplier<T> supplier, Predicate<T> filter, Function<Predicate<T>, Integer> count,
                                Function<T, ID> idFunc, Function<ID, T> selectByIdFunc, BiFunction<T, T, Integer> comparator, boolean concurrent) {
        page(Runner.runnableNoNull(supplier), filter, count, idFunc, selectByIdFunc, comparator, concurrent);
    }

    public final <ID> void page(Supplier<T> supplier, Predicate<T> filter, Function<Predicate<T>, Integer> count,
                                Function<T, ID> idFunc, Function<ID, T> selectByIdFunc, BiFunction<T, T, Integer> comparator) {
        page(supplier, filter, count, idFunc, selectByIdFunc, comparator, false);
    }

    public final <ID> void page(Collection<T> dataset, Predicate<T> filter, Function<T, ID> idFunc, BiFunction<T, T, Integer> comparator) {
        Map<ID, T> idMap = ToMap.explicitCollect(dataset.stream(), idFunc, Function.identity(), dataset.size());
        page(Runner.runnable(dataset), filter,
                predicate -> filter == null ? dataset.size() : Math.toIntExact(dataset.stream().filter(filter).count()),
                idFunc, idMap::get, comparator, false);
    }

    public final <ID> void page(Collection<T> collection, Predicate<T> filter, Function<T, ID> idFunc) {
        page(collection, filter, idFunc, (a, b) -> 0);
    }
}
