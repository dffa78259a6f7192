package cn.com.calrera.icar.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formats by pattern, e.g. "HH:mm" for display and "yyyy-MM-dd HH:mm" for the API's times.
 */
public class DateFormatter {

	/**
	 * A format for the pattern in the locale of the context's configuration.
	 */
	public static DateFormat getDateFormat(Context context, String pattern) {
		return new SimpleDateFormat(pattern, context.getResources().getConfiguration().locale);
	}

	/**
	 * The date the text gives in the pattern, or null if it does not parse.
	 */
	public static Date parseDate(String text, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.US).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}
}
