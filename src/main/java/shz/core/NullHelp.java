package shz.core;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * 空值判断
 */
public final class NullHelp {
    private NullHelp() {
        throw new IllegalStateException();
    }

    /**
     * null、空字符序列、空集合、空Map、长度为0的数组
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) return true;
        if (obj instanceof CharSequence) return ((CharSequence) obj).length() == 0;
        if (obj instanceof Collection) return ((Collection<?>) obj).isEmpty();
        if (obj instanceof Map) return ((Map<?, ?>) obj).isEmpty();
        return obj.getClass().isArray() && Array.getLength(obj) == 0;
    }

    public static boolean nonEmpty(Object obj) {
        return !isEmpty(obj);
    }

    /**
     * null或仅含空白的字符序列，其它对象均不为空白
     */
    public static boolean isBlank(Object obj) {
        if (obj == null) return true;
        return obj instanceof CharSequence && obj.toString().isBlank();
    }

    public static boolean nonBlank(Object obj) {
        return !isBlank(obj);
    }

    /**
     * 条件成立时抛出{@link IllegalArgumentException}
     */
    public static void requireNon(boolean condition) {
        if (condition) throw new IllegalArgumentException();
    }
}
