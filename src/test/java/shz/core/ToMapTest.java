package shz.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import shz.core.model.tag.ixx.ILTag;

class ToMapTest {
    record Pair(String key, Integer value) {
    }

    @Test
    void buildAndCollect() {
        Map<String, Integer> built = ToMap.<String, Integer>get(2).put("a", 1).put(Map.of("b", 2)).build();
        assertEquals(Map.of("a", 1, "b", 2), built);

        // For a duplicate key, a later value replaces an earlier one but null does not, so c keeps
        // 1 and a ends at 4.
        List<Pair> pairs = List.of(new Pair("c", 1), new Pair("a", 2), new Pair("c", null), new Pair("b", 3), new Pair("a", 4));
        Map<String, Integer> expected = Map.of("a", 4, "b", 3, "c", 1);
        assertEquals(expected, pairs.stream().collect(ToMap.collector(Pair::key, Pair::value)));
        assertEquals(expected, ToMap.explicitCollect(pairs.stream(), Pair::key, Pair::value, 4));
        // Nulls are filtered out first because Integer::sum cannot unbox null, and a sums to 2 + 4
        // = 6.
        assertEquals(Map.of("a", 6, "b", 3, "c", 1), pairs.stream().filter(p -> p.value() != null)
                .collect(ToMap.collector(Pair::key, Pair::value, Integer::sum, TreeMap::new)));
        assertEquals(expected, pairs.parallelStream().collect(ToMap.collector(Pair::key, Pair::value, 0)));

        // Passing true keeps keys in first-seen order: c, a, b.
        Map<String, Integer> ordered = ToMap.collect(pairs.stream(), Pair::key, Pair::value, true, 100);
        assertEquals(List.of("c", "a", "b"), new ArrayList<>(ordered.keySet()));
        assertEquals(expected, ordered);
        assertEquals(List.of("c", "a", "b"), new ArrayList<>(ToMap.collect(pairs.stream(), Pair::key, Pair::value, true).keySet()));
        // With a size argument the result stays writable; without one, an empty stream gives a map
        // that rejects put.
        Map<String, Integer> room = ToMap.collect(Stream.<Pair>empty(), Pair::key, Pair::value, 2);
        room.put("x", 1);
        assertThrows(UnsupportedOperationException.class, () -> ToMap.collect(Stream.<Pair>empty(), Pair::key, Pair::value).put("x", 1));
        assertTrue(ToMap.explicitCollect(Stream.<Pair>empty(), Pair::key, Pair::value, 3).isEmpty());

        List<String> words = List.of("apple", "avocado", "banana", "blueberry", "axe");
        Map<Character, Map<Integer, String>> unique = ToMap.unique(words, w -> w.charAt(0), String::length);
        assertEquals(Map.of('a', Map.of(5, "apple", 7, "avocado", 3, "axe"), 'b', Map.of(6, "banana", 9, "blueberry")), unique);
        Map<Character, String> last = ToMap.unique(words, w -> w.charAt(0));
        assertEquals(Map.of('a', "axe", 'b', "blueberry"), last);
        // Here the first function gives the value and the second gives the key. The last word per
        // key wins, so a maps to 3.
        Map<Character, Integer> lengths = ToMap.uniqueMapper(words, String::length, w -> w.charAt(0));
        assertEquals(Map.of('a', 3, 'b', 9), lengths);
        assertTrue(ToMap.unique(List.of(), w -> w).isEmpty());
    }

    static class Inner {
        String x = "ix";
        Deep deep = new Deep();
    }

    static class Deep {
        int z = 3;
        Outer back;
    }

    static class Outer {
        String name = "out";
        Integer none;
        List<String> tags = List.of("t");
        Inner inner = new Inner();
    }

    @Test
    void beansToMaps() {
        Outer outer = new Outer();
        // Only top-level fields are included; null-valued ones stay, and nested beans are kept as
        // objects.
        Map<String, ?> simple = ToMap.getSimple(outer);
        assertEquals(List.of("inner", "name", "none", "tags"), simple.keySet().stream().sorted().toList());
        assertEquals(outer.inner, simple.get("inner"));
        Map<String, ?> prefixed = ToMap.getSimple(outer, f -> f.getType() == String.class, "o");
        assertEquals(Map.of("o.name", "out"), prefixed);
        // A map is returned unchanged without a prefix and nested under it with one. A plain value
        // appears only under a prefix.
        assertEquals(Map.of("k", 1), ToMap.getSimple(Map.of("k", 1)));
        assertEquals(Map.of("o", Map.of("k", 1)), ToMap.getSimple(Map.of("k", 1), null, "o"));
        assertTrue(ToMap.getSimple("text").isEmpty());
        assertEquals(Map.of("o", "text"), ToMap.getSimple("text", null, "o"));

        // Nested beans become dotted keys, null fields are dropped, and lists stay whole values.
        Map<String, ?> deep = ToMap.getDeep(outer);
        assertEquals(Map.of("name", "out", "tags", List.of("t"), "inner.x", "ix", "inner.deep.z", 3), deep);
        // The last argument limits nesting: with 1, inner.x appears but inner.deep.z does not.
        assertEquals(Map.of("name", "out", "tags", List.of("t"), "inner.x", "ix"), ToMap.getDeep(outer, null, null, 1));
        assertEquals(Map.of("o.inner.x", "ix", "o.name", "out"), ToMap.getDeep(outer, f -> f.getType() != List.class && f.getType() != Deep.class, "o", 0));
        outer.inner.deep.back = outer;
        // The back reference from deep to outer is not followed, so the result is unchanged.
        assertEquals(deep, ToMap.getDeep(outer), "a reference back to a parent is not followed");

        assertEquals(Map.of("name", "out", "tags", List.of("t"), "inner", Map.of("x", "ix", "deep", Map.of("z", 3))), ToMap.groupDeep(deep));
        assertTrue(ToMap.groupDeep(Map.of()).isEmpty());
    }

    record Score(String group, int value) {
    }

    static final List<Score> SCORES = Arrays.asList(new Score("a", 2), new Score("b", 5), null, new Score("a", 9),
            new Score("a", 4), new Score("c", 1), new Score("a", 7), new Score("b", 3));

    static Supplier<Score> supplier(Collection<Score> scores) {
        // Null is this supplier's end marker, so the list's null is dropped before iterating.
        Iterator<Score> it = scores.stream().filter(s -> s != null).iterator();
        return () -> it.hasNext() ? it.next() : null;
    }

    @Test
    void groupedSelection() {
        // The tag carries the group and how many to keep: three for a, one for the rest.
        Function<Score, ILTag<String>> top = s -> {
            ILTag<String> tag = new ILTag<>();
            tag.setData(s.group());
            tag.setTag(s.group().equals("a") ? 3 : 1);
            return tag;
        };
        Consumer<Consumer<Score>> runnable = SCORES::forEach;
        // Filtering out values of 1 empties group c, while a keeps its three largest values in
        // descending order.
        Map<String, List<Integer>> expected = Map.of("a", List.of(9, 7, 4), "b", List.of(5));
        for (Map<String, List<Score>> result : List.of(
                ToMap.topN(runnable, top, s -> s.value() > 1, (x, y) -> x.value() - y.value()),
                ToMap.topN(runnable, top, s -> s.value() > 1, (x, y) -> x.value() - y.value(), true),
                ToMap.topN(supplier(SCORES), top, s -> s.value() > 1, (x, y) -> x.value() - y.value()),
                ToMap.topN(supplier(SCORES), top, s -> s.value() > 1, (x, y) -> x.value() - y.value(), true),
                ToMap.topN(SCORES, top, s -> s.value() > 1, (x, y) -> x.value() - y.value()))) {
            Map<String, List<Integer>> values = new HashMap<>();
            result.forEach((k, v) -> values.put(k, v.stream().map(Score::value).toList()));
            assertEquals(expected, values);
        }

        // The reversed comparator makes topOne pick each group's smallest value.
        Map<String, Integer> lowest = Map.of("a", 2, "b", 3, "c", 1);
        for (Map<String, Score> result : List.of(
                ToMap.topOne(runnable, Score::group, null, (x, y) -> y.value() - x.value()),
                ToMap.topOne(runnable, Score::group, null, (x, y) -> y.value() - x.value(), true),
                ToMap.topOne(supplier(SCORES), Score::group, null, (x, y) -> y.value() - x.value()),
                ToMap.topOne(supplier(SCORES), Score::group, null, (x, y) -> y.value() - x.value(), true),
                ToMap.topOne(SCORES, Score::group, null, (x, y) -> y.value() - x.value()))) {
            Map<String, Integer> values = new HashMap<>();
            result.forEach((k, v) -> values.put(k, v.value()));
            assertEquals(lowest, values);
        }

        // 每组求平均：a = (2 + 9 + 4 + 7) / 4，b = (5 + 3) / 2，c 仅一个元素原样返回
        Function<ILTag<Score>, Score> average = tag -> new Score(tag.getData().group(), tag.getData().value() / tag.getTag());
        Map<String, Score> averages = Map.of("a", new Score("a", 5), "b", new Score("b", 4), "c", new Score("c", 1));
        for (Map<String, Score> result : List.of(
                ToMap.merge(runnable, Score::group, null, (x, y) -> new Score(x.group(), x.value() + y.value()), average),
                ToMap.merge(runnable, Score::group, null, (x, y) -> new Score(x.group(), x.value() + y.value()), average, true),
                ToMap.merge(supplier(SCORES), Score::group, null, (x, y) -> new Score(x.group(), x.value() + y.value()), average),
                ToMap.merge(supplier(SCORES), Score::group, null, (x, y) -> new Score(x.group(), x.value() + y.value()), average, true),
                ToMap.merge(SCORES, Score::group, null, (x, y) -> new Score(x.group(), x.value() + y.value()), average))) {
            assertEquals(averages, result);
        }
        Score single = new Score("s", 8);
        // This checks identity, not equality: a one-element group is returned as is, without the
        // merge or the finishing function.
        assertTrue(ToMap.merge(List.of(single), Score::group, null, (x, y) -> null, average).get("s") == single);
    }
}
