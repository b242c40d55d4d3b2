/*
 * Formats dates as strings, either with a caller-given pattern or as a fixed compact timestamp of
 * the current local time.
 */
package tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarTools {

    public static String getDateString(Date date, String pattern) {
        if (date == null) {
            // A null date means now.
            date = new Date(System.currentTimeMillis());
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    public static String getStrTime() {
        Calendar c = Calendar.getInstance();
        String nyear = String.valueOf((c.get(Calendar.YEAR)));
        // Calendar months are zero-based, so one is added to get 1 to 12.
        String nmounth = Tools.strLen(c.get(Calendar.MONTH) + 1, 2);
        String nday = Tools.strLen((c.get(Calendar.DAY_OF_MONTH)), 2);
        String nHour = Tools.strLen(c.get(Calendar.HOUR_OF_DAY), 2);
        String nMinutes = Tools.strLen(c.get(Calendar.MINUTE), 2);
        String nSecond = Tools.strLen(c.get(Calendar.SECOND), 2);
        // Fields are joined as year, month and day, an underscore, then hour, minute and second,
        // with no other separators.
        String time = nyear + nmounth + nday + "_" + nHour + nMinutes + nSecond;
        return time;
    }

}
