package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Season numbers on cards are shown in Roman numerals. */
public class RomanNumeralsTest {
    @Test
    public void convertsSeasonNumbers() {
        assertEquals("I", RomanNumerals.toRoman(1));
        assertEquals("IV", RomanNumerals.toRoman(4));
        assertEquals("XIV", RomanNumerals.toRoman(14));
        assertEquals("MCMXCIV", RomanNumerals.toRoman(1994));
    }
}
