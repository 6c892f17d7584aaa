package shz.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Period;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

/**
 * The expected values assume TimeHelp works at UTC+8; epoch 0 formats as 08:00.
 */
class TimeHelpTest {
    static final LocalDateTime LDT = LocalDateTime.of(2024, 3, 5, 6, 7, 8);
    // 2024-03-05 06:07:08 东8区
    static final long MILLIS = 1709590028000L;

    @Test
    void parseAndConvert() {
        assertEquals(LocalDateTime.of(2024, 3, 5, 6, 7), TimeHelp.toLdt("2024-3-5 6:07"));
        assertEquals(LDT, TimeHelp.toLdt("20240305060708"));
        assertEquals(LocalDateTime.of(2024, 1, 1, 0, 0), TimeHelp.toLdt("2024"));
        // Month and day without a year are not parsed and give null.
        assertNull(TimeHelp.toLdt("3-5"));
        assertEquals(LocalTime.of(7, 5), TimeHelp.toLt("7:5"));
        assertEquals(LocalTime.of(7, 6), TimeHelp.toLt("0706"));
        assertEquals(LocalTime.MIDNIGHT, TimeHelp.toLt((Object) LocalDate.of(2024, 3, 5)));
        assertEquals(LDT.toLocalTime(), TimeHelp.toLt((Object) MILLIS));

        Instant instant = Instant.ofEpochMilli(MILLIS);
        // Every source gives the same local time, so a UTC-zoned value is shifted into ZONE_ID
        // rather than stripped of its zone.
        for (Object from : List.of(new Date(MILLIS), MILLIS, instant, ZonedDateTime.of(LDT, TimeHelp.ZONE_ID),
                instant.atZone(ZoneOffset.UTC), "2024-03-05 06:07:08", LDT))
            assertEquals(LDT, TimeHelp.toLdt(from), from.getClass().getSimpleName());
        assertEquals(LocalDateTime.of(2024, 3, 5, 0, 0), TimeHelp.toLdt((Object) LocalDate.of(2024, 3, 5)));

        assertEquals(instant, TimeHelp.toInstant(LDT));
        assertEquals(instant, TimeHelp.toInstant((Object) "2024-3-5 6:7:8"));
        assertEquals(ZonedDateTime.of(LDT, TimeHelp.ZONE_ID), TimeHelp.toZdt(LDT));
        assertEquals(ZonedDateTime.of(LDT, TimeHelp.ZONE_ID), TimeHelp.toZdt((Object) MILLIS));
        assertEquals(MILLIS, TimeHelp.toTimestamp(LDT));
        assertEquals(MILLIS, TimeHelp.toTimestamp((Object) new Date(MILLIS)));
        assertEquals(MILLIS, TimeHelp.toDate(LDT).getTime());
        assertEquals(LDT, TimeHelp.toLdt(TimeHelp.toDate(LDT)));
        assertEquals(MILLIS, TimeHelp.toDate((Object) instant).getTime());

        assertEquals("2024-03-05 06:07:08", TimeHelp.format(LDT));
        assertEquals("1970-01-01 08:00:00", TimeHelp.format((Number) 0L));
        assertEquals("2024-03", TimeHelp.format((Object) "20240305", TimeHelp.YEAR_MONTH));
        assertEquals("06:07:08", TimeHelp.format(LDT.toLocalTime()));
        // exchange reads the time in the first zone and rewrites it in the second, so 06:07 UTC
        // becomes 14:07 at UTC+8.
        assertEquals(LDT.plusHours(8), TimeHelp.exchange(LDT, TimeZone.getTimeZone("UTC"), TimeHelp.TIME_ZONE));
        // New York is UTC-4 in July, so the gap is 12 hours, not 13.
        assertEquals(LDT.withMonth(7).plusHours(12), TimeHelp.exchange(LDT.withMonth(7), TimeZone.getTimeZone("America/New_York"), TimeHelp.TIME_ZONE), "summer time");
        assertEquals(instant.minusSeconds(3600), TimeHelp.exchange(instant, TimeZone.getTimeZone(ZoneOffset.ofHours(9)), TimeHelp.TIME_ZONE));
    }

    @Test
    void calendarHelpers() {
        LocalDate day = LocalDate.of(2024, 3, 7);
        assertEquals(2L, TimeHelp.between(ChronoUnit.DAYS, day, day.plusDays(2)));
        assertEquals(Duration.ofMinutes(90), TimeHelp.between(LDT, LDT.plusMinutes(90)));
        // From Mar 7 to Apr 9 is one month and two days.
        assertEquals(Period.of(0, 1, 2), TimeHelp.between(day, LocalDate.of(2024, 4, 9)));

        assertEquals(LocalDateTime.of(2024, 3, 5, 0, 0), TimeHelp.morning(LDT));
        // One nanosecond before the day starts; morningMore is one nanosecond after, and midnight
        // is the day's last nanosecond.
        assertEquals(LocalDateTime.of(2024, 3, 4, 23, 59, 59, 999_999_999), TimeHelp.morningLess(LDT));
        assertEquals(LocalDateTime.of(2024, 3, 5, 0, 0, 0, 1), TimeHelp.morningMore(LDT.toLocalDate()));
        assertEquals(LocalDateTime.of(2024, 3, 5, 23, 59, 59, 999_999_999), TimeHelp.midnight(LDT.toLocalDate()));

        assertTrue(TimeHelp.isLeap(2024) && TimeHelp.isLeap(2000));
        assertFalse(TimeHelp.isLeap(1900) || TimeHelp.isLeap(2023));
        assertEquals(List.of(29, 28, 30, 31), List.of(TimeHelp.monthDays(true, 2), TimeHelp.monthDays(false, 2),
                TimeHelp.monthDays(false, 4), TimeHelp.monthDays(true, 12)));
        assertEquals(LocalDate.of(2024, 3, 4), TimeHelp.monday(day));
        // A date that is already a Monday is returned unchanged.
        assertEquals(LocalDate.of(2024, 3, 4), TimeHelp.monday(LocalDate.of(2024, 3, 4)));
    }
}
