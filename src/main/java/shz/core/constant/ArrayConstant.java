package shz.core.constant;

import java.lang.reflect.Type;
import java.util.function.IntPredicate;

/**
 * 数组常量，字符集均按字符升序且不重复
 */
public final class ArrayConstant {
    private ArrayConstant() {
        throw new IllegalStateException();
    }

    public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];
    public static final Class<?>[] EMPTY_CLASS_ARRAY = new Class<?>[0];
    public static final Type[] EMPTY_TYPE_ARRAY = new Type[0];

    public static final char[] CHAR_ARRAY_2 = chars(range('0', '1'));
    public static final char[] CHAR_ARRAY_8 = chars(range('0', '7'));
    public static final char[] CHAR_ARRAY_10 = chars(range('0', '9'));
    public static final char[] CHAR_ARRAY_16 = chars(range('0', '9').or(range('a', 'f')));
    public static final char[] CHAR_ARRAY_94 = chars(range('!', '~'));

    public static final char[] CHAR_UPPERCASE = chars(range('A', 'Z'));
    public static final char[] CHAR_LOWERCASE = chars(range('a', 'z'));
    public static final char[] CHAR_SYMBOL = chars(range('!', '~').and(c -> !Character.isLetterOrDigit(c)));
    public static final char[] CHAR_DIGIT_UPPERCASE = chars(range('0', '9').or(range('A', 'Z')));
    public static final char[] CHAR_DIGIT_LOWERCASE = chars(range('0', '9').or(range('a', 'z')));
    public static final char[] CHAR_DIGIT_ALPHABET = chars(alnum());

    public static final char[] CHAR_CLASS_NAME = chars(alnum().or(any("$._")));
    public static final char[] CHAR_CLASS_TYPE = chars(alnum().or(any(" $,.<>?[]_")));

    public static final char[] CHAR_IP_V4 = chars(range('0', '9').or(any(".")));
    public static final char[] CHAR_IP_V6 = chars(range('0', '9').or(range('A', 'F')).or(range('a', 'f')).or(any(".:")));
    public static final char[] CHAR_DOMAIN = chars(range('0', '9').or(range('a', 'z')).or(any("-.")));
    public static final char[] CHAR_PATH = chars(alnum().or(any("!$%&'()*+,-./:;=@_~")));
    public static final char[] CHAR_SIMPLE_PATH = chars(alnum().or(any("-./_")));

    public static final char[] CHAR_UID = chars(range('0', '9').or(range('a', 'f')).or(any("-")));
    public static final char[] CHAR_UID_ALPHABET = chars(alnum().or(any("-_")));

    private static char[] chars(IntPredicate predicate) {
        StringBuilder sb = new StringBuilder();
        for (char c = 0x20; c < 0x7F; c++) if (predicate.test(c)) sb.append(c);
        return sb.toString().toCharArray();
    }

    private static IntPredicate range(char from, char to) {
        return c -> c >= from && c <= to;
    }

    private static IntPredicate alnum() {
        return range('0', '9').or(range('A', 'Z')).or(range('a', 'z'));
    }

    private static IntPredicate any(String chars) {
        return c -> chars.indexOf(c) >= 0;
    }
}
