package app;

/**
 * The branding of this build: the default day/night mode ("DARK", "LIGHT", or null to follow the
 * system), the language used until the user picks one, and where an update can be downloaded
 * (null: this build offers no update link).
 */
public class Theme {
    public static String mode = null;
    public static String defaultLocale = "en";
    public static String updateUrl = null;
    public static String alternateUpdateUrl = null;
}
