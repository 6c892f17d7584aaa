/*
 * Common contract for enums that carry a code and a value besides their name, with static lookups
 * that work on any such enum class. Each lookup takes the constants from EnumHelp.enumSet and
 * filters them with a predicate. get returns the first match or null, and gets returns all matches
 * in order. The name, code and value variants build these predicates, and the plural variants
 * build them from a set of wanted keys.
 */
package shz.core.enums;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import shz.core.Help;
import shz.core.NullHelp;
import shz.core.ToList;
import shz.core.ToSet;

/**
 * 枚举接口
 *
 */
public interface IEnum<C, V> {

    /**
     * @see Enum#name()
     */
    String name();

    /**
     * @see Enum#ordinal()
     */
    int ordinal();

    /**
     * 获取编码
     */
    C getCode();

    /**
     * 获取值
     */
    V getValue();

    //公共通用接口

    /**
     * 获取
     */
    static <T extends IEnum<?, ?>> T get(Class<T> clazz, Predicate<T> predicate) {
        List<T> list = EnumHelp.enumSet(clazz);
        // A class with no constants has nothing to match, so the result is null.
        if (list.isEmpty()) {
            return null;
        }
        // When several constants satisfy the predicate, the first one in list order wins.
        return list.stream().filter(predicate).findFirst().orElse(null);
    }

    /**
     * 获取
     */
    static <T extends IEnum<?, ?>> List<T> gets(Class<T> clazz, Predicate<T> predicate) {
        List<T> list = EnumHelp.enumSet(clazz);
        if (list.isEmpty()) {
            return Collections.emptyList();
        }
        // Matches keep their list order; the list size only sets the initial capacity.
        return ToList.explicitCollect(list.stream().filter(predicate), list.size());
    }

    /**
     * 按名获取
     */
    static <T extends IEnum<?, ?>> T getByName(Class<T> clazz, String name) {
        return get(clazz, it -> Help.equals(name, it.name()));
    }

    /**
     * 按名获取
     */
    static <T extends IEnum<?, ?>> List<T> getByNames(Class<T> clazz, String... name) {
        if (NullHelp.isEmpty(name)) {
            return Collections.emptyList();
        }
        // Null names are dropped and duplicates collapse into one. If only nulls were given,
        // nothing can match.
        Set<String> keys = ToSet.explicitCollect(Arrays.stream(name).filter(Objects::nonNull), name.length);
        if (keys.isEmpty()) {
            return Collections.emptyList();
        }
        return gets(clazz, it -> keys.contains(it.name()));
    }

    /**
     * 按编码获取
     */
    static <T extends IEnum<?, ?>> T getByCode(Class<T> clazz, Object code) {
        return get(clazz, it -> Help.equals(code, it.getCode()));
    }

    /**
     * 按编码获取
     */
    static <T extends IEnum<?, ?>> List<T> getByCodes(Class<T> clazz, Object... code) {
        if (NullHelp.isEmpty(code)) {
            return Collections.emptyList();
        }
        // Codes are matched by set membership, which relies on the equals and hashCode of the
        // given codes.
        Set<Object> keys = ToSet.asSet(code);
        return gets(clazz, it -> keys.contains(it.getCode()));
    }

    /**
     * 按值获取
     */
    static <T extends IEnum<?, ?>> T getByValue(Class<T> clazz, Object value) {
        // Compares each constant's value with Help.equals and returns the first that matches.
        return get(clazz, it -> Help.equals(value, it.getValue()));
    }

    /**
     * 按值获取
     */
    static <T extends IEnum<?, ?>> List<T> getByValues(Class<T> clazz, Object... value) {
        if (NullHelp.isEmpty(value)) {
            return Collections.emptyList();
        }
        Set<Object> keys = ToSet.asSet(value);
        return gets(clazz, it -> keys.contains(it.getValue()));
    }

}
