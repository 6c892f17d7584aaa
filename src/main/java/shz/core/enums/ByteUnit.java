/*
 * Byte size units whose value is a power-of-two exponent. They convert values between units and
 * into bytes, and render sizes as text such as 1.5KB. Shifts by the exponent stand in for
 * multiplying or dividing by 1024 per step.
 */
package shz.core.enums;

import java.math.BigDecimal;

import shz.core.Help;

/**
 * 字节单位
 *
 */
public enum ByteUnit implements NameCodeEnum<Integer> {
    /**
     * Each value is an exponent of 2: T is 2^40 bytes and KB is 2^10.
     */
    T(40),
    G(30),
    MB(20),
    KB(10),
    B(0) {
        @Override
        public String toString(long size, int scale) {
            // Bytes have no fractional part, so the size is printed as it is, for example 512B.
            return size + name();
        }
    },
    ;

    private final Integer value;

    ByteUnit(Integer value) {
        this.value = value;
    }

    @Override
    public Integer getValue() {
        return value;
    }

    /**
     * 由当前单位转换到目标单位
     *
     * @param val  值
     * @param unit 目标单位
     * @param n    精度
     * @return 目标单位的值
     */
    public double toUnit(double val, ByteUnit unit, int n) {
        // shift is the difference of the exponents. G to MB gives 10, so 1.5 becomes 1536. KB to
        // MB gives -10, so 512 becomes 0.5, rounded to n places.
        int shift = value - unit.value;
        if (shift == 0) {
            return val;
        }
        if (shift > 0) {
            return val * (1L << shift);
        }
        return Help.setScale(val / (1L << -shift), n);
    }

    /**
     * 转换单位为字节
     */
    public long toBytes(double val) {
        // Any fraction of a byte is cut off by the long cast.
        return (long) (value == 0 ? val : val * (1L << value));
    }

    /**
     * 获取单位值字符串, 保留n位小数, 可能不存在, 如: 1G
     *
     * @param n 精度, 大于0才生效
     */
    public String toString(long size, int n) {
        // Whole units come from an unsigned shift; for KB, 1536 >>> 10 = 1.
        StringBuilder sb = new StringBuilder().append(size >>> value);

        //小数部分
        if (n > 0) {
            // Only the low value bits, the remainder below one unit, are kept. For 1536 in KB this
            // is 512, which divides to 0.5.
            size &= ~(-1L << value);
            String d = BigDecimal.valueOf(Help.setScale(1D * size / (1L << value), n)).stripTrailingZeros().toPlainString();
            if (!d.endsWith(".0")) {
                // Appends from the decimal point on, so 0.5 becomes .5 and the result reads 1.5KB.
                sb.append(d, 1, d.length());
            }
        }
        return sb.append(name()).toString();
    }

    /**
     * 获取单位值字符串, 保留3位小数
     */
    public String toString(long size) {
        return toString(size, 3);
    }

    /**
     * 获取最大单位字符串, 保留n位小数
     *
     * @param n 精度, 大于0才生效
     */
    public static String format(long size, int n) {
        // Picks the largest unit that holds at least one whole unit, so 2048 is shown in KB as
        // 2KB.
        if (size >>> T.value > 0) {
            return T.toString(size, n);
        } else if (size >>> G.value > 0) {
            return G.toString(size, n);
        } else if (size >>> MB.value > 0) {
            return MB.toString(size, n);
        } else if (size >>> KB.value > 0) {
            return KB.toString(size, n);
        } else {
            return B.toString(size, n);
        }
    }

    /**
     * 获取最大单位字符串, 保留3位小数
     */
    public static String format(long size) {
        return format(size, 3);
    }

}
