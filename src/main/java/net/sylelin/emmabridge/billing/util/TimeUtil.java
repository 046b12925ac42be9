package net.sylelin.emmabridge.billing.util;

import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
	public static final String DEFAULT_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * The locale controls formatting text only. The time zone is still the JVM default.
	 */
	private static final Locale LOCALE = Locale.KOREA;

	/**
	 * 현재 시간 to long
	 * @return long
	 */
	public synchronized static long getCurrentTimeToLong() {
		Calendar calendar = Calendar.getInstance(LOCALE);

		return calendar.getTimeInMillis();
	}

	/**
	 * 현재 시간 to String
	 * @return 현재 시간(format: yyyy-MM-dd HH:mm:ss)
	 */
	public synchronized static String getCurrentTimeToString() {
		return getCurrentTimeToString(DEFAULT_DATETIME_FORMAT);
	}

	/**
	 * 현재 시간 to String
	 * @param defaultFormat - date format
	 * @return 현재 시간
	 */
	public synchronized static String getCurrentTimeToString(String defaultFormat) {
		// Each call creates its own SimpleDateFormat, because one instance is not safe to share
		// across threads.
		SimpleDateFormat df = new SimpleDateFormat(defaultFormat, LOCALE);

		return df.format(Calendar.getInstance(LOCALE).getTime());
	}

	/**
	 * 현재 시간(Timestamp)
	 * @return
	 */
	public synchronized static Timestamp getCurrentTimestamp() {
		return new Timestamp(getCurrentTimeToLong());
	}
	
	public synchronized static Timestamp getMonthMaxDay() {
		Calendar calendar = Calendar.getInstance(Locale.KOREA);
		return getMonthMaxDay(calendar);
	}
	
	/**
	 * 월 마지막 일로 변경
	 * @param timestamp 변경할 일자(Timestamp)
	 * @return 변경된 timestamp (1999-12-31 23:59:59.999)
	 */
	public synchronized static Timestamp getMonthMaxDay(Timestamp timestamp) {
		Calendar calendar = Calendar.getInstance(Locale.KOREA);
		calendar.setTimeInMillis(timestamp.getTime());
		
		return getMonthMaxDay(calendar);
	}
	
	/**
	 * 월 마지막 일로 변경
	 * @param date 변경할 일자(Date)
	 * @return 변경된 timestamp (1999-12-31 23:59:59.999)
	 */
	public synchronized static Timestamp getMonthMaxDay(Date date) {
		Calendar calendar = Calendar.getInstance(Locale.KOREA);
		calendar.setTimeInMillis(date.getTime());
		
		return getMonthMaxDay(calendar);
	}
	
	/**
	 * 월 마지막 일로 변경
	 * @param calendar 변경할 일자(Calendar)
	 * @return 변경된 timestamp (1999-12-31 23:59:59.999)
	 */
	public synchronized static Timestamp getMonthMaxDay(Calendar calendar) {
		// This mutates the caller's Calendar. For example, 2024-02-10 becomes 2024-02-29
		// 23:59:59.999, and 2023-02-10 becomes 2023-02-28.
		calendar.set(Calendar.DAY_OF_MONTH, calendar
				.getActualMaximum(Calendar.DAY_OF_MONTH));
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);
		
		return new java.sql.Timestamp(calendar.getTimeInMillis());
	}

	/**
	 * 시간 변환
	 * @param time 변환할 시간(long type)
	 * @param format 날짜 포맷
	 * @return 변환된 시간(String type)
	 */
	public synchronized static String convertTimeToString(long time, String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format, LOCALE);

		return formatter.format(new Date(time));
	}

	public static Timestamp convertStringToTimestamp(String time, String format) {
		Date date = convertStringToDate(time, format);

		// Null, like convertStringToDate, for empty or unparseable text or a length other than the
		// pattern's.
		return date == null ? null : new java.sql.Timestamp(date.getTime());
	}

	public static String convertTimestampToString(Timestamp time, String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format, LOCALE);

		return formatter.format(time);
	}
	
	/**
	 * String -> Date 형변환
	 * @param strDate DateFormat이 적용되지 않은 Date Type의 String
	 * @param format 적용될 DateFormat
	 * @return Date
	 */
	public static Date convertStringToDate(String strDate, String format) {
		if (strDate == null || strDate.length() == 0) {
			return null;
		}
		
		// Text must be exactly as long as the pattern. "2024-01-05 09:30:00" matches
		// DEFAULT_DATETIME_FORMAT at 19 characters, while "2024-1-5" is rejected for "yyyy-MM-dd".
		if (strDate.length() != format.length()) {
			return null;
		}
		
		try {
			SimpleDateFormat fmt = new SimpleDateFormat(format, LOCALE);

			// The ParsePosition overload returns null on unparseable text instead of throwing.
			return fmt.parse(strDate, new ParsePosition(0));
		} catch (Exception e) {
			e.printStackTrace();

			return null;
		}
	}
	
	/**
	 * 입력받은 날짜를 beforeAfterCnt만큼 이전(-) 또는 이후(+)의 월로 반환한다.
	 * @param base 기준 날짜 정보
	 * @param beforeAfterCnt 선후 월
	 * @return 선후 날짜 정보
	 */
	public static Date addMonth(Date base, int beforeAfterCnt) {
		Calendar calculator = Calendar.getInstance();

		calculator.setTime(base);
		// Calendar.add clamps to the month's end, so Jan 31 plus 1 month gives Feb 28 or Feb 29.
		calculator.add(Calendar.MONTH, beforeAfterCnt);

		return calculator.getTime();
	}

	/**
	 * 입력받은 날짜를 beforeAfterCnt만큼 이전(-) 또는 이후(+)의 일로 반환한다.
	 * @param base 기준 날짜 정보
	 * @param beforeAfterCnt 선후 일
	 * @return 선후 날짜 정보
	 */
	public static Date addDay(Date base, int beforeAfterCnt) {
		Calendar calculator = Calendar.getInstance();

		calculator.setTime(base);
		// Day arithmetic rolls over month and year boundaries, so Dec 31 plus 1 gives Jan 1.
		calculator.add(Calendar.DAY_OF_MONTH, beforeAfterCnt);

		return calculator.getTime();
	}
	
	/**
	 * 입력받은 날짜를 beforeAfterCnt만큼 이전(-) 또는 이후(+)의 년도로 반환한다.
	 * @param base 기준 날짜 정보
	 * @param beforeAfterCnt 선후 년
	 * @return 선후 날짜 정보
	 */
	public static Date addYear(Date base, int beforeAfterCnt) {
		Calendar calculator = Calendar.getInstance();

		calculator.setTime(base);
		// Feb 29 plus 1 year becomes Feb 28.
		calculator.add(Calendar.YEAR, beforeAfterCnt);

		return calculator.getTime();
	}

	public static void main(String[] args) {
		System.out.println(getCurrentTimeToLong());
		System.out.println(getCurrentTimeToString());
		System.out.println(getCurrentTimestamp());
	}
}
