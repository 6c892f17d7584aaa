package shz.core.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

import shz.core.Coder;

class CacheKeyBuilderTest {
    static class Query {
        String 张三 = "z";
        String 李四 = "l";
        String 王五 = "w";
        Page page = new Page();
    }

    static class Page {
        int size = 10;
    }

    @Test
    void keys() {
        // 成员名按拼音排序：page.size, li, wang, zhang
        assertEquals("user:10-l-w-z", CacheKeyBuilder.of("user").append(new Query()).key());
        // Only the named members are used, still in pinyin order: page.size comes before 张三.
        assertEquals("user:10-z", CacheKeyBuilder.of("user").append(new Query(), "张三", "page.size").key());
        // A list keeps its order (3-1-2) and a set is sorted (a-b). Null, "" and an empty list
        // each give "null".
        assertEquals("k:3-1-2:a-b:x-y:42:null:null:null", CacheKeyBuilder.of("k").append(List.of(3, 1, 2)).append(Set.of("b", "a"))
                .append(new String[]{"x", "y"}).append(42).append(null).append("").append(Collections.emptyList()).key());

        // Both sets give 1-2, whatever their insertion order.
        assertEquals("ids:1-2:1-2", CacheKeyBuilder.of("ids").append(new LinkedHashSet<>(List.of(2L, 1L)))
                .append(new LinkedHashSet<>(List.of(1L, 2L))).key());

        List<Integer> many = IntStream.range(0, 100).boxed().collect(Collectors.toList());
        String joined = many.stream().map(String::valueOf).collect(Collectors.joining("-"));
        // A long part, here the 100 numbers joined by '-', is replaced by the MD5 of that text.
        assertEquals("big:" + Coder.md5(joined.getBytes()), CacheKeyBuilder.of("big").append(many).key());
    }
}
