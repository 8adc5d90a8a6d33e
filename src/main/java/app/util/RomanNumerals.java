/*
 * Converts a positive integer to Roman numerals by repeatedly taking the largest table value not
 * above it, including the subtractive pairs such as 900 and 4.
 */
package app.util;

import java.util.TreeMap;

public class RomanNumerals {

    private static final TreeMap<Integer, String> romanValues = new TreeMap<>();

    static {
        romanValues.put(1000, "M");
        romanValues.put(900, "CM");
        romanValues.put(500, "D");
        romanValues.put(400, "CD");
        romanValues.put(100, "C");
        romanValues.put(90, "XC");
        romanValues.put(50, "L");
        romanValues.put(40, "XL");
        romanValues.put(10, "X");
        romanValues.put(9, "IX");
        romanValues.put(5, "V");
        romanValues.put(4, "IV");
        romanValues.put(1, "I");
    }

    public static String toRoman(int number) {
        // Example: 1994 takes 1000, then 994 takes 900, 94 takes 90, and 4 matches IV exactly,
        // giving MCMXCIV. Below 1, floorKey returns null and unboxing throws.
        int l =  romanValues.floorKey(number);
        if (number == l) {
            return romanValues.get(number);
        }
        return romanValues.get(l) + toRoman(number-l);
    }

}
