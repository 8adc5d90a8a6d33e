package app.util;

/**
 * How many decimals a price needs: none for whole amounts, else two.
 */
public class DecimalUtils {

    public static int getDecimals(double value) {
        return value == Math.rint(value) ? 0 : 2;
    }
}
