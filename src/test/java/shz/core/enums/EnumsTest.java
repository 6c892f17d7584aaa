package shz.core.enums;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class EnumsTest {
    @Test
    void byteUnit() {
        // Converts from this unit to the target: 1536 B / 1024 = 1.5 KB.
        assertEquals(1.5, ByteUnit.B.toUnit(1536, ByteUnit.KB, 2));
        assertEquals(1536.0, ByteUnit.MB.toUnit(1.5, ByteUnit.KB, 2));
        // 1500 / 1024 = 1.4648, shown as 1.46.
        assertEquals(1.46, ByteUnit.KB.toUnit(1500, ByteUnit.MB, 2));
        assertEquals(7.0, ByteUnit.G.toUnit(7, ByteUnit.G, 0));
        // Fractions of a byte are cut off: 7.9 B gives 7. 3 G is 3 << 30.
        assertEquals(List.of(2048L, 3L << 30, 7L), List.of(ByteUnit.KB.toBytes(2), ByteUnit.G.toBytes(3), ByteUnit.B.toBytes(7.9)));
        // Digits are truncated, not rounded, and trailing zeros are dropped: 1536 B with 0 digits
        // is "1KB", not "2KB".
        assertEquals(List.of("1.5KB", "1KB", "2MB", "1.25MB", "700B"), List.of(ByteUnit.KB.toString(1536, 2),
                ByteUnit.KB.toString(1536, 0), ByteUnit.MB.toString(2L << 20), ByteUnit.MB.toString(5L << 18, 2), ByteUnit.B.toString(700, 2)));
        // `format` picks the largest unit whose value is at least 1: 5 << 39 = 2.5 × 2^40, which
        // is 2.5T.
        assertEquals(List.of("500B", "1.5KB", "3G", "2.5T"), List.of(ByteUnit.format(500), ByteUnit.format(1536),
                ByteUnit.format(3L << 30, 1), ByteUnit.format(5L << 39)));
        // Truncation again: 2047 / 1024 = 1.999 gives "1.99"; 2097151 bytes is 1.999999 MB, giving
        // "1.999" with the default digits; 1049100 bytes is 1.0004997 MB, giving "1.0004".
        assertEquals(List.of("1.99KB", "1.999MB", "1.0004MB"), List.of(ByteUnit.KB.toString(2047, 2),
                ByteUnit.format(2097151), ByteUnit.MB.toString(1048576 + 524, 4)));
    }

    enum Color implements SimpleEnum {
        RED, GREEN, BLUE
    }

    @Test
    void lookUps() {
        assertEquals(ByteUnit.KB, IEnum.getByName(ByteUnit.class, "KB"));
        assertEquals(ByteUnit.MB, IEnum.getByCode(ByteUnit.class, "MB"));
        // The value is the power-of-two exponent: B 0, G 30, T 40. 99 matches nothing.
        assertEquals(ByteUnit.G, IEnum.getByValue(ByteUnit.class, 30));
        // The results come out in reverse of the argument order. Unknown values, names and null
        // are skipped.
        assertEquals(List.of(ByteUnit.T, ByteUnit.B), IEnum.getByValues(ByteUnit.class, 0, 40, 99));
        assertEquals(List.of(ByteUnit.G, ByteUnit.KB), IEnum.getByNames(ByteUnit.class, "KB", null, "G", "X"));
        assertEquals(List.of(ByteUnit.B), IEnum.getByCodes(ByteUnit.class, "B"));

        // For a SimpleEnum, both value and code are the constant's name.
        assertEquals(Color.GREEN, IEnum.getByValue(Color.class, "GREEN"));
        assertEquals(List.of(Color.RED, Color.BLUE), IEnum.getByCodes(Color.class, "BLUE", "RED"));
        assertEquals(List.of(Color.RED, Color.GREEN, Color.BLUE), IEnum.gets(Color.class, c -> true));

        assertNull(IEnum.getByName(ByteUnit.class, "PB"));
        assertNull(IEnum.getByCode(Color.class, null));
        // A class that is not an enum gives null.
        assertNull(IEnum.getByName(SimpleEnum.class, "RED"), "not an enum class");
        assertTrue(IEnum.getByNames(ByteUnit.class).isEmpty() && IEnum.getByNames(ByteUnit.class, (String) null).isEmpty());
        assertTrue(IEnum.getByCodes(Color.class).isEmpty() && IEnum.getByValues(Color.class, "PINK").isEmpty());
    }
}
