package re.notifica.database.converter;

import java.util.Date;

/**
 * Dates as milliseconds since the epoch; null stays null.
 */
public class DateConverter {
    public static Long toTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }

    public static Date toDate(Long timestamp) {
        return timestamp == null ? null : new Date(timestamp);
    }
}
