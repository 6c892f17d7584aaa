/*
 * Builds cache key strings that start with a prefix, adding one ':'-separated segment per appended
 * argument. An argument's flattened properties are joined with '-' in Chinese collation order of
 * their names. Collections and arrays are joined element by element, and any result over 200
 * characters becomes its MD5. key() hands out the string and drops the buffer, so the builder
 * cannot be used afterwards.
 */
package shz.core.cache;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import shz.core.AccessibleHelp;
import shz.core.Coder;
import shz.core.Help;
import shz.core.NullHelp;
import shz.core.ToList;
import shz.core.ToMap;

/**
 * 缓存key构造器
 */
public final class CacheKeyBuilder {
    StringBuilder sb;
    private CacheKeyBuilder(int capacity) { sb = new StringBuilder(capacity); }
    public static CacheKeyBuilder of(String key, int capacity) {
        // Capacity is the prefix length plus the extra room requested.
        var cacheKeyBuilder = new CacheKeyBuilder(key.length() + capacity);
        cacheKeyBuilder.sb.append(key);
        return cacheKeyBuilder;
    }
    public static CacheKeyBuilder of(String key) { return of(key, 100); }

    public CacheKeyBuilder append(Object arg, String... keys) {
        sb.append(":");
        if (NullHelp.isEmpty(arg)) {
            sb.append("null");
            return this;
        }
        // Example: properties {b=2, a=1} on prefix "user" yield "user:1-2".
        var deep = ToMap.getDeep(arg);
        Map<String, String> map = ToMap.get(deep.size()).build();
        deep.forEach((k, v) -> map.put(k, Help.toString(v)));
        // Without properties, only collections, arrays and types AccessibleHelp.isCommon accepts
        // give a real value; maps and other objects append "null".
        if (map.isEmpty()) {
            if (arg instanceof Collection) sb.append(generateKey((Collection<?>) arg));
            else if (arg instanceof Object[]) sb.append(generateKey((Object[]) arg));
            else if (arg instanceof Map) sb.append("null");
            else if (AccessibleHelp.isCommon(arg.getClass())) sb.append(arg);
            else sb.append("null");
            return this;
        }
        generateKey(sb, map, keys);
        return this;
    }
    public static String generateKey(Collection<?> collection) {
        // 默认使用拼音排序
        List<?> list;
        // Lists keep their own order. Other collections are stringified and sorted, so a set's
        // iteration order does not change the key.
        if (collection instanceof List) list = (List<?>) collection;
        else list = ToList.explicitCollect(collection.stream().map(String::valueOf)
                .sorted(Collator.getInstance(Locale.CHINA)), collection.size());
        var sb = new StringBuilder(100);
        sb.append(list.get(0));
        var size = list.size();
        for (int i = 1; i < size; i++)
            sb.append("-")
                .append(list.get(i));
        var str = sb.toString();
        // Example: a 250-character join is replaced by the MD5 of its default-charset bytes.
        return str.length() > 200 ? Coder.md5(str.getBytes()) : str;
    }
    public static String generateKey(Object[] array) {
        var sb = new StringBuilder(100);
        sb.append(array[0]);
        for (int i = 1; i < array.length; i++)
            sb.append("-")
                .append(array[i]);
        var str = sb.toString();
        return str.length() > 200 ? Coder.md5(str.getBytes()) : str;
    }
    public static void generateKey(StringBuilder sb, Map<String, String> map, String... keys) {
        // Given keys choose and order the properties used. A key absent from the map appends
        // "null". Sorting the Arrays.asList view reorders the caller's keys array too.
        List<String> list = NullHelp.isEmpty(keys) ? new ArrayList<>(map.keySet()) : Arrays.asList(keys);
        // 默认使用拼音排序
        list.sort(Collator.getInstance(Locale.CHINA));
        sb.append(map.get(list.get(0)));
        for (int i = 1, s = list.size(); i < s; i++)
            sb.append("-")
                .append(map.get(list.get(i)));
    }

    public String key() {
        var key = sb.toString();
        // Clearing the buffer makes any later append or key call throw NullPointerException.
        sb = null;
        return key;
    }
}
