/*
 * Treats strings over a chosen alphabet as non-negative numbers whose base is the alphabet length,
 * and whose digit values are char positions looked up through a CharIndex. It implements
 * increment, decrement, comparison, addition, subtraction and conversion to and from long. Digits
 * run most significant first, so arithmetic starts at the last char and carries or borrows
 * leftwards by looping or recursion. Shared instances exist for each ArrayConstant alphabet, and
 * of returns them by identity. chars[0] acts as zero and chars[1] as one, so carries and borrows
 * assume an alphabet of at least two chars.
 */
package shz.core.structure;

import java.util.concurrent.atomic.AtomicBoolean;

import shz.core.stack.a.CArrayStack;

import static shz.core.constant.ArrayConstant.*;

/**
 * 〈字符串位运算〉<br>
 * 作用：将 char[] 按序增长。看作数字（仅支持正数），实现字符数字的比较、加法、等运算处理
 */
public final class StringDigit {
    public final char[] chars;

    /**
     * Gives each char its digit value, which is its position in chars.
     */
    private final CharIndex charIndex;

    private StringDigit(char[] chars) {
        this.charIndex = CharIndex.of(chars);
        this.chars = chars;
    }

    public final static StringDigit C2;
    public final static StringDigit C8;
    public final static StringDigit C10;
    public final static StringDigit C16;
    public final static StringDigit C94;

    public final static StringDigit UPPERCASE;
    public final static StringDigit LOWERCASE;
    public final static StringDigit SYMBOL;
    public final static StringDigit DIGIT_UPPERCASE;
    public final static StringDigit DIGIT_LOWERCASE;
    public final static StringDigit DIGIT_ALPHABET;

    public final static StringDigit CLASS_NAME;
    public final static StringDigit CLASS_TYPE;

    public final static StringDigit IP_V4;
    public final static StringDigit IP_V6;
    public final static StringDigit DOMAIN;
    public final static StringDigit PATH;
    public final static StringDigit SIMPLE_PATH;

    public final static StringDigit UID;
    public final static StringDigit UID_ALPHABET;

    static {
        C2 = new StringDigit(CHAR_ARRAY_2);
        C8 = new StringDigit(CHAR_ARRAY_8);
        C10 = new StringDigit(CHAR_ARRAY_10);
        C16 = new StringDigit(CHAR_ARRAY_16);
        C94 = new StringDigit(CHAR_ARRAY_94);

        UPPERCASE = new StringDigit(CHAR_UPPERCASE);
        LOWERCASE = new StringDigit(CHAR_LOWERCASE);
        SYMBOL = new StringDigit(CHAR_SYMBOL);
        DIGIT_UPPERCASE = new StringDigit(CHAR_DIGIT_UPPERCASE);
        DIGIT_LOWERCASE = new StringDigit(CHAR_DIGIT_LOWERCASE);
        DIGIT_ALPHABET = new StringDigit(CHAR_DIGIT_ALPHABET);

        CLASS_NAME = new StringDigit(CHAR_CLASS_NAME);
        CLASS_TYPE = new StringDigit(CHAR_CLASS_TYPE);

        IP_V4 = new StringDigit(CHAR_IP_V4);
        IP_V6 = new StringDigit(CHAR_IP_V6);
        DOMAIN = new StringDigit(CHAR_DOMAIN);
        PATH = new StringDigit(CHAR_PATH);
        SIMPLE_PATH = new StringDigit(CHAR_SIMPLE_PATH);

        UID = new StringDigit(CHAR_UID);
        UID_ALPHABET = new StringDigit(CHAR_UID_ALPHABET);
    }

    public static StringDigit of(char[] chars) {
        if (chars == null || chars.length == 0) throw new NullPointerException();
        if (chars == CHAR_ARRAY_2) return C2;
        if (chars == CHAR_ARRAY_8) return C8;
        if (chars == CHAR_ARRAY_10) return C10;
        if (chars == CHAR_ARRAY_16) return C16;
        if (chars == CHAR_ARRAY_94) return C94;
        if (chars == CHAR_UPPERCASE) return UPPERCASE;
        if (chars == CHAR_LOWERCASE) return LOWERCASE;
        if (chars == CHAR_SYMBOL) return SYMBOL;
        if (chars == CHAR_DIGIT_UPPERCASE) return DIGIT_UPPERCASE;
        if (chars == CHAR_DIGIT_LOWERCASE) return DIGIT_LOWERCASE;
        if (chars == CHAR_DIGIT_ALPHABET) return DIGIT_ALPHABET;
        if (chars == CHAR_CLASS_NAME) return CLASS_NAME;
        if (chars == CHAR_CLASS_TYPE) return CLASS_TYPE;
        if (chars == CHAR_IP_V4) return IP_V4;
        if (chars == CHAR_IP_V6) return IP_V6;
        if (chars == CHAR_DOMAIN) return DOMAIN;
        if (chars == CHAR_PATH) return PATH;
        if (chars == CHAR_SIMPLE_PATH) return SIMPLE_PATH;
        if (chars == CHAR_UID) return UID;
        if (chars == CHAR_UID_ALPHABET) return UID_ALPHABET;
        return new StringDigit(chars);
    }

    /**
     * 字符串数字 + 1
     *
     * @param s 字符串数字
     */
    public String increment(String s) {
        // Null or empty input is returned unchanged.
        if (s == null || s.length() == 0) return s;
        int len = s.length();
        int idx = len - 1;
        char[] array = s.toCharArray();
        while (true) {
            int index = charIndex.idx(array[idx]);
            // 当前序号值最大
            if (index == chars.length - 1) {
                if (idx == 0) {
                    // 最高位进位，长度加一
                    array[0] = chars[0];
                    // Every digit was the maximum, so all become chars[0] under a new leading one;
                    // with alphabet "0123456789", "99" becomes "100".
                    return chars[1] + new String(array);
                } else {
                    // 当前位归零，向高位进位
                    array[idx] = chars[0];
                    idx--;
                }
            } else {
                array[idx] = chars[index + 1];
                return new String(array);
            }
        }
    }

    /**
     * 字符串数字 - 1
     *
     * @param s 字符串数字
     */
    public String decrement(String s) {
        if (s == null || s.length() == 0) return s;
        int len = s.length();
        int idx = len - 1;
        char[] array = s.toCharArray();
        while (true) {
            int index = charIndex.idx(array[idx]);
            // 当前序号值最小
            if (index == 0) {
                if (idx == 0) {
                    // 最高位为最小值，去掉该位
                    return new String(array, 1, len - 1);
                } else {
                    // 当前位置为最大值，向高位借位
                    array[idx] = chars[chars.length - 1];
                    idx--;
                }
            } else {
                array[idx] = chars[index - 1];
                // 借位后最高位为最小值，去掉该位
                return idx == 0 && index == 1 && len > 1 ? new String(array, 1, len - 1) : new String(array);
            }
        }
    }

    /**
     * 字符串数字, 比较
     *
     * @param s1 字符串数字
     * @param s2 字符串数字
     * @return s1 小于 s2 时，返回负数；相等时，返回零；大于时，返回正数
     */
    public int compare(String s1, String s2) {
        if (s1 == null || s1.length() == 0) {
            return s2 == null || s2.length() == 0 ? 0 : -1;
        }
        if (s2 == null || s2.length() == 0) {
            return 1;
        }
        // 比较长度
        int len = s1.length();
        if (len - s2.length() != 0) {
            return len - s2.length();
        }
        // 比较值
        for (int i = 0; i < len; i++) {
            int diff = charIndex.idx(s1.charAt(i)) - charIndex.idx(s2.charAt(i));
            if (diff != 0) return diff;
        }
        return 0;
    }

    /**
     * s1 大于 s2 时，返回 true；s1 小于等于 s2 时，返回 false
     */
    public boolean gt(String s1, String s2) {
        return compare(s1, s2) > 0;
    }

    /**
     * s1 大于等于 s2 时，返回 true；s1 小于 s2 时，返回 false
     */
    public boolean ge(String s1, String s2) {
        return compare(s1, s2) >= 0;
    }

    /**
     * s1 小于 s2 时，返回 true；s1 大于等于 s2 时，返回 false
     */
    public boolean lt(String s1, String s2) {
        // Negating ge gives strictly less, because compare is a total order on lengths and digits.
        return !ge(s1, s2);
    }

    /**
     * s1 小于等于 s2 时，返回 true；s1 大于 s2 时，返回 false
     */
    public boolean le(String s1, String s2) {
        return !gt(s1, s2);
    }

    /**
     * 获取区间段的 sum 加法：s1 + s2
     *
     * @param s1 字符串数字
     * @param s2 字符串数字
     */
    public String plus(String s1, String s2) {
        if (s1 == null || s1.length() == 0) return s2;
        if (s2 == null || s2.length() == 0) return s1;
        // 确定高低位
        if (s1.length() < s2.length()) {
            String temp = s1;
            s1 = s2;
            s2 = temp;
        }
        char[] lmax = s1.toCharArray();
        char[] lmin = s2.toCharArray();
        int i = lmax.length - 1;
        int j = lmin.length - 1;
        // 默认为 0，需要时设置为 1
        AtomicBoolean carry = new AtomicBoolean();
        for (; j >= 0; j--) {
            plus0(lmax, i, lmin[j], carry);
            i--;
        }
        return carry.get() ? chars[1] + new String(lmax) : new String(lmax);
    }

    /**
     * Adds digit c into lmax[i]; on overflow it wraps the digit and recursively adds one to the
     * next higher position, and at i == -1 it sets carry so plus prepends chars[1]. Example in
     * base 10, "95" + "7": 5+7 wraps to 2, then 9+1 wraps to 0, carry is set, and the result is
     * "102".
     */
    private void plus0(char[] lmax, int i, char c, AtomicBoolean carry) {
        if (i == -1) {
            carry.set(true);
        } else {
            int idx = charIndex.idx(lmax[i]) + charIndex.idx(c);
            if (idx <= chars.length - 1) {
                lmax[i] = chars[idx];
            } else {
                lmax[i] = chars[idx - chars.length];
                i--;
                plus0(lmax, i, chars[1], carry);
            }
        }
    }

    /**
     * 获取区间段的 sum 减法：s1 - s2
     * <p>
     * 使用算法本质：借位
     *
     * @param s1 字符串数字
     * @param s2 字符串数字
     */
    public String minus(String s1, String s2) {
        if (s1 == null || s1.length() == 0) return s2;
        if (s2 == null || s2.length() == 0) return s1;
        // 确定高低位
        if (s1.length() < s2.length()) {
            String temp = s1;
            s1 = s2;
            s2 = temp;
        } else if (s1.length() == s2.length()) {
            if (compare(s1, s2) < 0) {
                String temp = s1;
                s1 = s2;
                s2 = temp;
            }
        }
        char[] lmax = s1.toCharArray();
        char[] lmin = s2.toCharArray();
        int i = lmax.length - 1;
        int j = lmin.length - 1;
        for (; j >= 0; j--) {
            minus0(lmax, i, lmin[j]);
            i--;
        }
        // 去除高位0
        int leadingZeros = 0;
        for (i = 0; i < lmax.length; i++) {
            if (charIndex.idx(lmax[i]) != 0) break;
            leadingZeros++;
        }
        if (leadingZeros == 0) {
            return new String(lmax);
        } else {
            if (leadingZeros == lmax.length) return chars[0] + "";
            else return new String(lmax, leadingZeros, lmax.length - leadingZeros);
        }
    }

    /**
     * Subtracts digit c from lmax[i], borrowing one from the next higher digit when the result is
     * negative; because lmax is at least lmin, the borrow chain always stops before index -1.
     */
    private void minus0(char[] lmax, int i, char c) {
        int idx = charIndex.idx(lmax[i]) - charIndex.idx(c);
        if (idx >= 0) {
            lmax[i] = chars[idx];
        } else {
            lmax[i] = chars[idx + chars.length];
            i--;
            minus0(lmax, i, chars[1]);
        }
    }

    /**
     * 字符串数字，转 long 类型。使用进制相加算法
     */
    public long toLong(String s) {
        // Empty input returns -1, which no valid digit string produces.
        if (s == null || s.length() == 0) return -1L;
        int radix = chars.length;
        int idx = s.length() - 1;
        long sum = 0L, pow = 1L;
        while (idx >= 0) {
            // Accumulates digit times radix^k from the right; there is no overflow check, so long
            // strings wrap under Java long arithmetic.
            sum += charIndex.idx(s.charAt(idx)) * pow;
            pow *= radix;
            idx--;
        }
        return sum;
    }

    public String fromLong(long value) {
        int radix = chars.length;
        // Values below the radix map to a single digit, and zero and negative values both map to
        // chars[0].
        if (value < radix) return value <= 0L ? (chars[0] + "") : (chars[(int) value] + "");
        if (value == radix) return chars[1] + "" + chars[0];
        long m;
        CArrayStack stack = CArrayStack.of();
        // Remainders are pushed from least significant upward, so popping after appending the
        // final quotient restores the most-significant-first order; in base 10, 345 pushes 5 and
        // 4, appends 3, then pops 4 and 5.
        while ((m = value / radix) > 0L) {
            stack.push(chars[(int) (value % radix)]);
            value = m;
        }
        StringBuilder sb = new StringBuilder(stack.size() + 1);
        sb.append(chars[(int) (value % radix)]);
        while (!stack.isEmpty()) {
            sb.append(stack.pop());
        }
        return sb.toString();
    }
}
