package app.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import app.Theme;
import app.settings.AppSettings;
import events.LocaleChangedEvent;

/**
 * The app's language: the locales it offers, the one chosen (AppSettings), and numbers written
 * with that locale's digits (e.g. Persian or Arabic digits).
 */
public class DeviceFlags {

    private static Locale locale = Locale.getDefault();

    /**
     * English plus the language this build defaults to.
     */
    public static List<Locale> getAvailableLocales() {
        List<Locale> locales = new ArrayList<>();
        locales.add(Locale.forLanguageTag("en-GB"));
        if (Theme.defaultLocale != null) {
            Locale defaultLocale = Locale.forLanguageTag(Theme.defaultLocale);
            if (!defaultLocale.getLanguage().equals("en")) {
                locales.add(defaultLocale);
            }
        }
        return locales;
    }

    public static List<String> getDisplayNames(List<Locale> locales) {
        List<String> names = new ArrayList<>();
        for (Locale l : locales) {
            names.add(l.getDisplayName(l));
        }
        return names;
    }

    public static int indexOf(List<Locale> locales, String languageTag) {
        for (int i = 0; i < locales.size(); i++) {
            if (toLanguageTag(locales.get(i)).equalsIgnoreCase(languageTag)) {
                return i;
            }
        }
        return -1;
    }

    public static String toLanguageTag(Locale l) {
        return l.toLanguageTag();
    }

    public static boolean isLanguageSelectable() {
        return getAvailableLocales().size() > 1;
    }

    public static boolean isLanguageSelectionEnabled() {
        return isLanguageSelectable();
    }

    /**
     * A deep link may start with a language segment, e.g. "/en/...".
     */
    public static boolean isPathPrefix(String segment) {
        for (Locale l : getAvailableLocales()) {
            if (l.getLanguage().equalsIgnoreCase(segment) || toLanguageTag(l).equalsIgnoreCase(segment)) {
                return true;
            }
        }
        return false;
    }

    public static Locale getLocale() {
        return locale;
    }

    public static void setLocale(String languageTag) {
        if (!TextUtils.isEmpty(languageTag)) {
            locale = Locale.forLanguageTag(languageTag);
            Locale.setDefault(locale);
        }
    }

    /**
     * Switches the app to the language.
     */
    public static void applyLanguage(String languageTag) {
        setLocale(languageTag);
    }

    /**
     * The system language changed: keep the one the user chose, else follow the system.
     */
    public static void onLocaleChanged() {
        String selected = AppSettings.getSelectedLanguageLocale();
        if (selected != null) {
            setLocale(selected);
        } else {
            locale = Locale.getDefault();
        }
        EventBus.getDefault().post(new LocaleChangedEvent());
    }

    /**
     * Makes the activity use the app's language.
     */
    public static void register(Activity activity) {
        Configuration configuration = new Configuration();
        configuration.setLocale(locale);
        activity.applyOverrideConfiguration(configuration);
    }

    public static boolean isPersianLocale() {
        return "fa".equals(locale.getLanguage());
    }

    public static boolean isArabicLocale() {
        return "ar".equals(locale.getLanguage());
    }

    /**
     * Writes the digits of the text with the digits of the app's language.
     */
    public static String localizeNumber(String text) {
        if (text == null) {
            return null;
        }
        char zero;
        if (isPersianLocale()) {
            zero = '\u06F0';
        } else if (isArabicLocale()) {
            zero = '\u0660';
        } else {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            sb.append(c >= '0' && c <= '9' ? (char) (zero + (c - '0')) : c);
        }
        return sb.toString();
    }

    public static String formatNumber(String text) {
        return localizeNumber(text);
    }

    public static String padNumber(String text) {
        return localizeNumber(text);
    }

    public static String formatForDisplay(String text) {
        return localizeNumber(text);
    }

    public static String normalize(String text) {
        return localizeNumber(text);
    }

    /**
     * Drops surrounding blanks and localizes the digits of a formatted duration.
     */
    public static String trimDuration(String duration) {
        return duration == null ? null : localizeNumber(duration.trim());
    }
}
