package shz.core;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Objects;

/**
 * 通用工具
 */
public final class Help {
    private Help() {
        throw new IllegalStateException();
    }

    /**
     * 相等，数组按内容比较
     */
    public static boolean equals(Object a, Object b) {
        return Objects.deepEquals(a, b);
    }

    public static boolean isTrue(Boolean b) {
        return Boolean.TRUE.equals(b);
    }

    /**
     * 转字符串，数组按内容
     */
    public static String toString(Object obj) {
        if (obj == null) return null;
        if (!obj.getClass().isArray()) return String.valueOf(obj);
        String s = Arrays.deepToString(new Object[]{obj});
        return s.substring(1, s.length() - 1);
    }

    /**
     * 截断保留n位小数（向下舍去）
     */
    public static double setScale(double value, int n) {
        return BigDecimal.valueOf(value).setScale(n, RoundingMode.DOWN).doubleValue();
    }
}
