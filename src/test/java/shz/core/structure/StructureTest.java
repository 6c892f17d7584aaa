package shz.core.structure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class StructureTest {
    @Test
    void charIndexOnPredefinedAndOwnSets() {
        // idx gives a character's position in the set, or -1 when the character is outside it.
        assertEquals(List.of(10, -1, 93, 31, 61), List.of(CharIndex.C16.idx('a'), CharIndex.C16.idx('g'),
                CharIndex.C94.idx('~'), CharIndex.SYMBOL.idx('~'), CharIndex.DIGIT_ALPHABET.idx('z')));
        assertTrue(CharIndex.PATH.contains('~') && CharIndex.CLASS_TYPE.contains('<') && CharIndex.UID.contains('-'));
        assertFalse(CharIndex.DOMAIN.contains('A') || CharIndex.IP_V4.contains(':') || CharIndex.SIMPLE_PATH.contains('~'));

        // An own set keeps the given order, not a sorted one: x=0, a=1, m=2.
        CharIndex own = CharIndex.of(new char[]{'x', 'a', 'm'});
        assertEquals(List.of(0, 1, 2, -1, -1), List.of(own.idx('x'), own.idx('a'), own.idx('m'), own.idx('b'), own.idx('~')));
        assertTrue(own.contains('m'));
        assertFalse(own.contains('b') || own.contains(' '));
        assertEquals(2, CharIndex.idx('m', own.chars));
        assertFalse(CharIndex.contains('q', own.chars));
        assertThrows(UnsupportedOperationException.class, () -> CharIndex.of(new char[]{'a', '\n'}));
        assertThrows(UnsupportedOperationException.class, () -> CharIndex.of(new char[]{'\u0100'}));
        assertThrows(NullPointerException.class, () -> CharIndex.of(new char[0]));
    }

    @Test
    void stringDigitArithmetic() {
        StringDigit c10 = StringDigit.C10;
        // increment carries (999 to 1000) and decrement borrows, dropping the leading zero (200 to
        // 199).
        assertEquals(List.of("200", "1000", "199", "0", "100", "1112", "99", "4", "0"), List.of(
                c10.increment("199"), c10.increment("999"), c10.decrement("200"), c10.decrement("1"),
                c10.plus("99", "1"), c10.plus("123", "989"), c10.minus("100", "1"), c10.minus("5", "9"), c10.minus("7", "7")));
        assertTrue(c10.compare("9", "10") < 0 && c10.compare("13", "12") > 0 && c10.compare("12", "12") == 0);
        assertTrue(c10.gt("10", "9") && c10.ge("9", "9") && c10.lt("8", "9") && c10.le("9", "9"));
        assertFalse(c10.gt("9", "9") || c10.lt("9", "9"));
        // compare treats null as the empty string.
        assertTrue(c10.compare("", null) == 0 && c10.compare("1", null) > 0);

        // ff = 15*16 + 15 = 255.
        assertEquals(255L, StringDigit.C16.toLong("ff"));
        assertEquals(List.of("ff", "10", "0", "101"), List.of(StringDigit.C16.fromLong(255), StringDigit.C16.fromLong(16),
                StringDigit.C16.fromLong(0), StringDigit.C2.fromLong(5)));
        // In hex f+1 wraps to 0 and carries: fef+1 = ff0.
        assertEquals(List.of("ff0", "fef"), List.of(StringDigit.C16.increment("fef"), StringDigit.C16.decrement("ff0")));
        assertEquals(List.of("999", "9", "ff", ""), List.of(c10.decrement("1000"), c10.decrement("10"), StringDigit.C16.decrement("100"), c10.decrement("0")));
        assertEquals(5L, StringDigit.C2.toLong("101"));
        // 101 + 11 is 5 + 3 = 8, which is 1000 in base 2.
        assertEquals("1000", StringDigit.C2.plus("101", "11"));

        StringDigit abc = StringDigit.of(new char[]{'a', 'b', 'c'});
        // Base 3 with a=0, b=1, c=2: 5 = bc, cc+1 = 9 = baa, baa-b = 8 = cc, cc+cc = 16 = bcb.
        assertEquals(List.of("bc", "baa", "cc", "bcb"), List.of(abc.fromLong(5), abc.increment("cc"), abc.minus("baa", "b"), abc.plus("cc", "cc")));
        assertEquals(5L, abc.toLong("bc"));
        // fromLong and toLong must round-trip, from zero up to large values.
        for (long value : new long[]{0, 1, 7, 123456789, Long.MAX_VALUE / 3}) assertEquals(value, StringDigit.UID_ALPHABET.toLong(StringDigit.UID_ALPHABET.fromLong(value)));
    }

    @Test
    void rateLimiter() throws InterruptedException {
        RateLimiter limiter = new RateLimiter();
        limiter.setPermits(3);
        int passed = 0;
        for (int i = 0; i < 5; i++) if (!limiter.isLimit()) passed++;
        assertEquals(3, passed);
        assertTrue(limiter.isLimit());
        // Waiting two seconds refills no more than permits: again only 3 of 5 pass.
        Thread.sleep(2100);
        passed = 0;
        for (int i = 0; i < 5; i++) if (!limiter.isLimit()) passed++;
        assertEquals(3, passed);
        // 稳定请求下按时长补充：1s 内约放行 permits 个
        limiter.setPermits(10);
        Thread.sleep(1000);
        passed = 0;
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(5))
            if (!limiter.isLimit()) passed++;
        // The bound of 8 out of about 10 allows for sleep and timer jitter.
        assertTrue(passed >= 8, "passed " + passed);
        assertThrows(IllegalArgumentException.class, () -> limiter.setPermits(-1));
    }
}
