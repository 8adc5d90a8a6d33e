package fonts;

/**
 * A family of fonts a FontProvider offers, looked up by name.
 */
public final class FontFamily {
}
