package app.util;

import java.text.NumberFormat;
import java.util.Currency;

/**
 * Prices in the app's language, e.g. (EUR, 4.5, 2) gives "4.50 €" or "€4.50" by locale.
 */
public class NumberUtils {

    public static String formatPrice(Currency currency, double value, int decimals) {
        NumberFormat format = NumberFormat.getCurrencyInstance(DeviceFlags.getLocale());
        format.setCurrency(currency);
        format.setMinimumFractionDigits(decimals);
        format.setMaximumFractionDigits(decimals);
        return format.format(value);
    }
}
