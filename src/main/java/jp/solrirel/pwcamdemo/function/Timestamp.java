/*
 * A GregorianCalendar subclass that reads short date and date-time text, formats itself, and
 * derives day and month boundaries. The two parsing methods take month-day or year-month-day text
 * and fill a missing year, or missing leading year digits, from the current year. They return null
 * when the part count does not fit, when parsing throws, or when a field rolled over, which the
 * calendar does instead of rejecting out-of-range values. The boundary methods return new
 * instances and leave this one unchanged.
 */
package jp.solrirel.pwcamdemo.function;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class Timestamp extends GregorianCalendar {
	private static final long serialVersionUID = 1L;

	public static Timestamp monthToYearToDate(String aValue, String aDate_sp) {

		Timestamp _date = null;

		if (StringUtility.isString(aValue)) {
			// Any parse error, such as a non-numeric field, is swallowed and the method returns
			// null.
			try {
				// aDate_sp is a regular expression for split, so separators such as "." need
				// escaping.
				String[] datas = aValue.split(aDate_sp);
				int type = datas.length;
				switch (type) {
				case 2: // 月日指定
					// Month and day only: the year comes from the clock, and the 1-based month is
					// shifted to the calendar's 0-based month.
					int year = new Timestamp().get(Calendar.YEAR);
					int month = Integer.valueOf(datas[0]);
					int day = Integer.valueOf(datas[1]);
					_date = new Timestamp(year, month - 1, day, 0, 0, 0);
					// 範囲外の値で日付が繰り上がっていないか確認
					if (_date.get(Calendar.MONTH) + 1 == month && _date.get(DAY_OF_MONTH) == day)
						return _date;
					else
						return null;

				case 3: // 年月日指定
					int year_len = datas[0].length();
					year = new Timestamp().get(Calendar.YEAR);
					String now_year_str = Integer.toString(year);

					// The current year's leading digits are put in front of a short year, and a
					// four-digit year is used as is. More than four digits makes substring throw,
					// which leads to null.
					String diff_str = now_year_str.substring(0, 4 - year_len);
					year = Integer.valueOf(diff_str + datas[0]);
					month = Integer.valueOf(datas[1]);
					day = Integer.valueOf(datas[2]);
					_date = new Timestamp(year, month - 1, day, 0, 0, 0);
					// 範囲外の値で日付が繰り上がっていないか確認
					if (_date.get(Calendar.YEAR) == year && _date.get(Calendar.MONTH) + 1 == month && _date.get(DAY_OF_MONTH) == day)
						return _date;
					else
						return null;
				}
			} catch (Exception ex) {
			}
		}

		return _date;
	}

	public static Timestamp monthToYearToTime(String aValue, String aDate_sp, String aTime_sp) {

		Timestamp _date = null;

		if (StringUtility.isString(aValue)) {
			try {
				String[] datas = aValue.split(aDate_sp);
				int type = datas.length;
				String hour;
				String minute;

				switch (type) {
				case 2:
					// The last date part holds both the day and the time: "5/6 9:30" with "/" and
					// ":" gives "5" and "6 9:30", and the day is cut off before the space and the
					// hour after it. Without both hour and minute, the switch breaks out and null
					// is returned.
					String time_str = datas[type - 1];
					String[] times = time_str.split(aTime_sp);
					if (times.length == 2) {
						hour = times[0];
						datas[1] = hour.split(" ")[0];
						hour = hour.split(" ")[1];
						minute = times[1];

						// Going through Integer throws on non-digits, which the catch turns into
						// null.
						hour = Integer.valueOf(hour).toString();
						minute = Integer.valueOf(minute).toString();

						int year = new Timestamp().get(Calendar.YEAR);
						int month = Integer.valueOf(datas[0]);
						int day = Integer.valueOf(datas[1]);

						// Fields are read back after construction, so an hour of 25 or a minute of
						// 60, which the calendar would carry forward, makes the method return
						// null.
						_date = new Timestamp(year, month - 1, day, Integer.valueOf(hour), Integer.valueOf(minute), 0);
						// 範囲外の値で日時が繰り上がっていないか確認
						if (_date.get(Calendar.MONTH) + 1 == month && _date.get(DAY_OF_MONTH) == day &&
								_date.get(HOUR_OF_DAY) == Integer.valueOf(hour) &&
								_date.get(Calendar.MINUTE) == Integer.valueOf(minute))
							return _date;
						else
							return null;
					}
					break;

				case 3:
					time_str = datas[type - 1];
					times = time_str.split(aTime_sp);
					if (times.length == 2) {
						hour = times[0];
						datas[2] = hour.split(" ")[0];
						hour = hour.split(" ")[1];
						minute = times[1];

						hour = Integer.valueOf(hour).toString();
						minute = Integer.valueOf(minute).toString();

						// The year is completed from the current year's leading digits, as in
						// monthToYearToDate.
						int year_len = datas[0].length();
						int year = new Timestamp().get(Calendar.YEAR);
						String now_year_str = Integer.toString(year);

						String diff_str = now_year_str.substring(0, 4 - year_len);
						year = Integer.valueOf(diff_str + datas[0]);
						int month = Integer.valueOf(datas[1]);
						int day = Integer.valueOf(datas[2]);

						_date = new Timestamp(year, month - 1, day, Integer.valueOf(hour), Integer.valueOf(minute), 0);
						// 範囲外の値で日時が繰り上がっていないか確認
						if (_date.get(Calendar.YEAR) == year && _date.get(Calendar.MONTH) + 1 == month && _date.get(DAY_OF_MONTH) == day &&
								_date.get(HOUR_OF_DAY) == Integer.valueOf(hour) &&
								_date.get(Calendar.MINUTE) == Integer.valueOf(minute))
							return _date;
						else
							return null;
					}
					break;
				}
			} catch (Exception ex) {
			}
		}

		return _date;
	}

	public static Timestamp stringToTimestamp(String aValue, String aFormat) {
		Timestamp timestamp = null;

		SimpleDateFormat format = new SimpleDateFormat();
		// With lenient parsing, out-of-range fields roll over instead of failing. On a
		// ParseException the instance made first is still returned and holds the current time.
		format.setLenient(true);

		format.applyPattern(aFormat);

		try {
			timestamp = new Timestamp();
			timestamp.setTime(format.parse(aValue));
		} catch (ParseException pe) {
		}

		return timestamp;
	}

	public Timestamp() {
		super();
	}

	/**
	 * aMonth is 0-based, as in Calendar.
	 */
	public Timestamp(int aYear, int aMonth, int aDate, int aHour, int aMinute, int aSecond) {
		super(aYear, aMonth, aDate, aHour, aMinute, aSecond);
	}

	public Timestamp(long aTime) {
		// The implicit super() call starts the calendar at the current time, and this line then
		// moves it to aTime milliseconds since the epoch.
		setTimeInMillis(aTime);
	}

	public Timestamp toStart() {
		return new Timestamp(get(YEAR), get(MONTH), get(DAY_OF_MONTH),
				0, 0, 0);
	}

	public Timestamp toEnd() {
		return new Timestamp(get(YEAR), get(MONTH), get(DAY_OF_MONTH),
				23, 59, 59);
	}

	/**
	 * 月初の時刻を返す。
	 */
	public Timestamp toMonth_start() {
		return new Timestamp(get(YEAR), get(MONTH), 1,
				0, 0, 0);
	}

	/**
	 * 月末の時刻を返す。
	 */
	public Timestamp toMonth_end() {
		// getActualMaximum gives the last day of this instance's month, so month length and leap
		// years are handled.
		return new Timestamp(get(YEAR), get(MONTH), getActualMaximum(DAY_OF_MONTH),
				23, 59, 59);
	}

	public String dateToString(String aFormat) {
		// Locale.ENGLISH keeps month and weekday names in English whatever the default locale is.
		SimpleDateFormat dateformatter = new SimpleDateFormat(aFormat,
				Locale.ENGLISH);
		return dateformatter.format(getTime());
	}
}
