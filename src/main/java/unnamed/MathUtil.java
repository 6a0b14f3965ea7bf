package unnamed;

import java.util.Calendar;
import java.util.Date;

/** Layout arithmetic, dates and sorting. */
public final class MathUtil {

	/** The offset that centres size inside space: (space - size) / 2. */
	public static int centerOffset(int space, int size) {
		return (space - size) / 2;
	}

	/** "dd.mm.yyyy hh:mm" in the phone's time zone. */
	public static String formatDate(long ms) {
		Calendar c = Calendar.getInstance();
		c.setTime(new Date(ms));
		return two(c.get(Calendar.DAY_OF_MONTH)) + "." + two(c.get(Calendar.MONTH) + 1) + "."
				+ c.get(Calendar.YEAR) + " " + two(c.get(Calendar.HOUR_OF_DAY)) + ":"
				+ two(c.get(Calendar.MINUTE));
	}

	private static String two(int n) {
		return n < 10 ? "0" + n : "" + n;
	}

	/** Sorts in place, in the order the listener gives (insertion sort). */
	public static void sort(Object[] items, GameListListener order) {
		for (int i = 1; i < items.length; i++) {
			Object item = items[i];
			int j = i - 1;
			while (j >= 0 && order.compare(items[j], item) > 0) {
				items[j + 1] = items[j];
				j--;
			}
			items[j + 1] = item;
		}
	}
}
