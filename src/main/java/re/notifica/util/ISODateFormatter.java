/*
 * parse accepts text with or without a fractional second part by trying the millisecond pattern
 * first, while format always writes milliseconds. Every call builds its own formatter because
 * SimpleDateFormat is not thread-safe. Non-lenient parsing rejects out-of-range fields such as
 * month 13.
 */
package re.notifica.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * ISO 8601 dates with a zone, with or without milliseconds.
 */
public class ISODateFormatter {
    private static final String WITH_MILLIS = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";
    private static final String WITHOUT_MILLIS = "yyyy-MM-dd'T'HH:mm:ssXXX";

    public static Date parse(String text) throws ParseException {
        if (text == null) {
            throw new ParseException("no date", 0);
        }
        try {
            return formatter(WITH_MILLIS).parse(text);
        } catch (ParseException e) {
            // Only the second attempt's ParseException reaches the caller.
            return formatter(WITHOUT_MILLIS).parse(text);
        }
    }

    public static String format(Date date) {
        return formatter(WITH_MILLIS).format(date);
    }

    private static SimpleDateFormat formatter(String pattern) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.US);
        // format always writes in UTC, shown by XXX as Z. parse honours whatever offset the text
        // carries.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        formatter.setLenient(false);
        return formatter;
    }
}
