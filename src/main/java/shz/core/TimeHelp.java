/*
 * Converts between java.time types, java.util.Date, epoch milliseconds and loosely written date or
 * time strings. Local date-times are read against the fixed UTC+8 offset when turned into an
 * instant, and instants are read back in the Asia/Shanghai zone. Most Object and string overloads
 * first reduce their input to a LocalDateTime with toLdt, then convert from there. Strings are
 * normalized by pulling out digit runs and rebuilding "yyyy-MM-dd HH:mm:ss", with missing trailing
 * fields filled by defaults. The class also shifts times between zones, measures intervals, gives
 * day bounds, checks leap years and month lengths, and finds a week's Monday.
 */
package shz.core;

import java.sql.Timestamp;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.Temporal;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 时间帮助类
 */
public final class TimeHelp {

	private TimeHelp() {
		// Throwing here means even a reflective call to the private constructor fails, so no
		// instance is ever created.
		throw new IllegalStateException();
	}

	// *********************************************************************************************************
	// 通用格式化参数
	// *********************************************************************************************************

	public static final DateTimeFormatter YEAR = DateTimeFormatter.ofPattern("yyyy");
	/**
	 * Each single-field formatter prints one component, for example MONTH gives "05" for May.
	 * DateTimeFormatter is immutable, so these shared statics need no copying.
	 */
	public static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("MM");
	public static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd");
	public static final DateTimeFormatter HOUR = DateTimeFormatter.ofPattern("HH");
	public static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("mm");
	public static final DateTimeFormatter SECOND = DateTimeFormatter.ofPattern("ss");
	public static final DateTimeFormatter MILLI = DateTimeFormatter.ofPattern("SSS");

	// 年月
	public static final DateTimeFormatter YEAR_MONTH = DateTimeFormatter.ofPattern("yyyy-MM");

	// 年月日
	public static final DateTimeFormatter YEAR_MONTH_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");

	// 时分
	public static final DateTimeFormatter HOUR_MINUTE = DateTimeFormatter.ofPattern("HH:mm");

	// 时分秒
	public static final DateTimeFormatter TIME_PATTERN = DateTimeFormatter.ofPattern("HH:mm:ss");

	// 年月日时分秒
	public static final DateTimeFormatter DATE_TIME_PATTERN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	// 年月日时分秒毫秒
	public static final DateTimeFormatter FULL_PATTERN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

	// *********************************************************************************************************
	// 通用时区参数
	// *********************************************************************************************************

	// 东8区时间
	public static final ZoneId ZONE_ID = ZoneId.of("Asia/Shanghai");
	/**
	 * This is a fixed +08:00 offset. toInstant, toZdt(LocalDateTime), toTimestamp and exchange use
	 * it to turn a LocalDateTime into an instant, while the conversions back to local time use
	 * ZONE_ID.
	 */
	public static final ZoneOffset ZONE_OFFSET = ZoneOffset.of("+8");
	public static final TimeZone TIME_ZONE = TimeZone.getTimeZone("Asia/Shanghai");

	// *********************************************************************************************************
	// class转换
	// *********************************************************************************************************

	// ---------------------------------------------------------------------------------------------------------
	// Other->LocalDateTime
	// ---------------------------------------------------------------------------------------------------------

	public static LocalDateTime toLdt(Instant instant) {
		if (instant == null) {
			return null;
		}
		// For example, Instant.EPOCH becomes 1970-01-01T08:00.
		return LocalDateTime.ofInstant(instant, ZONE_ID);
	}

	public static LocalDateTime toLdt(ZonedDateTime zdt) {
		if (zdt == null) {
			return null;
		}
		return LocalDateTime.ofInstant(zdt.toInstant(), ZONE_ID);
	}

	public static LocalDateTime toLdt(Date date) {
		if (date == null) {
			return null;
		}
		return LocalDateTime.ofInstant(Instant.ofEpochMilli(date.getTime()), ZONE_ID);
	}

	public static LocalDateTime toLdt(final Number timestamp) {
		if (timestamp == null) {
			return null;
		}
		// longValue truncates fractional numbers, so 1.9 is read as 1 ms. The number is taken as
		// epoch milliseconds, not seconds.
		return LocalDateTime.ofInstant(Instant.ofEpochMilli(timestamp.longValue()), ZONE_ID);
	}

	// ---------------------------------------------------------------------------------------------------------
	// 字符串->Other
	// ---------------------------------------------------------------------------------------------------------

	public static LocalDateTime toLdt(CharSequence cs) {
		if (cs == null) {
			return null;
		}
		// The result is either null, when no run of at least four digits leads the text, or a
		// string shaped like "yyyy-MM-dd HH:mm:ss".
		String s = formatDateTimeString(cs.toString());
		if (s == null) {
			return null;
		}
		// This can still throw DateTimeParseException when a rebuilt field is out of range (month
		// 13) or longer than two digits.
		return LocalDateTime.parse(s, DATE_TIME_PATTERN);
	}

	/**
	 * The first digit run is the year. Each later run fills month, day, hour, minute and second in
	 * that order, and separators in the input are ignored. Digit runs beyond the sixth are
	 * dropped.
	 */
	private static String formatDateTimeString(String s) {
		// A first digit run shorter than four characters, such as "23" in "23-1-2", cannot be a
		// year, so the method gives up.
		String yyyy = find(s);
		if (yyyy == null || yyyy.length() < 4) {
			return null;
		}

		// 纯数字字符串，按固定位数切分
		boolean digitsOnly = yyyy.length() == s.length();
		// 紧凑日期后接分隔的时间，日期部分按两位切开
		if (!digitsOnly && yyyy.length() > 4) {
			// "20230102 10:20:30" becomes "2023 01 02 10:20:30". The compact date is split into
			// two-digit runs so that the loop below sees separate fields. The year is used as the
			// regex, which works because it is only digits.
			s = s.replaceFirst(yyyy, yyyy.substring(0, 4) + yyyy.substring(4).replaceAll("(\\d{2})", " $1"));
			yyyy = yyyy.substring(0, 4);
		}
		if (digitsOnly) {
			// For all-digit input the year is removed, and the loop then takes two characters per
			// field. For example, "20230102" leaves "0102", giving month 01 and day 02.
			s = s.substring(4);
		}
		// 19 is the exact length of "yyyy-MM-dd HH:mm:ss".
		StringBuilder sb = new StringBuilder(19).append(digitsOnly ? yyyy.substring(0, 4) : yyyy);
		// Iterations 0–4 are month, day, hour, minute and second. appendTime returns false once a
		// field is missing, having already appended defaults for the rest.
		for (int i = 0; i < 5; i++) {
			boolean appendTime;
			if (digitsOnly) {
				int length = s.length();
				String value = null;
				// A remainder of one character is taken whole and later zero-padded. "2023123"
				// yields month 12 and day 03. Anything left after the seconds, as in
				// "20230102102030999", is ignored.
				if (length > 2) {
					value = s.substring(0, 2);
					s = s.substring(2);
				} else if (length == 2 || length == 1) {
					value = s;
					s = "";
				}
				appendTime = appendTime(sb, value, i);
			} else {
				// This deletes the digit run that was just consumed (the year on the first pass),
				// so find returns the next one. "2023-1-2 3:4" becomes "2023-01-02 03:04:00".
				s = s.replaceFirst("\\d+", "");
				appendTime = appendTime(sb, find(s), i);
			}
			if (!appendTime) {
				break;
			}
		}
		return sb.toString();
	}

	private static String find(String s) {
		if (s == null) {
			return null;
		}
		// The pattern is compiled on each call and only the first match is returned. Both the date
		// and time normalizers call this repeatedly.
		Matcher matcher = Pattern.compile("\\d+").matcher(s);
		return matcher.find() ? matcher.group(0) : null;
	}

	/**
	 * part names the field being written: 0 month, 1 day, 2 hour, 3 minute, 4 second. On null it
	 * appends defaults for this field and all later ones (month and day 01, time 00) and returns
	 * false. For example, part 1 appends "-01 00:00:00".
	 */
	private static boolean appendTime(StringBuilder sb, String value, int part) {
		if (value == null) {
			switch (part) {
			case 0:
				sb.append("-01-01 00:00:00");
				break;
			case 1:
				sb.append("-01 00:00:00");
				break;
			case 2:
				sb.append(" 00:00:00");
				break;
			case 3:
				sb.append(":00:00");
				break;
			case 4:
				sb.append(":00");
				break;
			}
			return false;
		}

		// Each field gets the separator that must come before it in "yyyy-MM-dd HH:mm:ss".
		switch (part) {
		case 0:
		case 1:
			sb.append("-");
			break;
		case 2:
			sb.append(" ");
			break;
		case 3:
		case 4:
			sb.append(":");
			break;
		}
		// Only a single digit is padded, so "7" becomes "07". Longer values are appended
		// unchanged.
		if (value.length() == 1) {
			sb.append("0");
		}
		sb.append(value);
		return true;
	}

	// ---------------------------------------------------------------------------------------------------------
	// LocalDate->LocalDateTime
	// ---------------------------------------------------------------------------------------------------------

	public static LocalDateTime toLdt(LocalDate ld) {
		if (ld == null) {
			return null;
		}
		// LocalTime.MIDNIGHT is 00:00, so 2023-05-10 becomes 2023-05-10T00:00.
		return LocalDateTime.of(ld, LocalTime.MIDNIGHT);
	}

	// ---------------------------------------------------------------------------------------------------------
	// Object->LocalDateTime
	// ---------------------------------------------------------------------------------------------------------

	public static LocalDateTime toLdt(Object obj) {
		if (obj == null) {
			return null;
		}
		// Checks run in this order and the first match wins. A java.sql.Timestamp is caught by the
		// Date branch. Types not listed, such as LocalTime, give null.
		if (obj instanceof LocalDateTime) {
			return (LocalDateTime) obj;
		}
		if (obj instanceof Instant) {
			return toLdt((Instant) obj);
		}
		if (obj instanceof ZonedDateTime) {
			return toLdt((ZonedDateTime) obj);
		}
		if (obj instanceof Date) {
			return toLdt((Date) obj);
		}
		if (obj instanceof Number) {
			return toLdt((Number) obj);
		}
		if (obj instanceof CharSequence) {
			return toLdt((CharSequence) obj);
		}
		if (obj instanceof LocalDate) {
			return toLdt((LocalDate) obj);
		}
		return null;
	}

	// ---------------------------------------------------------------------------------------------------------
	// Other->LocalTime
	// ---------------------------------------------------------------------------------------------------------

	public static LocalTime toLt(CharSequence cs) {
		if (cs == null) {
			return null;
		}
		// The result is null when the text holds no digits. Otherwise it is shaped like "HH:mm:ss"
		// and built by the same field filler as dates, starting at the minute field.
		String s = formatTimeString(cs.toString());
		if (s == null) {
			return null;
		}
		// Returns the shared constant without parsing. The value matches what parsing "00:00:00"
		// would give.
		if ("00:00:00".equals(s)) {
			return LocalTime.MIDNIGHT;
		}
		return LocalTime.parse(s, TIME_PATTERN);
	}

	private static String formatTimeString(String s) {
		String hh = find(s);
		if (hh == null || hh.length() < 1) {
			return null;
		}

		// 纯数字字符串（至少两位），按固定位数切分
		boolean digitsOnly = hh.length() == s.length() && hh.length() >= 2;
		if (digitsOnly) {
			// An all-digit input such as "0930" gives hour "09", leaves "30" for minutes, and ends
			// as "09:30:00".
			s = s.substring(2);
		}
		StringBuilder sb = new StringBuilder(8);
		if (digitsOnly) {
			sb.append(hh, 0, 2);
		} else if (hh.length() == 1) {
			sb.append('0').append(hh);
		} else {
			sb.append(hh);
		}
		// The loop starts at 3 so appendTime writes the minute and second fields with ":"
		// separators. In separated input like "9:5", the second digit run becomes minutes, giving
		// "09:05:00".
		for (int i = 3; i < 5; i++) {
			boolean appendTime;
			if (digitsOnly) {
				int length = s.length();
				String value = null;
				if (length > 2) {
					value = s.substring(0, 2);
					s = s.substring(2);
				} else if (length == 2 || length == 1) {
					value = s;
					s = "";
				}
				appendTime = appendTime(sb, value, i);
			} else {
				s = s.replaceFirst("\\d+", "");
				appendTime = appendTime(sb, find(s), i);
			}
			if (!appendTime) {
				break;
			}
		}
		return sb.toString();
	}

	public static LocalTime toLt(Object obj) {
		if (obj == null) {
			return null;
		}
		if (obj instanceof LocalTime) {
			return (LocalTime) obj;
		}
		if (obj instanceof CharSequence) {
			return toLt((CharSequence) obj);
		}
		if (obj instanceof LocalDate) {
			// A date has no time of day, so midnight is used.
			return LocalTime.MIDNIGHT;
		}
		LocalDateTime ldt = toLdt(obj);
		if (ldt == null) {
			return null;
		}
		// Other types take the date-time path, so the number 0 gives 08:00, the epoch read in
		// Asia/Shanghai.
		return ldt.toLocalTime();
	}

	// ---------------------------------------------------------------------------------------------------------
	// LocalDateTime/ZonedDateTime->时间戳(毫秒)
	// ---------------------------------------------------------------------------------------------------------

	public static Instant toInstant(LocalDateTime ldt) {
		if (ldt == null) {
			return null;
		}
		// The local value is read at +08:00, so 1970-01-01T08:00 gives Instant.EPOCH.
		return ldt.toInstant(ZONE_OFFSET);
	}

	public static Instant toInstant(ZonedDateTime zdt) {
		if (zdt == null) {
			return null;
		}
		return zdt.toInstant();
	}

	public static Instant toInstant(Date date) {
		if (date == null) {
			return null;
		}
		return Instant.ofEpochMilli(date.getTime());
	}

	public static Instant toInstant(final Number timestamp) {
		if (timestamp == null) {
			return null;
		}
		return Instant.ofEpochMilli(timestamp.longValue());
	}

	public static Instant toInstant(CharSequence cs) {
		return toInstant(toLdt(cs));
	}

	public static Instant toInstant(LocalDate ld) {
		return toInstant(toLdt(ld));
	}

	public static Instant toInstant(Object obj) {
		if (obj instanceof Instant) {
			return (Instant) obj;
		}
		// A null or unsupported obj makes toLdt return null, and the LocalDateTime overload then
		// returns null.
		return toInstant(toLdt(obj));
	}

	// ---------------------------------------------------------------------------------------------------------
	// LocalDateTime/Instant->ZonedDateTime
	// ---------------------------------------------------------------------------------------------------------

	public static ZonedDateTime toZdt(LocalDateTime ldt) {
		if (ldt == null) {
			return null;
		}
		// Reads ldt at +08:00, then expresses that instant in the Asia/Shanghai zone.
		return ZonedDateTime.ofInstant(ldt.toInstant(ZONE_OFFSET), ZONE_ID);
	}

	public static ZonedDateTime toZdt(Instant instant) {
		if (instant == null) {
			return null;
		}
		return ZonedDateTime.ofInstant(instant, ZONE_ID);
	}

	public static ZonedDateTime toZdt(Date date) {
		if (date == null) {
			return null;
		}
		return ZonedDateTime.ofInstant(Instant.ofEpochMilli(date.getTime()), ZONE_ID);
	}

	public static ZonedDateTime toZdt(final Number timestamp) {
		if (timestamp == null) {
			return null;
		}
		return ZonedDateTime.ofInstant(Instant.ofEpochMilli(timestamp.longValue()), ZONE_ID);
	}

	public static ZonedDateTime toZdt(CharSequence cs) {
		return toZdt(toLdt(cs));
	}

	public static ZonedDateTime toZdt(LocalDate ld) {
		return toZdt(toLdt(ld));
	}

	public static ZonedDateTime toZdt(Object obj) {
		if (obj instanceof ZonedDateTime) {
			return (ZonedDateTime) obj;
		}
		// Zoned values pass through unchanged. Everything else goes through toLdt, so the result
		// carries ZONE_ID regardless of the input type.
		return toZdt(toLdt(obj));
	}

	// ---------------------------------------------------------------------------------------------------------
	// LocalDateTime->其它
	// ---------------------------------------------------------------------------------------------------------

	public static Date toDate(LocalDateTime ldt) {
		if (ldt == null) {
			return null;
		}
		// The result is a java.sql.Timestamp, which keeps nanoseconds. By contrast, the Number
		// overload builds a plain Date.
		return Timestamp.from(toInstant(ldt));
	}

	public static Date toDate(Instant instant) {
		if (instant == null) {
			return null;
		}
		return Timestamp.from(instant);
	}

	public static Date toDate(ZonedDateTime zdt) {
		if (zdt == null) {
			return null;
		}
		return Timestamp.from(zdt.toInstant());
	}

	public static Date toDate(final Number timestamp) {
		if (timestamp == null) {
			return null;
		}
		return new Date(timestamp.longValue());
	}

	public static Date toDate(CharSequence cs) {
		return toDate(toLdt(cs));
	}

	public static Date toDate(LocalDate ld) {
		return toDate(toLdt(ld));
	}

	public static Date toDate(Object obj) {
		if (obj instanceof Date) {
			return (Date) obj;
		}
		// Any Date subclass, including Timestamp, is returned as the same object.
		return toDate(toLdt(obj));
	}

	// ---------------------------------------------------------------------------------------------------------
	// LocalDateTime->时间戳
	// ---------------------------------------------------------------------------------------------------------

	public static Long toTimestamp(LocalDateTime ldt) {
		if (ldt == null) {
			return null;
		}
		// Epoch milliseconds with the local value read at +08:00, for example 1970-01-01T08:00
		// gives 0.
		return ldt.toInstant(ZONE_OFFSET).toEpochMilli();
	}

	public static Long toTimestamp(Instant instant) {
		if (instant == null) {
			return null;
		}
		return instant.toEpochMilli();
	}

	public static Long toTimestamp(ZonedDateTime zdt) {
		if (zdt == null) {
			return null;
		}
		return zdt.toInstant().toEpochMilli();
	}

	public static Long toTimestamp(Date date) {
		if (date == null) {
			return null;
		}
		return date.getTime();
	}

	public static Long toTimestamp(CharSequence cs) {
		return toTimestamp(toLdt(cs));
	}

	public static Long toTimestamp(LocalDate ld) {
		return toTimestamp(toLdt(ld));
	}

	public static Long toTimestamp(Object obj) {
		if (obj instanceof Number) {
			// Numbers skip toLdt entirely and are truncated to a long.
			return ((Number) obj).longValue();
		}
		return toTimestamp(toLdt(obj));
	}

	// *********************************************************************************************************
	// Format
	// *********************************************************************************************************

	public static String format(LocalDateTime ldt, DateTimeFormatter pattern) {
		if (ldt == null) {
			return null;
		}
		return ldt.format(pattern);
	}

	public static String format(LocalDateTime ldt) {
		return format(ldt, DATE_TIME_PATTERN);
	}

	public static String format(Instant instant, DateTimeFormatter pattern) {
		return format(toLdt(instant), pattern);
	}

	public static String format(Instant instant) {
		return format(instant, DATE_TIME_PATTERN);
	}

	public static String format(ZonedDateTime zdt, DateTimeFormatter pattern) {
		return format(toLdt(zdt), pattern);
	}

	public static String format(ZonedDateTime zdt) {
		return format(zdt, DATE_TIME_PATTERN);
	}

	public static String format(Date date, DateTimeFormatter pattern) {
		return format(toLdt(date), pattern);
	}

	public static String format(Date date) {
		return format(date, DATE_TIME_PATTERN);
	}

	public static String format(Number timestamp, DateTimeFormatter pattern) {
		return format(toLdt(timestamp), pattern);
	}

	public static String format(Number timestamp) {
		return format(timestamp, DATE_TIME_PATTERN);
	}

	public static String format(LocalDate ld, DateTimeFormatter pattern) {
		return format(toLdt(ld), pattern);
	}

	public static String format(LocalDate ld) {
		// A LocalDate prints with a 00:00:00 time, for example "2023-05-10 00:00:00".
		return format(ld, DATE_TIME_PATTERN);
	}

	/**
	 * 将Object类型的日期类格式化为字符串
	 */
	public static String format(Object obj, DateTimeFormatter pattern) {
		return format(toLdt(obj), pattern);
	}

	/**
	 * 将Object类型的日期类格式化为字符串
	 */
	public static String format(Object obj) {
		return format(obj, DATE_TIME_PATTERN);
	}

	public static String format(LocalTime lt, DateTimeFormatter pattern) {
		if (lt == null) {
			return null;
		}
		// LocalTime.format throws if the pattern asks for date fields such as yyyy, so only time
		// patterns like TIME_PATTERN or HOUR_MINUTE fit here.
		return lt.format(pattern);
	}

	public static String format(LocalTime lt) {
		return format(lt, TIME_PATTERN);
	}

	// *********************************************************************************************************
	// 时区转换
	// *********************************************************************************************************

	public static LocalDateTime exchange(LocalDateTime ldt, TimeZone src, TimeZone des) {
		// ldt is read at +08:00, shifted by the difference between the two zones, and read back in
		// ZONE_ID. A null ldt throws NullPointerException here.
		return LocalDateTime.ofInstant(exchange(ldt.toInstant(ZONE_OFFSET), src, des), ZONE_ID);
	}

	public static LocalDateTime exchange(LocalDateTime ldt) {
		// Shifts from the JVM's default zone to Asia/Shanghai. When the default is already
		// Asia/Shanghai, the offsets cancel and the value is unchanged.
		return exchange(ldt, TimeZone.getDefault(), TIME_ZONE);
	}

	public static Instant exchange(Instant instant, TimeZone src, TimeZone des) {
		// Moves the instant by the destination offset minus the source offset, both taken at that
		// instant. With src UTC and des Asia/Shanghai, the instant moves 28,800,000 ms (8 hours)
		// later.
		return Instant.ofEpochMilli(instant.toEpochMilli() + des.getOffset(instant.toEpochMilli()) - src.getOffset(instant.toEpochMilli()));
	}

	public static Instant exchange(Instant instant) {
		return exchange(instant, TimeZone.getDefault(), TIME_ZONE);
	}

	// *********************************************************************************************************
	// 获取日期类的时间间隔
	// *********************************************************************************************************

	public static long between(ChronoUnit unit, Temporal t1, Temporal t2) {
		// The result is negative when t2 is before t1. The result is truncated to whole units, so
		// 23:59 of elapsed time is 0 days.
		return unit.between(t1, t2);
	}

	public static Duration between(Temporal t1, Temporal t2) {
		// Both temporals must support seconds. Two LocalDate values make Duration.between throw.
		return Duration.between(t1, t2);
	}

	public static Period between(LocalDate ld1, LocalDate ld2) {
		// Gives calendar years, months and days. For example, 2023-01-31 to 2023-03-01 gives
		// P1M1D.
		return Period.between(ld1, ld2);
	}

	// *********************************************************************************************************
	// 其他
	// *********************************************************************************************************

	// ---------------------------------------------------------------------------------------------------------
	// 获取某一时间
	// ---------------------------------------------------------------------------------------------------------

	/**
	 * 获取LocalDate的当天早晨0时0分0秒（NANO_OF_DAY也是0）
	 */
	public static LocalDateTime morning(LocalDate ld) {
		return LocalDateTime.of(ld, LocalTime.MIDNIGHT);
	}

	/**
	 * 获取LocalDateTime的当天早晨0时0分0秒（NANO_OF_DAY也是0）
	 */
	public static LocalDateTime morning(LocalDateTime ldt) {
		return LocalDateTime.of(ldt.toLocalDate(), LocalTime.MIDNIGHT);
	}

	/**
	 * 获取当前时间的当天早晨0时0分0秒（NANO_OF_DAY也是0）
	 */
	public static LocalDateTime morning() {
		// LocalDate.now() uses the JVM default zone, not ZONE_ID. The same holds for the other
		// no-argument variants below.
		return LocalDateTime.of(LocalDate.now(), LocalTime.MIDNIGHT);
	}

	/**
	 * 获取LocalDate的前一天深夜23时59分59秒（NANO_OF_DAY为86399999999999）
	 */
	public static LocalDateTime morningLess(LocalDate ld) {
		// LocalTime.MAX is 23:59:59.999999999, the last nanosecond of the day before. A strict
		// "after" check against this value matches the same times as "not before" morning.
		return LocalDateTime.of(ld.minusDays(1), LocalTime.MAX);
	}

	/**
	 * 获取LocalDateTime的前一天深夜23时59分59秒（NANO_OF_DAY为86399999999999）
	 */
	public static LocalDateTime morningLess(LocalDateTime ldt) {
		return LocalDateTime.of(ldt.toLocalDate().minusDays(1), LocalTime.MAX);
	}

	/**
	 * 获取当前时间的前一天深夜23时59分59秒（NANO_OF_DAY为86399999999999）
	 */
	public static LocalDateTime morningLess() {
		return LocalDateTime.of(LocalDate.now().minusDays(1), LocalTime.MAX);
	}

	/**
	 * 获取LocalDate的当天凌晨0时0分0秒（NANO_OF_DAY为1）
	 */
	public static LocalDateTime morningMore(LocalDate ld) {
		// This is one nanosecond past midnight, for example 2023-05-10T00:00:00.000000001. It lets
		// a strict "after" check include exact midnight.
		return LocalDateTime.of(ld, LocalTime.ofNanoOfDay(1L));
	}

	/**
	 * 获取LocalDateTime的当天凌晨0时0分0秒（NANO_OF_DAY为1）
	 */
	public static LocalDateTime morningMore(LocalDateTime ldt) {
		return LocalDateTime.of(ldt.toLocalDate(), LocalTime.ofNanoOfDay(1L));
	}

	/**
	 * 获取当前时间的当天凌晨0时0分0秒（NANO_OF_DAY为1）
	 */
	public static LocalDateTime morningMore() {
		return LocalDateTime.of(LocalDate.now(), LocalTime.ofNanoOfDay(1L));
	}

	/**
	 * 获取LocalDate的当天深夜23时59分59秒（NANO_OF_DAY为86399999999999）
	 */
	public static LocalDateTime midnight(LocalDate ld) {
		// This is the last representable nanosecond of ld, so "not after" this value covers the
		// whole day.
		return LocalDateTime.of(ld, LocalTime.MAX);
	}

	/**
	 * 获取LocalDateTime的当天深夜23时59分59秒（NANO_OF_DAY为86399999999999）
	 */
	public static LocalDateTime midnight(LocalDateTime ldt) {
		return LocalDateTime.of(ldt.toLocalDate(), LocalTime.MAX);
	}

	/**
	 * 获取当前时间的当天深夜23时59分59秒（NANO_OF_DAY为86399999999999）
	 */
	public static LocalDateTime midnight() {
		return LocalDateTime.of(LocalDate.now(), LocalTime.MAX);
	}

	// ---------------------------------------------------------------------------------------------------------
	// 判断是否闰年和获取月份天数
	// ---------------------------------------------------------------------------------------------------------

	/**
	 * 是否闰年
	 */
	public static boolean isLeap(int year) {
		// Gregorian rule: 2000 and 2024 are leap years, 1900 is not.
		return (year % 400 == 0) || (year % 4 == 0 && year % 100 != 0);
	}

	/**
	 * 获取月份的天数
	 */
	public static int monthDays(boolean leapYear, int month) {
		// Any month other than 2, 4, 6, 9 or 11 gives 31, including values outside 1–12 such as 0
		// or 13.
		switch (month) {
		case 2:
			return leapYear ? 29 : 28;
		case 4:
		case 6:
		case 9:
		case 11:
			return 30;
		default:
			return 31;
		}
	}

	// ---------------------------------------------------------------------------------------------------------
	// 获取本周的周一
	// ---------------------------------------------------------------------------------------------------------

	/**
	 * 获取本周的周一，如果ld就是周一，则返回它本身
	 */
	public static LocalDate monday(LocalDate ld) {
		// ISO numbering runs from 1 for Monday to 7 for Sunday. So Sunday 2023-05-14 gives 7 and
		// steps back 6 days to 2023-05-08.
		int value = ld.getDayOfWeek().getValue();
		return value == 1 ? ld : ld.minusDays(value - 1);
	}
	
	/**
	 * 获取当天的本周的周一
	 */
	public static LocalDate monday() {
		// The current date comes from the JVM default zone.
		return monday(LocalDate.now());
	}

}
