// Stand-in for the B4J runtime (stubs/): ticks are epoch milliseconds, read in the default time
// zone.
package anywheresoftware.b4a.keywords;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateTime {
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");

	/** The pattern that DateParse and Date use. */
	public static void setDateFormat(String pattern) {
		dateFormat = new SimpleDateFormat(pattern);
	}

	public static long DateParse(String date) throws ParseException {
		return dateFormat.parse(date).getTime();
	}

	public static String Date(long ticks) {
		return dateFormat.format(ticks);
	}

	/**
	 * Time always uses HH:mm:ss in this stub, unlike B4J, where Time follows DateTime.TimeFormat.
	 */
	public static String Time(long ticks) {
		return new SimpleDateFormat("HH:mm:ss").format(ticks);
	}

	public static int GetYear(long ticks) {
		return calendar(ticks).get(Calendar.YEAR);
	}

	public static int GetMonth(long ticks) {
		return calendar(ticks).get(Calendar.MONTH) + 1;
	}

	public static int GetDayOfMonth(long ticks) {
		return calendar(ticks).get(Calendar.DAY_OF_MONTH);
	}

	public static long Add(long ticks, int years, int months, int days) {
		Calendar calendar = calendar(ticks);
		calendar.add(Calendar.YEAR, years);
		calendar.add(Calendar.MONTH, months);
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTimeInMillis();
	}

	private static Calendar calendar(long ticks) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(ticks);
		return calendar;
	}
}
