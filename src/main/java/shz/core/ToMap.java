/*
 * Builds and fills hash maps in several ways: a fluent builder that presizes a HashMap or
 * LinkedHashMap, stream collectors that merge repeated keys instead of throwing, nested grouping
 * by several classifiers, reflective flattening of objects into dotted-key maps and back, and
 * per-key top-N, top-one and merge reductions over elements pushed by a caller's source. Sizing
 * goes through reduce, which turns an expected entry count into a capacity request used with load
 * factor 1. Several methods return the shared immutable Collections.emptyMap() for an empty result
 * and a mutable map otherwise. The topN, topOne and merge families fill a per-key working map
 * while the source pushes elements, then convert it into the result map once that source returns.
 */
package shz.core;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BiFunction;
import java.util.function.BinaryOperator;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import shz.core.model.tag.ixx.ILTag;
import shz.core.queue.p.ConcurrentMinPQueue;
import shz.core.queue.p.ConcurrentRBBSTPQueue;
import shz.core.queue.p.MinPQueue;
import shz.core.queue.p.RBBSTPQueue;

/**
 * Holds one map created at construction. The put methods write straight into it, and build hands
 * out that same instance, so puts after build still change the returned map.
 */
public final class ToMap<K, V> {
    private final Map<K, V> map;
    /**
     * A non-positive initialCapacity falls back to the JDK default constructors. Otherwise the
     * capacity comes from reduce with load factor 1, so the map resizes only once it holds more
     * entries than its rounded-up table size.
     */
    private ToMap(int initialCapacity, int idx, boolean linked) {
        if (initialCapacity <= 0) {
            map = linked ? new LinkedHashMap<>() : new HashMap<>();
        } else {
            map = linked ? new LinkedHashMap<>(reduce(initialCapacity, idx), 1f) : new HashMap<>(reduce(initialCapacity, idx), 1f);
        }
    }

    /**
     * Upper bound for the power of two computed in reduce; 1 << 30 is the largest positive power
     * of two an int can hold.
     */
    private static final int MAX = 1 << 30;
    /**
     * Turns an expected entry count into a capacity request. With idx 0 or cap 1 it returns
     * ceil(cap / 0.75), for example 134 for cap 100. With idx > 0 it rounds cap up to a power of
     * two, halves that idx times, then divides by 0.75: cap 100 with idx 1 goes 128, 64, then
     * ceil(85.33) = 86.
     */
    static int reduce(int cap, int idx) {
        if (idx > 0 && cap != 1) {
            // Subtracting one first keeps an exact power of two unchanged: 64 becomes 63, smears
            // to 63 and comes back as 64.
            int n = cap - 1;
            // Each shift ORs the top set bit into the lower positions, so after the five steps
            // every bit below the highest one is set; 99 becomes 127.
            n |= n >>> 1;
            n |= n >>> 2;
            n |= n >>> 4;
            n |= n >>> 8;
            n |= n >>> 16;
            // A cap above 1 << 30 smears to Integer.MAX_VALUE, whose increment would overflow, so
            // anything at or above MAX is clamped to MAX.
            n = n >= MAX ? MAX : n + 1;
            // The n >= 2 guard stops halving at 1, so a large idx never drives the result to zero.
            while (idx-- > 0 && n >= 2) {
                n >>>= 1;
            }
            return (int) Math.ceil(n / 0.75f);
        }
        return (int) Math.ceil(cap / 0.75f);
    }

    public static <K, V> ToMap<K, V> get(int initialCapacity, int idx, boolean linked) {
        return new ToMap<>(initialCapacity, idx, linked);
    }

    public static <K, V> ToMap<K, V> get(int initialCapacity, int idx) {
        return new ToMap<>(initialCapacity, idx, false);
    }

    public static <K, V> ToMap<K, V> get(int initialCapacity) {
        return new ToMap<>(initialCapacity, 0, false);
    }

    public static <K, V> ToMap<K, V> get() {
        return new ToMap<>(0, 0, false);
    }

    /**
     * Unchecked cast to whatever type the call site asks for; the call site throws
     * ClassCastException if that type is not a supertype of the map. The object returned is the
     * builder's own map.
     */
    public <T> T build() {
        return (T) map;
    }

    public ToMap<K, V> put(Map<? extends K, ? extends V> m) {
        map.putAll(m);
        return this;
    }

    public <KK extends K, VV extends V> ToMap<K, V> put(KK k, VV v) {
        map.put(k, v);
        return this;
    }

    /**
     * Accumulates each element into a map from mapSupplier through merge, so a repeated key is
     * combined with mergeFunction instead of throwing. The combiner folds the second partial map
     * into the first under the same rule, which is how partial maps from a parallel stream are
     * joined.
     */
    public static <E, K, V, M extends Map<K, V>>
    Collector<E, ?, M> collector(Function<? super E, ? extends K> keyMapper,
                                 Function<? super E, ? extends V> valueMapper,
                                 BinaryOperator<V> mergeFunction,
                                 Supplier<M> mapSupplier) {
        return Collector.of(mapSupplier,
                (map, element) -> merge(keyMapper.apply(element), valueMapper.apply(element), map, mergeFunction),
                (m1, m2) -> {
                    for (Map.Entry<K, V> e : m2.entrySet())
                        merge(e.getKey(), e.getValue(), m1, mergeFunction);
                    return m1;
                });
    }

    /**
     * A key whose current value is null, whether absent or mapped to null, takes the new value
     * directly without calling mergeFunction. Otherwise the stored value becomes
     * mergeFunction(old, new). Null values can therefore be stored, and a later value for that key
     * replaces them without merging.
     */
    private static <K, V, M extends Map<K, V>>
    void merge(K key, V value, M map, BinaryOperator<V> mergeFunction) {
        V oldValue;
        if ((oldValue = map.get(key)) == null) {
            map.put(key, value);
            return;
        }
        map.put(key, mergeFunction.apply(oldValue, value));
    }

    public static <E, K, V, M extends Map<K, V>>
    Collector<E, ?, M> collector(Function<? super E, ? extends K> keyMapper,
                                 Function<? super E, ? extends V> valueMapper,
                                 Supplier<M> mapSupplier) {
        // Default rule: the newer value wins unless it is null, in which case the old one stays.
        // Values a, null, b under one key end as b; a then null stays a.
        return collector(keyMapper, valueMapper, (oldValue, newValue) -> newValue == null ? oldValue : newValue, mapSupplier);
    }

    public static <E, K, V>
    Collector<E, ?, Map<K, V>> collector(Function<? super E, ? extends K> keyMapper,
                                         Function<? super E, ? extends V> valueMapper,
                                         int initialCapacity, int idx, boolean linked) {
        // The supplier runs once per container, so each partial result of a parallel stream also
        // gets its own presized map.
        return collector(keyMapper, valueMapper, () -> ToMap.<K, V>get(initialCapacity, idx, linked).build());
    }

    public static <E, K, V>
    Collector<E, ?, Map<K, V>> collector(Function<? super E, ? extends K> keyMapper,
                                         Function<? super E, ? extends V> valueMapper,
                                         int initialCapacity, int idx) {
        return collector(keyMapper, valueMapper, initialCapacity, idx, false);
    }

    public static <E, K, V>
    Collector<E, ?, Map<K, V>> collector(Function<? super E, ? extends K> keyMapper,
                                         Function<? super E, ? extends V> valueMapper,
                                         int initialCapacity) {
        return collector(keyMapper, valueMapper, initialCapacity, 0, false);
    }

    public static <E, K, V>
    Map<K, V> explicitCollect(Stream<E> stream, Function<? super E, ? extends K> keyMapper,
                              Function<? super E, ? extends V> valueMapper,
                              int initialCapacity, int idx, boolean linked) {
        Map<K, V> map = stream.collect(collector(keyMapper, valueMapper, initialCapacity, idx, linked));
        // An empty result becomes the immutable shared empty map, so callers must check before
        // writing into what they get back.
        return map.isEmpty() ? Collections.emptyMap() : map;
    }

    public static <E, K, V>
    Map<K, V> explicitCollect(Stream<E> stream, Function<? super E, ? extends K> keyMapper,
                              Function<? super E, ? extends V> valueMapper,
                              int initialCapacity) {
        return explicitCollect(stream, keyMapper, valueMapper, initialCapacity, 0, false);
    }

    public static <E, K, V> Collector<E, ?, Map<K, V>> collector(Function<? super E, ? extends K> keyMapper,
                                                                 Function<? super E, ? extends V> valueMapper,
                                                                 boolean linked) {
        return collector(keyMapper, valueMapper, linked ? LinkedHashMap::new : HashMap::new);
    }

    public static <E, K, V> Collector<E, ?, Map<K, V>> collector(Function<? super E, ? extends K> keyMapper,
                                                                 Function<? super E, ? extends V> valueMapper) {
        return collector(keyMapper, valueMapper, false);
    }

    /**
     * Collects into a default-sized map, then makes sure it has room for extra more entries; a
     * negative extra counts as zero.
     */
    public static <E, K, V> Map<K, V> collect(Stream<E> stream, Function<? super E, ? extends K> keyMapper,
                                              Function<? super E, ? extends V> valueMapper,
                                              boolean linked, int extra) {
        int size = Math.max(extra, 0);
        Map<K, V> map = stream.collect(collector(keyMapper, valueMapper, linked));
        if (map.isEmpty()) {
            // When nothing was collected, the immutable empty map is returned if no room is
            // requested; otherwise an empty mutable map presized for extra entries is returned.
            return size == 0 ? Collections.emptyMap() : ToMap.<K, V>get(size, 0, linked).build();
        }
        if (size == 0) return map;
        // oldCap is the request for the current entries and newCap a halved request for entries
        // plus extra; the map is kept when oldCap is at least newCap. With 10 entries and extra 5,
        // reduce(10, 0) = 14 and reduce(15, 1) = 11, so the collected map is returned.
        int oldCap = reduce(map.size(), 0), newCap = reduce(size + map.size(), 1);
        if (oldCap >= newCap) return map;
        // A copy is made only past that check: with 10 entries and extra 30, reduce(40, 1) = 43
        // exceeds 14, so a map requested at reduce(40, 0) = 54 with load factor 1 receives the
        // entries, and putAll keeps their order when linked is set.
        newCap = reduce(size + map.size(), 0);
        Map<K, V> result = linked ? new LinkedHashMap<>(newCap, 1f) : new HashMap<>(newCap, 1f);
        result.putAll(map);
        return result;
    }

    public static <E, K, V> Map<K, V> collect(Stream<E> stream, Function<? super E, ? extends K> keyMapper,
                                              Function<? super E, ? extends V> valueMapper,
                                              boolean linked) {
        return collect(stream, keyMapper, valueMapper, linked, 0);
    }

    public static <E, K, V> Map<K, V> collect(Stream<E> stream, Function<? super E, ? extends K> keyMapper,
                                              Function<? super E, ? extends V> valueMapper,
                                              int extra) {
        return collect(stream, keyMapper, valueMapper, false, extra);
    }

    public static <E, K, V> Map<K, V> collect(Stream<E> stream, Function<? super E, ? extends K> keyMapper,
                                              Function<? super E, ? extends V> valueMapper) {
        return collect(stream, keyMapper, valueMapper, false, 0);
    }

    /**
     * Groups the elements by each classifier in turn, with the first classifier outermost, and
     * keeps the last element seen for each innermost key. With classifiers dept and name the
     * result is Map<dept, Map<name, E>>. At least one classifier is required, and groupingBy
     * throws NullPointerException when a classifier returns null. A null or empty list yields the
     * immutable empty map.
     */
    @SafeVarargs
    public static <E, M extends Map<?, ?>> M unique(List<E> list, Function<E, ?>... classifiers) {
        if (list == null || list.isEmpty()) return (M) Collections.emptyMap();
        // The innermost collector is built first, from the last classifier. Reducing with identity
        // null and (a, b) -> b leaves the last element in list order.
        Collector<E, ?, ? extends Map<?, ?>> collector = Collectors
                .groupingBy(classifiers[classifiers.length - 1], Collectors.reducing(null, (a, b) -> b));
        // Each pass wraps the collector built so far, so classifiers[0] ends up as the outermost
        // grouping.
        for (int i = classifiers.length - 2; i >= 0; i--) {
            collector = Collectors.groupingBy(classifiers[i], collector);
        }
        return (M) list.stream().collect(collector);
    }

    /**
     * Same nesting as unique, but each innermost key maps to lastMapper applied to its last
     * element.
     */
    @SafeVarargs
    public static <E, M extends Map<?, ?>> M uniqueMapper(List<E> list, Function<E, ?> lastMapper, Function<E, ?>... classifiers) {
        if (list == null || list.isEmpty()) return (M) Collections.emptyMap();
        Collector<E, ?, ? extends Map<?, ?>> collector = Collectors
                .groupingBy(classifiers[classifiers.length - 1], Collectors.mapping(lastMapper,
                        Collectors.reducing(null, (a, b) -> b)));
        for (int i = classifiers.length - 2; i >= 0; i--) {
            collector = Collectors.groupingBy(classifiers[i], collector);
        }
        return (M) list.stream().collect(collector);
    }

    // 将Bean、实体编码成map
    public static Map<String, ?> getSimple(Object obj, Predicate<Field> predicate, String mapField) {
        // Reads one level of fields, as AccessibleCacheHelp.fields lists them, and keeps null
        // field values. Without mapField, a Map passes through toMap, while a collection, an array
        // or a type accepted by AccessibleHelp.isCommon yields the empty map; bean fields are
        // keyed by field name. With mapField, such values are wrapped under that single key, and
        // bean fields get keys like user.id for mapField user.
        if (obj == null) return Collections.emptyMap();
        if (NullHelp.isEmpty(mapField)) {
            if (obj instanceof Map<?, ?>) return toMap(obj);
            Class<?> cls;
            if (obj instanceof Collection<?> || obj instanceof Object[] || AccessibleHelp.isCommon(cls = obj.getClass())) return Collections.emptyMap();
            List<Field> fields = AccessibleCacheHelp.fields(cls);
            // Sized for every field, even though the predicate may drop some.
            Map<String, Object> map = ToMap.<String, Object>get(fields.size()).build();
            fields.forEach(field -> {
                if (predicate != null && !predicate.test(field)) return;
                map.put(field.getName(), AccessibleHelp.getField(field, obj));
            });
            return map.isEmpty() ? Collections.emptyMap() : map;
        } else {
            if (obj instanceof Map<?, ?>) {
                Map<String, ?> map = toMap(obj);
                if (map.isEmpty()) return Collections.emptyMap();
                // An empty Map input yields the empty map rather than a one-entry map holding an
                // empty value.
                return ToMap.<String, Object>get(1).put(mapField, map).build();
            }
            Class<?> cls;
            if (obj instanceof Collection<?> || obj instanceof Object[] || AccessibleHelp.isCommon(cls = obj.getClass())) {
                return ToMap.<String, Object>get(1).put(mapField, obj).build();
            }
            List<Field> fields = AccessibleCacheHelp.fields(cls);
            Map<String, Object> map = ToMap.<String, Object>get(fields.size()).build();
            fields.forEach(field -> {
                if (predicate != null && !predicate.test(field)) return;
                map.put(mapField + "." + field.getName(), AccessibleHelp.getField(field, obj));
            });
            return map.isEmpty() ? Collections.emptyMap() : map;
        }
    }

    /**
     * Casts instead of testing with instanceof. A non-Map argument throws ClassCastException
     * inside the try and ends as the empty map. Keys are not checked, so a non-empty map is
     * returned as the same instance under the Map<String, ?> type whatever its keys are.
     */
    public static Map<String, ?> toMap(Object obj) {
        if (obj == null) return Collections.emptyMap();
        try {
            Map<?, ?> objMap = (Map<?, ?>) obj;
            if (!objMap.isEmpty()) return (Map<String, ?>) objMap;
            return Collections.emptyMap();
        } catch (Exception e) {
            return Collections.emptyMap();
        }
    }

    public static Map<String, ?> getSimple(Object obj) {
        return getSimple(obj, null, null);
    }


    /**
     * Flattens an object graph into dotted paths such as order.customer.name. Maps, collections,
     * arrays and types accepted by AccessibleHelp.isCommon are stored whole as leaves, and other
     * objects are descended into field by field. maxLevel limits depth only when positive, and
     * values NullHelp.isEmpty accepts are left out.
     */
    public static Map<String, ?> getDeep(Object obj, Predicate<Field> predicate, String mapField, int maxLevel) {
        if (obj == null) return Collections.emptyMap();
        Map<String, Object> map;
        // 当前路径上的对象, 指回上层的引用不再展开
        Set<Object> path = Collections.newSetFromMap(new IdentityHashMap<>());
        // Without mapField, the top object's fields form the first key segment at depth 0. With
        // mapField, the object itself sits at depth 0, so its fields are at depth 1 and one less
        // level fits under the same maxLevel. A top-level Map is returned as is in the first case
        // but stored whole under mapField in the second.
        if (NullHelp.isEmpty(mapField)) {
            if (obj instanceof Map<?, ?>) return toMap(obj);
            Class<?> cls;
            if (obj instanceof Collection<?> || obj instanceof Object[] || AccessibleHelp.isCommon(cls = obj.getClass())) return Collections.emptyMap();
            map = new HashMap<>();
            path.add(obj);
            AccessibleCacheHelp.fields(cls).forEach(field -> {
                if (predicate != null && !predicate.test(field)) return;
                getDeep0(map, AccessibleHelp.getField(field, obj), predicate, field.getName(), maxLevel, 0, path);
            });
        } else {
            map = new HashMap<>();
            getDeep0(map, obj, predicate, mapField, maxLevel, 0, path);
        }
        return map.isEmpty() ? Collections.emptyMap() : map;
    }
    private static void getDeep0(Map<String, Object> map, Object obj, Predicate<Field> predicate, String mapField, int maxLevel, int nested, Set<Object> path) {
        // With maxLevel 2, values reached at nested 3 are dropped. Empty values are skipped before
        // any type test.
        if ((maxLevel > 0 && nested > maxLevel) || NullHelp.isEmpty(obj)) return;
        Class<?> cls;
        // cls is assigned only when every earlier test fails, which is exactly when the else
        // branch uses it.
        if (obj instanceof Map<?, ?> || obj instanceof Collection<?> || obj instanceof Object[] || AccessibleHelp.isCommon(cls = obj.getClass())) {
            map.put(mapField, obj);
        } else if (path.add(obj)) {
            AccessibleCacheHelp.fields(cls).forEach(field -> {
                if (predicate != null && !predicate.test(field)) return;
                getDeep0(map, AccessibleHelp.getField(field, obj), predicate, mapField + "." + field.getName(), maxLevel, nested + 1, path);
            });
            path.remove(obj);
        }
    }
    public static Map<String, ?> getDeep(Object obj) {
        return getDeep(obj, null, null, 0);
    }


    /**
     * Reverses the flattening by splitting each key at its first dot and nesting the rest under
     * the prefix, so a.b.c = 1 becomes {a={b={c=1}}}. The top map is a HashMap, and the nested
     * maps are LinkedHashMaps filled in deepMap's iteration order.
     */
    public static Map<String, ?> groupDeep(Map<String, ?> deepMap) {
        if (NullHelp.isEmpty(deepMap)) return Collections.emptyMap();
        Map<String, Object> result = new HashMap<>();
        deepMap.forEach((k, v) -> groupDeep0(result, k, v));
        return result;
    }
    private static void groupDeep0(Map<String, Object> result, String key, Object value) {
        int idx = key.indexOf(".");
        if (idx == -1) {
            result.put(key, value);
        } else {
            String prefix = key.substring(0, idx);
            // Keys where one path is a prefix of another conflict. If a non-map value is stored at
            // a first, a.b then fails this cast with ClassCastException; in the other order, the
            // plain value replaces the nested map.
            Map<String, Object> data = (Map<String, Object>) result.get(prefix);
            if (data == null) {
                data = new LinkedHashMap<>();
                result.put(prefix, data);
            }
            groupDeep0(data, key.substring(idx + 1), value);
        }
    }


    /**
     * Keeps up to a per-key limit of elements. The runnable pushes each element into the consumer
     * it is given, and group supplies both the key (getData) and the limit (getTag). A full queue
     * admits a new element only when comparator ranks it above the head that peek returns, and
     * that head is polled first. Null and filtered-out elements are ignored. The result is built
     * only after runnable.accept returns, so threads feeding elements must be done by then.
     */
    public static <E, K> Map<K, List<E>>
    topN(Consumer<Consumer<E>> runnable, Function<E, ILTag<K>> group, Predicate<E> filter,
         BiFunction<E, E, Integer> comparator, boolean concurrent) {
        if (concurrent) {
            Map<K, ConcurrentRBBSTPQueue<E>> queues = new ConcurrentHashMap<>();
            runnable.accept(e -> {
                if (e == null) return;
                if (filter != null && !filter.test(e)) return;
                ILTag<K> ilTag = group.apply(e);
                K key = ilTag.getData();
                // The limit is read from every element, so a later element with a smaller count
                // makes the loop below poll the queue down to it before comparing.
                int count = ilTag.getTag();
                // computeIfAbsent on a ConcurrentHashMap creates one queue per key even when
                // threads race. The synchronized block then makes size check, poll and offer a
                // single step per queue, while different keys do not block each other.
                ConcurrentRBBSTPQueue<E> queue = queues.computeIfAbsent(key, k -> ConcurrentMinPQueue.of(comparator::apply));
                synchronized (queue) {
                    while (queue.size() > count) queue.poll();
                    if (queue.size() == count) {
                        // An element comparing equal to the head is dropped, so the element
                        // already held wins a tie.
                        if (comparator.apply(e, queue.peek()) > 0) {
                            queue.poll();
                            queue.offer(e);
                        }
                    } else {
                        queue.offer(e);
                    }
                }
            });
            // Each queue becomes the key's list through reverse, the key count is the capacity
            // hint, and if no element was accepted the immutable empty map comes back.
            return explicitCollect(queues
                    .keySet().stream(), Function.identity(), key -> queues.get(key).reverse(), queues.size());
        }
        // Same algorithm without locking; the plain HashMap and queues must then be fed from one
        // thread.
        Map<K, RBBSTPQueue<E>> queues = new HashMap<>();
        runnable.accept(e -> {
            if (e == null) return;
            if (filter != null && !filter.test(e)) return;
            ILTag<K> ilTag = group.apply(e);
            K key = ilTag.getData();
            int count = ilTag.getTag();
            RBBSTPQueue<E> queue = queues.computeIfAbsent(key, k -> MinPQueue.of(comparator::apply));
            while (queue.size() > count) queue.poll();
            if (queue.size() == count) {
                if (comparator.apply(e, queue.peek()) > 0) {
                    queue.poll();
                    queue.offer(e);
                }
            } else {
                queue.offer(e);
            }
        });
        return explicitCollect(queues.keySet().stream(), Function.identity(), key -> queues.get(key).reverse(), queues.size());
    }

    public static <E, K> Map<K, List<E>> topN(Consumer<Consumer<E>> runnable, Function<E, ILTag<K>> group,
                                              Predicate<E> filter, BiFunction<E, E, Integer> comparator) {
        return topN(runnable, group, filter, comparator, false);
    }

    public static <E, K> Map<K, List<E>> topN(Supplier<E> supplier, Function<E, ILTag<K>> group,
                                              Predicate<E> filter, BiFunction<E, E, Integer> comparator,
                                              boolean concurrent) {
        return topN(Runner.runnableNoNull(supplier), group, filter, comparator, concurrent);
    }

    public static <E, K> Map<K, List<E>> topN(Supplier<E> supplier, Function<E, ILTag<K>> group,
                                              Predicate<E> filter, BiFunction<E, E, Integer> comparator) {
        return topN(supplier, group, filter, comparator, false);
    }

    public static <E, K> Map<K, List<E>> topN(Collection<E> dataset, Function<E, ILTag<K>> group,
                                              Predicate<E> filter, BiFunction<E, E, Integer> comparator) {
        // Collection input always takes the single-threaded path.
        return topN(Runner.runnable(dataset), group, filter, comparator, false);
    }

    /**
     * Works like topN with a fixed limit of one. Each key holds one element, replaced only when a
     * new element compares greater than it, and the result maps the key to that element, taken out
     * with poll.
     */
    public static <E, K> Map<K, E> topOne(Consumer<Consumer<E>> runnable, Function<E, K> group,
                                          Predicate<E> filter, BiFunction<E, E, Integer> comparator, boolean concurrent) {
        if (concurrent) {
            Map<K, ConcurrentRBBSTPQueue<E>> queues = new ConcurrentHashMap<>();
            runnable.accept(e -> {
                if (e == null) return;
                if (filter != null && !filter.test(e)) return;
                K key = group.apply(e);
                ConcurrentRBBSTPQueue<E> queue = queues.computeIfAbsent(key, k -> ConcurrentMinPQueue.of(comparator::apply));
                synchronized (queue) {
                    while (queue.size() > 1) queue.poll();
                    if (queue.size() == 1) {
                        if (comparator.apply(e, queue.peek()) > 0) {
                            queue.poll();
                            queue.offer(e);
                        }
                    } else {
                        queue.offer(e);
                    }
                }
            });
            return explicitCollect(queues.keySet().stream(), Function.identity(), key -> queues.get(key).poll(), queues.size());
        }
        Map<K, RBBSTPQueue<E>> queues = new HashMap<>();
        runnable.accept(e -> {
            if (e == null) return;
            if (filter != null && !filter.test(e)) return;
            K key = group.apply(e);
            RBBSTPQueue<E> queue = queues.computeIfAbsent(key, k -> MinPQueue.of(comparator::apply));
            while (queue.size() > 1) queue.poll();
            if (queue.size() == 1) {
                if (comparator.apply(e, queue.peek()) > 0) {
                    queue.poll();
                    queue.offer(e);
                }
            } else {
                queue.offer(e);
            }
        });
        return explicitCollect(queues.keySet().stream(), Function.identity(), key -> queues.get(key).poll(), queues.size());
    }

    public static <E, K> Map<K, E> topOne(Consumer<Consumer<E>> runnable, Function<E, K> group,
                                          Predicate<E> filter, BiFunction<E, E, Integer> comparator) {
        return topOne(runnable, group, filter, comparator, false);
    }

    public static <E, K> Map<K, E> topOne(Supplier<E> supplier, Function<E, K> group,
                                          Predicate<E> filter, BiFunction<E, E, Integer> comparator,
                                          boolean concurrent) {
        return topOne(Runner.runnableNoNull(supplier), group, filter, comparator, concurrent);
    }

    public static <E, K> Map<K, E> topOne(Supplier<E> supplier, Function<E, K> group,
                                          Predicate<E> filter, BiFunction<E, E, Integer> comparator) {
        return topOne(supplier, group, filter, comparator, false);
    }

    public static <E, K> Map<K, E> topOne(Collection<E> dataset, Function<E, K> group,
                                          Predicate<E> filter, BiFunction<E, E, Integer> comparator) {
        return topOne(Runner.runnable(dataset), group, filter, comparator, false);
    }


    /**
     * Reduces all elements of each key into one value, with an ILTag per key as accumulator: the
     * tag counts accepted elements and the data holds the running result. While the tag reads 0
     * the element is stored as is; later ones go through merger(current, next). A key with one
     * element maps to it directly, and any other key maps to mapper applied to the accumulator;
     * summing 2, 4 and 6 gives mapper data 12 and tag 3.
     */
    public static <E, K> Map<K, E> merge(Consumer<Consumer<E>> runnable, Function<E, K> group,
                                          Predicate<E> filter, BiFunction<E, E, E> merger,
                                          Function<ILTag<E>, E> mapper, boolean concurrent) {
        if (concurrent) {
            Map<K, ILTag<E>> ilTags = new ConcurrentHashMap<>();
            // One lock guards the updates of every key. The merge and the count increment must
            // happen together; otherwise two threads could both read tag 0, and one element would
            // overwrite the other.
            Lock lock = new ReentrantLock();
            runnable.accept(e -> {
                if (e == null) return;
                if (filter != null && !filter.test(e)) return;
                K key = group.apply(e);
                ILTag<E> ilTag = ilTags.computeIfAbsent(key, k -> new ILTag<>());
                lock.lock();
                try {
                    ilTag.setData(ilTag.getTag() == 0 ? e : merger.apply(ilTag.getData(), e));
                    ilTag.setTag(ilTag.getTag() + 1);
                } finally {
                    lock.unlock();
                }
            });
            return explicitCollect(ilTags.keySet().stream(), Function.identity(),
                    key -> {
                        ILTag<E> ilTag = ilTags.get(key);
                        // A key with exactly one element bypasses mapper, so mapper only sees
                        // counts of 2 or more.
                        return ilTag.getTag() == 1 ? ilTag.getData() : mapper.apply(ilTag);
                    }, ilTags.size());
        }
        // Same accumulation without a lock, for a single feeding thread.
        Map<K, ILTag<E>> ilTags = new HashMap<>();
        runnable.accept(e -> {
            if (e == null) return;
            if (filter != null && !filter.test(e)) return;
            K key = group.apply(e);
            ILTag<E> ilTag = ilTags.computeIfAbsent(key, k -> new ILTag<>());
            ilTag.setData(ilTag.getTag() == 0 ? e : merger.apply(ilTag.getData(), e));
            ilTag.setTag(ilTag.getTag() + 1);
        });
        return explicitCollect(ilTags.keySet().stream(), Function.identity(),
                key -> {
                    ILTag<E> ilTag = ilTags.get(key);
                    return ilTag.getTag() == 1 ? ilTag.getData() : mapper.apply(ilTag);
                }, ilTags.size());
    }

    public static <E, K> Map<K, E> merge(Consumer<Consumer<E>> runnable, Function<E, K> group,
                                         Predicate<E> filter, BiFunction<E, E, E> merger,
                                         Function<ILTag<E>, E> mapper) {
        return merge(runnable, group, filter, merger, mapper, false);
    }

    public static <E, K> Map<K, E> merge(Supplier<E> supplier, Function<E, K> group,
                                         Predicate<E> filter, BiFunction<E, E, E> merger,
                                         Function<ILTag<E>, E> mapper, boolean concurrent) {
        return merge(Runner.runnableNoNull(supplier), group, filter, merger, mapper, concurrent);
    }

    public static <E, K> Map<K, E> merge(Supplier<E> supplier, Function<E, K> group,
                                         Predicate<E> filter, BiFunction<E, E, E> merger,
                                         Function<ILTag<E>, E> mapper) {
        return merge(supplier, group, filter, merger, mapper, false);
    }

    public static <E, K> Map<K, E> merge(Collection<E> dataset, Function<E, K> group,
                                         Predicate<E> filter, BiFunction<E, E, E> merger,
                                         Function<ILTag<E>, E> mapper) {
        return merge(Runner.runnable(dataset), group, filter, merger, mapper, false);
    }
}
