package app.util;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tv.perception.android.App;
import tv.perception.android.elshasha.R;

/**
 * Static helpers. The date formatters and currency formats are created lazily and cached in static
 * fields, so each keeps the default locale it had when first built.
 */
public class DateTimeFormatUtil {

	private static SimpleDateFormat hourMinuteFormat, hourMinuteSecondFormat, hourFormat, minuteFormat;
	private static DecimalFormat currencyFormat, wholeCurrencyFormat;

	/**
	 * Drops every cached format so the next call rebuilds it with the current default locale. Call
	 * it after the locale changes.
	 */
	public static void resetFormats() {
		hourMinuteFormat = hourMinuteSecondFormat = hourFormat = minuteFormat = null;
		currencyFormat = wholeCurrencyFormat = null;
	}

	private static SimpleDateFormat getHourOnlyFormat() {
		if (hourFormat == null) {
			hourFormat = new SimpleDateFormat("HH", Locale.getDefault());
		}
		return hourFormat;
	}

	private static SimpleDateFormat getMinuteFormat() {
		if (minuteFormat == null) {
			minuteFormat = new SimpleDateFormat("mm", Locale.getDefault());
		}
		return minuteFormat;
	}

	private static SimpleDateFormat getHourMinuteFormat() {
		if (hourMinuteFormat == null) {
			hourMinuteFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
		}
		return hourMinuteFormat;
	}

	private static SimpleDateFormat getHourMinuteSecondFormat() {
		if (hourMinuteSecondFormat == null) {
			hourMinuteSecondFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		}
		return hourMinuteSecondFormat;
	}

	public static String formatTime(long timestamp) {
		return getHourMinuteFormat().format(new Date(timestamp));
	}

	/**
	 * The prefix and both times are parsed as HTML, so markup in prefix is interpreted. With
	 * withSubscript the separator is the en dash entity; otherwise it is a spaced hyphen.
	 */
	public static Spanned formatTimeRangeHtml(String prefix, long startTime, long endTime, boolean withSubscript) {
		StringBuilder sb = new StringBuilder();
		sb.append(prefix).append(formatTime(startTime)).append(withSubscript ? "&#8211;" : " - ").append(formatTime(endTime));
		return Html.fromHtml(sb.toString());
	}

	/**
	 * Shows the hour at full size with the minutes as a small superscript. For example, 14:05
	 * becomes "14" followed by a raised "05".
	 */
	public static Spanned formatHourHtml(long timestamp) {
		StringBuilder sb = new StringBuilder();
		sb.append(getHourOnlyFormat().format(new Date(timestamp))).append("<sup><small>").append(getMinuteFormat().format(new Date(timestamp))).append("</small></sup>");
		return Html.fromHtml(sb.toString());
	}

	public static Spanned formatHourRangeHtml(String prefix, long startTime, long endTime, boolean withSubscript) {
		StringBuilder sb = new StringBuilder();
		sb.append(prefix).append(getHourOnlyFormat().format(new Date(startTime)))
				.append("<sup><small>").append(getMinuteFormat().format(new Date(startTime))).append("</small></sup>")
				.append(withSubscript ? "&#8211;" : " - ")
				.append(getHourOnlyFormat().format(new Date(endTime))).append("<sup><small>").append(getMinuteFormat().format(new Date(endTime))).append("</small></sup>");
		return Html.fromHtml(sb.toString());
	}

	/**
	 * Every occurrence of toReplace in originalText gets the hour-with-superscript-minutes markup.
	 * The whole text, with the prefix, is then parsed as HTML.
	 */
	public static Spanned replaceTimeHtml(String prefix, long timestamp, String originalText, String toReplace) {
		StringBuilder sb = new StringBuilder();
		String formatted = originalText.replace(toReplace, getHourOnlyFormat().format(new Date(timestamp)) + "<sup><small>" + getMinuteFormat().format(new Date(timestamp)) + "</small></sup>");
		sb.append(prefix).append(formatted);
		return Html.fromHtml(sb.toString());
	}

	/**
	 * Format duration in ms as hours and minutes, or minutes only when under an hour.
	 *
	 * @param duration in millis
	 * @return formatted string
	 */
	public static String formatDurationShort(long duration) {
		StringBuilder sb = new StringBuilder();
		// Takes whole hours, then whole minutes of the rest, and drops the seconds. For example,
		// 5,430,000 ms gives 1 h and 30 min.
		int hours = (int) (duration / (60 * 60 * 1000));
		long d = duration % (60 * 60 * 1000);
		int minutes = (int) (d / (60 * 1000));

		// Under an hour only the minutes template is used, so 59,999 ms shows 0 minutes.
		if (hours > 0) {
			// The ${h} and ${min} placeholders in the string resources are replaced literally.
			sb.append(App.getAppContext().getString(R.string.TimeHMin).replace("${h}", Integer.toString(hours)).replace("${min}", Integer.toString(minutes)));
		} else {
			sb.append(App.getAppContext().getString(R.string.TimeMin).replace("${min}", Integer.toString(minutes)));
		}
		return sb.toString();
	}

	/**
	 * Format duration in ms as hours and minutes, leaving out zero minutes when there are full hours.
	 *
	 * @param duration in millis
	 * @return formatted string
	 */
	public static String formatDurationHours(long duration) {
		StringBuilder sb = new StringBuilder();
		int hours = (int) (duration / (60 * 60 * 1000));
		long d = duration % (60 * 60 * 1000);
		int minutes = (int) (d / (60 * 1000));

		// For example, 7,200,000 ms gives 2 h through TimeH, and 7,260,000 ms gives 2 h 1 min
		// through TimeHMin.
		if (hours > 0) {
			if (minutes > 0) {
				sb.append(App.getAppContext().getString(R.string.TimeHMin).replace("${h}", Integer.toString(hours)).replace("${min}", Integer.toString(minutes)));
			} else {
				sb.append(App.getAppContext().getString(R.string.TimeH).replace("${h}", Integer.toString(hours)));
			}
		} else {
			sb.append(App.getAppContext().getString(R.string.TimeMin).replace("${min}", Integer.toString(minutes)));
		}
		return sb.toString();
	}

	/**
	 * Format duration in ms to 'x hours, y minute(s)'.
	 *
	 * @param duration in millis
	 * @return formatted string
	 */
	public static String formatDurationLong(long duration) {
		StringBuilder sb = new StringBuilder();
		int hours = (int) (duration / (60 * 60 * 1000));
		long d = duration % (60 * 60 * 1000);
		int minutes = (int) (d / (60 * 1000));

		// The word for each unit comes from DurationFormatter.getPluralForm with that count. For
		// example, 3,660,000 ms yields 1 hour and 1 minute, and a zero part is left out.
		if (hours > 0) {
			String hourString = DurationFormatter.getPluralForm(ScreenUtils2.getString(App.getAppContext(), R.string.Hour), hours, true);
			if (minutes > 0) {
				String minutesString = DurationFormatter.getPluralForm(ScreenUtils2.getString(App.getAppContext(), R.string.Minute), minutes, true);
				sb.append(String.format("%s %s, %s %s", hours, hourString, minutes, minutesString));
			} else {
				sb.append(String.format("%s %s", hours, hourString));
			}
		} else if (minutes > 0) {
			String minutesString = DurationFormatter.getPluralForm(ScreenUtils2.getString(App.getAppContext(), R.string.Minute), minutes, true);
			sb.append(String.format("%s %s", minutes, minutesString));
		}
		// Durations under one minute fall through every branch, so the result is an empty string.
		return sb.toString();
	}

	/**
	 * Format given timestamp to HH:mm:ss.
	 */
	public static String formatTimeWithSeconds(long timestamp) {
		return getHourMinuteSecondFormat().format(new Date(timestamp));
	}

	/**
	 * Format duration in ms to 'xh xmin' or 'xmin' or 'xs'
	 *
	 * @param duration in millis
	 * @return formatted string
	 */
	public static String formatDuration(long duration) {
		StringBuilder sb = new StringBuilder();
		int hours = (int) (duration / (60 * 60 * 1000));
		long d = duration % (60 * 60 * 1000);
		int minutes = (int) (d / (60 * 1000));
		// seconds counts all seconds left in the hour. It is only used when minutes is 0, where it
		// is below 60; for example, 45,000 ms gives 45 s.
		int seconds = (int) (d / (1000));

		if (hours > 0) {
			sb.append(App.getAppContext().getString(R.string.TimeHMin).replace("${h}", Integer.toString(hours)).replace("${min}", Integer.toString(minutes)));
		} else if (minutes > 0) {
			sb.append(App.getAppContext().getString(R.string.TimeMin).replace("${min}", Integer.toString(minutes)));
		} else if (seconds > 0) {
			sb.append(App.getAppContext().getString(R.string.TimeS).replace("${s}", Integer.toString(seconds)));
		}
		// Under one second nothing is appended, so the result is empty.
		return sb.toString();
	}

	/**
	 * Get String with currency and amount.
	 *
	 * @param currency currency
	 * @return String with currency and amount
	 */
	public static String formatCurrency(java.util.Currency currency, double amount) {
		// A null currency returns an empty string rather than a formatted amount.
		if (currency == null) {
			return "";
		}
		if (currencyFormat == null) {
			currencyFormat = (DecimalFormat) NumberFormat.getCurrencyInstance();
		}
		// The cached format is shared with formatCurrencyHtml, so the currency must be set on
		// every call.
		currencyFormat.setCurrency(currency);
		return currencyFormat.format(amount);
	}

	/**
	 * Get String with currency and amount and no decimal places.
	 */
	public static String formatWholeCurrency(java.util.Currency currency, double amount) {
		if (currency == null) {
			return "";
		}
		// Kept apart from currencyFormat so the zero-fraction setting below does not carry over
		// into formatCurrency and formatCurrencyHtml.
		if (wholeCurrencyFormat == null) {
			wholeCurrencyFormat = (DecimalFormat) NumberFormat.getCurrencyInstance();
		}
		wholeCurrencyFormat.setCurrency(currency);
		// The fraction is rounded away with DecimalFormat's default half-even rounding, so 2.5
		// gives 2 and 3.5 gives 4.
		wholeCurrencyFormat.setMaximumFractionDigits(0);
		return wholeCurrencyFormat.format(amount);
	}

	/**
	 * Get String with currency and amount, formatted as HTML (to use with respective textView).
	 */
	public static Spanned formatCurrencyHtml(java.util.Currency currency, double amount) {
		if (currency == null) {
			return Html.fromHtml("");
		}
		if (currencyFormat == null) {
			currencyFormat = (DecimalFormat) NumberFormat.getCurrencyInstance();
		}
		currencyFormat.setCurrency(currency);

		String formatted = currencyFormat.format(amount);
		// The separator comes from the default locale's symbols. When it is not found in the text,
		// the amount is shown as formatted.
		int decimals = formatted.indexOf(DecimalFormatSymbols.getInstance().getDecimalSeparator());
		if (decimals != -1) {
			// firstDecimal is the first fraction digit, and lastDecimal ends one past the last
			// consecutive digit, so substring(lastDecimal) keeps any trailing currency symbol.
			int firstDecimal = decimals + 1;
			int lastDecimal = decimals + 1;
			for (int i = decimals + 1; i < formatted.length(); i++) {
				if (Character.isDigit(formatted.charAt(i))) {
					lastDecimal++;
				} else {
					break;
				}
			}
			// Whole amounts drop the separator and fraction; otherwise the fraction becomes a
			// small superscript. For example, "$12.50" becomes "$12" with a raised "50".
			if (amount == (int) amount) {
				return Html.fromHtml(formatted.substring(0, decimals) + formatted.substring(lastDecimal));
			} else {
				return Html.fromHtml(formatted.substring(0, decimals) + "<sup><small>" + formatted.substring(firstDecimal, lastDecimal) + "</small></sup>" + formatted.substring(lastDecimal));
			}
		} else {
			return Html.fromHtml(formatted);
		}
	}

	/**
	 * Get formatted string with relative date as either Yesterday, Tomorrow or Today or as weekday.
	 *
	 * @param context        context
	 * @param dateLong       time in ms
	 * @param styled         if style should be applied
	 * @param withYearOnFail if full date should be returned when not rel date
	 * @return formatted String
	 */
	public static CharSequence formatDate(Context context, long dateLong, boolean styled, boolean withYearOnFail) {
		// Named days are tried first. Any other date falls back to the weekday, plus the full date
		// when withYearOnFail is set.
		String day = getRelativeDayName(dateLong, true);
		if (day == null) {
			if (withYearOnFail) {
				day = DateFormatter.format(context, "EEEE, d. MMM yyyy", dateLong);
			} else {
				day = DateFormatter.format(context, "EEEE", dateLong);
			}
		}
		return styled ? DurationFormatter.applyStyle(day) : day;
	}

	public static CharSequence formatDateDetails(Context context, long dateLong) {
		return DateFormatter.format(context, "EEE, d. MMM yyyy", dateLong);
	}

	public static CharSequence formatLongDate(Context context, long dateLong) {
		return DateFormatter.format(context, "d. MMMM yyyy", dateLong);
	}

	public static CharSequence formatFullDate(Context context, long dateLong) {
		return DateFormatter.format(context, "EEEE, dd MMMM yyyy", dateLong);
	}

	public static CharSequence formatRelativeDay(Context context, long dateLong) {
		CharSequence dateAsText = formatTime(dateLong);
		// Today shows only the time and tomorrow shows its name. Dates under 7 days apart show the
		// short weekday, and anything else shows the date without the year.
		if (!CalendarUtil.isSameDay(dateLong, System.currentTimeMillis())) {
			if (CalendarUtil.isSameDay(dateLong, CalendarUtil.daysFromNow(1))) {
				dateAsText = getRelativeDayName(dateLong, false);
			} else if (CalendarUtil.daysBetween(dateLong, System.currentTimeMillis()) < 7) {
				dateAsText = DateFormatter.format(context, "EEE", dateLong);
			} else {
				dateAsText = DateUtils.formatDateTime(App.getAppContext(), dateLong, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);
			}
		}
		return dateAsText;
	}

	public static CharSequence formatDateWithTime(Context context, long dateLong) {
		// Yesterday, today and tomorrow use their names. Other days get the short weekday, the
		// comma resource and the date without the year, followed by the AtTime text with HH:mm.
		String day = getRelativeDayName(dateLong, true);
		if (day == null) {
			String comma = App.getAppContext().getString(R.string.Comma);
			String eee = DateFormatter.format(context, "EEE", dateLong) + comma;
			String date = DateUtils.formatDateTime(App.getAppContext(), dateLong, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);
			day = String.format("%s %s", eee, date);
		}
		String time = App.getAppContext().getString(R.string.AtTime).replace("${time}", formatTime(dateLong));
		return String.format("%s %s", day, time);
	}

	/**
	 * Format timestamp as relative day short name or date, followed by time.
	 *
	 * @param context  context
	 * @param dateLong timestamp
	 * @return formatted relative date or day name
	 */
	public static CharSequence formatDate(Context context, long dateLong) {
		//		relative day (tomorrow)
		//		weekday if day is nearer than 7 days
		//		standard date for dates later
		//		time if day is current

		CharSequence dateTimeName = formatTime(dateLong);
		// Follows the same order as formatRelativeDay, but on any day other than today the time is
		// appended after the comma resource.
		if (!CalendarUtil.isSameDay(dateLong, System.currentTimeMillis())) {
			if (CalendarUtil.isSameDay(dateLong, CalendarUtil.daysFromNow(1))) {
				String day = getRelativeDayName(dateLong, false);
				dateTimeName = String.format("%s%s %s", day, App.getAppContext().getString(R.string.Comma), dateTimeName);
			} else if (CalendarUtil.daysBetween(dateLong, System.currentTimeMillis()) < 7) {
				String day = DateFormatter.format(context, "EEE", dateLong);
				dateTimeName = String.format("%s%s %s", day, App.getAppContext().getString(R.string.Comma), dateTimeName);
			} else {
				String date = DateUtils.formatDateTime(App.getAppContext(), dateLong, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);
				dateTimeName = String.format("%s%s %s", date, App.getAppContext().getString(R.string.Comma), dateTimeName);
			}
		}
		return dateTimeName;
	}

	/**
	 * Get relative date name (yesterday, today or tomorrow).
	 *
	 * @param timestamp timestamp
	 * @param styled    if today should be named, otherwise it is an empty string
	 * @return relative day name or null if no relative
	 */
	public static String getRelativeDayName(long timestamp, boolean styled) {
		// The days are checked in this order, and null means the timestamp is not yesterday, today
		// or tomorrow. With styled false, today yields an empty string, which callers must tell
		// apart from null.
		String day = null;
		if (CalendarUtil.isSameDay(timestamp, CalendarUtil.daysFromNow(-1))) {
			day = App.getAppContext().getString(R.string.Yesterday);
		} else if (CalendarUtil.isSameDay(timestamp, CalendarUtil.daysFromNow(1))) {
			day = App.getAppContext().getString(R.string.Tomorrow);
		} else if (CalendarUtil.isSameDay(timestamp, System.currentTimeMillis())) {
			day = styled ? App.getAppContext().getString(R.string.Today) : "";
		}
		return day;
	}

	public static CharSequence formatOnDateTime(Context context, long dateLong) {
		String day = getRelativeDayName(dateLong, true);
		if (day == null) {
			String comma = App.getAppContext().getString(R.string.Comma);
			String eee = DateFormatter.format(context, "EEE", dateLong) + comma;
			String date = DateUtils.formatDateTime(App.getAppContext(), dateLong, DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);
			day = App.getAppContext().getString(R.string.OnDate).replace("${date}", String.format("%s %s", eee, date));
		}

		CharSequence dateTimeName = day;
		// The time is appended only for today; other days show the day part alone.
		if (CalendarUtil.isSameDay(dateLong, System.currentTimeMillis())) {
			String time = App.getAppContext().getString(R.string.AtTime).replace("${time}", formatTime(dateLong));
			dateTimeName = String.format("%s %s", day, time);
		}
		return dateTimeName;
	}

	/**
	 * Null input returns null. The country of DeviceFlags.getLocale() is the default region for
	 * formatting.
	 */
	public static String formatPhoneNumber(String username) {
		if (username != null) {
			return PhoneNumberUtils.formatNumber(username, DeviceFlags.getLocale().getCountry());
		}
		return null;
	}

	public static CharSequence formatDateOrTime(Context context, long dateLong, boolean includeDate, boolean includeTime) {
		return formatDateWithOptions(context, dateLong, includeDate, includeTime, true);
	}

	/**
	 * Format given time based on parameters.
	 *
	 * @param dateLong                   timestamp
	 * @param lowerCaseRelativeDayPrefix if today should be named, otherwise it is an empty string
	 * @param includeTime                if string should have time
	 * @param includeRelativeDay         if relative day should be included
	 * @return formatted string
	 */
	public static CharSequence formatDateWithOptions(Context context, long dateLong, boolean lowerCaseRelativeDayPrefix, boolean includeTime, boolean includeRelativeDay) {
		CharSequence dateText = null;
		if (includeRelativeDay) {
			// lowerCaseRelativeDayPrefix is passed as the styled flag, so false turns today into
			// an empty string rather than a date.
			dateText = getRelativeDayName(dateLong, lowerCaseRelativeDayPrefix);
		}
		if (dateText == null) {
			dateText = formatShortDate(context, dateLong);
		}
		if (includeTime) {
			if (dateText == null || dateText.toString().isEmpty()) {
				dateText = formatTime(dateLong);
			} else {
				dateText = dateText + " " + formatTime(dateLong);
			}
		}
		return dateText;
	}

	public static CharSequence formatDayMonth(Context context, long dateLong) {
		return DateFormatter.format(context, "d. MMM", dateLong);
	}

	public static CharSequence formatShortDate(Context context, long dateLong) {
		return DateFormatter.format(context, "d. MMM yyyy", dateLong);
	}

	public static CharSequence formatDateOptionalTime(Context context, long otherDate, boolean includePrefix, boolean includeTime) {
		CharSequence dateName = getRelativeDayName(otherDate, includePrefix);
		if (dateName == null) {
			dateName = formatDayMonth(context, otherDate);
		}

		if (includeTime) {
			// An empty relative name (today with includePrefix false) gives the time alone, with
			// no leading space.
			if (dateName == null || dateName.toString().isEmpty()) {
				dateName = formatTime(otherDate);
			} else {
				dateName = dateName + " " + formatTime(otherDate);
			}
		}

		return dateName;
	}

	/**
	 * Get weekday long date.
	 *
	 * @param context  context
	 * @param dateLong timestamp
	 * @return formatted date
	 */
	public static CharSequence formatLongWeekdayDate(Context context, long dateLong) {
		return DateFormatter.format(context, "EEEE, d. MMMM yyyy", dateLong);
	}

	public static CharSequence formatWeekdayDayMonth(Context context, long dateLong) {
		return DateFormatter.format(context, "EEEE, d. MMMM", dateLong);
	}

	/**
	 * Get year only date.
	 */
	public static CharSequence formatYear(Context context, long dateLong) {
		return DateFormatter.format(context, "yyyy", dateLong);
	}

	public static CharSequence formatClock(long timeMilis, Context context) {
		StringBuilder sb = new StringBuilder();
		// Hours are not wrapped at 24 and are padded to at least two digits, so 90,061,000 ms
		// gives 25:01:01.
		int hours = (int) (timeMilis / (60 * 60 * 1000));
		timeMilis = timeMilis % (60 * 60 * 1000);
		if (hours < 10) {
			sb.append("0");
		}
		sb.append(hours);
		sb.append(":");

		int minute = (int) (timeMilis / (60 * 1000));
		timeMilis = timeMilis % (60 * 1000);
		if (minute < 10) {
			sb.append("0");
		}
		sb.append(minute);
		sb.append(":");

		int second = (int) (timeMilis / 1000);

		if (second < 10) {
			sb.append("0");
		}
		sb.append(second);
		return DeviceFlags.formatForDisplay(sb.toString());
	}

	/**
	 * Format phone number based on country and mask its digits, leaving the first digit and the last three characters visible.
	 *
	 * @param phoneNumber phone number to format
	 * @return formatted phone number
	 */
	public static String maskPhoneNumber(String phoneNumber) {
		// When formatPhoneNumber gives null, the result is an empty string.
		StringBuilder sb = new StringBuilder();
		String formatted = formatPhoneNumber(phoneNumber);
		if (formatted != null) {
			char[] digits = formatted.toCharArray();
			int charCount = 0;
			// For example, if formatting yields "041 234 567", the result is "0** *** 567". The
			// first digit and the last three characters stay visible, and separators are kept.
			for (int i = 0; i < digits.length; i++) {
				char c = digits[i];
				boolean isDigit = Character.isDigit(c);
				if (isDigit) {
					charCount++;
				}
				// charCount >= 2 - katere cifre naj bodo vidne
				// i < digits.length - 3 - zadnje 3 cifre
				boolean isMasked = isDigit && charCount >= 2 && i < digits.length - 3;
				sb.append(isMasked ? "*" : c);
			}
		}

		// non-breaking spaces; manjsi razmik med znaki in posledicno je str se vidna
		return sb.toString().replaceAll(" ", "\u00A0");
	}
}
