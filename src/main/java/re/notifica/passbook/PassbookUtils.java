/*
 * Static helpers for showing a pass: reading its dates and colours, choosing the barcode's shape,
 * deciding expiry, and painting a view's background.
 */
package re.notifica.passbook;

import android.graphics.Color;
import android.view.View;

import java.text.ParseException;
import java.util.Date;

import re.notifica.util.ISODateFormatter;

public class PassbookUtils {

    public static Date parseDate(String date) throws ParseException {
        return ISODateFormatter.parse(date);
    }

    /**
     * A pass colour, written as "rgb(r, g, b)" or "#rrggbb".
     */
    public static int getPassbookColor(String color) {
        String text = color.trim();
        if (text.startsWith("rgb(")) {
            // For "rgb(10, 20, 30)", the text between "rgb(" and the last character is "10, 20,
            // 30", which splits on commas into 10, 20 and 30; the last character is taken to be
            // the closing bracket.
            String[] parts = text.substring(4, text.length() - 1).split(",");
            return Color.rgb(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
        }
        // Color.parseColor throws IllegalArgumentException for text it does not recognize.
        return Color.parseColor(text);
    }

    /**
     * QR and Aztec codes are square; the others are drawn in a wide box.
     */
    public static boolean isSquareBarcode(Passbook pass) {
        if (pass.getBarcodes() == null || pass.getBarcodes().isEmpty()) {
            return false;
        }
        // Only the first barcode decides the shape.
        PassbookBarcode.Format format = pass.getBarcodes().get(0).getFormat();
        return format == PassbookBarcode.Format.PKBarcodeFormatQR || format == PassbookBarcode.Format.PKBarcodeFormatAztec;
    }

    /**
     * A voided pass, or one whose expiration date has passed.
     */
    public static boolean isExpiredPass(Passbook pass) {
        if (pass.isVoided()) {
            return true;
        }
        try {
            // A pass with no expiration date is not expired, and an expiration date that cannot be
            // parsed also counts as not expired.
            return pass.getExpirationDate() != null && parseDate(pass.getExpirationDate()).before(new Date());
        } catch (ParseException e) {
            return false;
        }
    }

    public static void handleBackgroundColor(Passbook pass, View view) {
        // With no background colour, the view keeps its current background.
        if (pass.getBackgroundColor() != null) {
            view.setBackgroundColor(getPassbookColor(pass.getBackgroundColor()));
        }
    }
}
