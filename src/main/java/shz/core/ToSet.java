package shz.core;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Set构建与收集
 */
public final class ToSet {
    private ToSet() {
        throw new IllegalStateException();
    }

    /**
     * 保持插入顺序的集合
     */
    @SafeVarargs
    public static <T> Set<T> asSet(T... values) {
        if (values == null || values.length == 0) return Collections.emptySet();
        return new LinkedHashSet<>(Arrays.asList(values));
    }

    public static <T> Set<T> explicitCollect(Stream<T> stream, int initialCapacity) {
        Set<T> set = stream.collect(Collectors.toCollection(() -> new HashSet<>(Math.max(initialCapacity, 0))));
        return set.isEmpty() ? Collections.emptySet() : set;
    }
}
