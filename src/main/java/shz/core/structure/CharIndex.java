/*
 * Maps each char of a fixed alphabet to its position in that alphabet in constant time, using a
 * dense lookup table. The constructor accepts only chars from 0x20 to 0xFF. It finds the smallest
 * and largest offset from 0x20, allocates an int table spanning that range filled with -1, then
 * writes each char's position into its slot. idx and contains shift a char by 0x20 and the stored
 * offset and reject anything out of range before reading the table. Shared instances are built
 * once for the ArrayConstant alphabets, and of returns them by reference identity.
 */
package shz.core.structure;

import java.util.Arrays;

import static shz.core.constant.ArrayConstant.*;

/**
 * 〈char 序号 〉<br>
 * 作用：根据特定区间的 char 快速获取插入到 char[] 中的序号<br>
 * 原理：根据 char 获取 basis 的差值，找到映射表中对应的原始 char[] 的序号
 */
public final class CharIndex {
    public final char[] chars;
    /**
     * Table size, max - min + 1, covering every offset between the lowest and highest char in the
     * alphabet.
     */
    private final int len;
    private final int[] indexes;
    /**
     * Smallest (char - 0x20) in the alphabet; subtracting it makes the table start at index 0.
     */
    private final int offset;

    private CharIndex(char[] chars) {
        // min starts above and max below every accepted offset, so the first char sets both; for
        // {'a','c'} the offsets are 0x41 and 0x43, giving min 0x41 and len 3.
        int min = 0xE0, max = -1;
        for (char c : chars) {
            int idx = c - 0x20;
            if (idx < 0 || idx > 0xDF) throw new UnsupportedOperationException();
            if (min > idx) min = idx;
            if (max < idx) max = idx;
        }
        this.chars = chars;
        this.len = max - min + 1;
        this.indexes = new int[len];
        this.offset = min;
        // 区间内不属于 chars 的位置标记为 -1
        Arrays.fill(indexes, -1);
        for (int i = 0; i < chars.length; i++) {
            // Later duplicates overwrite earlier ones, so for a repeated char idx returns its last
            // position.
            indexes[chars[i] - 0x20 - min] = i;
        }
    }

    public final static CharIndex C2;
    public final static CharIndex C8;
    public final static CharIndex C10;
    public final static CharIndex C16;
    public final static CharIndex C94;

    public final static CharIndex UPPERCASE;
    public final static CharIndex LOWERCASE;
    public final static CharIndex SYMBOL;
    public final static CharIndex DIGIT_UPPERCASE;
    public final static CharIndex DIGIT_LOWERCASE;
    public final static CharIndex DIGIT_ALPHABET;

    public final static CharIndex CLASS_NAME;
    public final static CharIndex CLASS_TYPE;

    public final static CharIndex IP_V4;
    public final static CharIndex IP_V6;
    public final static CharIndex DOMAIN;
    public final static CharIndex PATH;
    public final static CharIndex SIMPLE_PATH;

    public final static CharIndex UID;
    public final static CharIndex UID_ALPHABET;

    static {
        C2 = new CharIndex(CHAR_ARRAY_2);
        C8 = new CharIndex(CHAR_ARRAY_8);
        C10 = new CharIndex(CHAR_ARRAY_10);
        C16 = new CharIndex(CHAR_ARRAY_16);
        C94 = new CharIndex(CHAR_ARRAY_94);

        UPPERCASE = new CharIndex(CHAR_UPPERCASE);
        LOWERCASE = new CharIndex(CHAR_LOWERCASE);
        SYMBOL = new CharIndex(CHAR_SYMBOL);
        DIGIT_UPPERCASE = new CharIndex(CHAR_DIGIT_UPPERCASE);
        DIGIT_LOWERCASE = new CharIndex(CHAR_DIGIT_LOWERCASE);
        DIGIT_ALPHABET = new CharIndex(CHAR_DIGIT_ALPHABET);

        CLASS_NAME = new CharIndex(CHAR_CLASS_NAME);
        CLASS_TYPE = new CharIndex(CHAR_CLASS_TYPE);

        IP_V4 = new CharIndex(CHAR_IP_V4);
        IP_V6 = new CharIndex(CHAR_IP_V6);
        DOMAIN = new CharIndex(CHAR_DOMAIN);
        PATH = new CharIndex(CHAR_PATH);
        SIMPLE_PATH = new CharIndex(CHAR_SIMPLE_PATH);

        UID = new CharIndex(CHAR_UID);
        UID_ALPHABET = new CharIndex(CHAR_UID_ALPHABET);
    }

    public static CharIndex of(char[] chars) {
        // An empty array is rejected with the same exception as null.
        if (chars == null || chars.length == 0) throw new NullPointerException();
        // Matching is by reference, so an array with equal contents but a different identity gets
        // a fresh instance.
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
        return new CharIndex(chars);
    }

    public int idx(char c) {
        // For {'a','c'}, 'c' gives 0x63 - 0x20 - 0x41 = 2, so it returns indexes[2] = 1, while 'b'
        // lands on slot 1, which holds -1; chars below 0x20 give a negative index and return -1
        // before the table is read.
        int idx = c - 0x20 - offset;
        return idx >= 0 && idx < len ? indexes[idx] : -1;
    }

    /**
     * 判断是否存在
     */
    public boolean contains(char c) {
        int idx = c - 0x20 - offset;
        return idx >= 0 && idx < len && indexes[idx] != -1;
    }

    public static int idx(char c, char[] chars) {
        // A linear scan that returns the first match, so on duplicate chars it can disagree with
        // the instance idx.
        for (int len = chars.length, i = 0; i < len; i++) {
            if (chars[i] == c) return i;
        }
        return -1;
    }

    public static boolean contains(char c, char[] chars) {
        return idx(c, chars) != -1;
    }
}
