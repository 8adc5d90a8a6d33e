package app.types;

/**
 * Products a package sells: OTT channel access, timeshift (PLTV), subscription VOD.
 * Jackson maps the constants by name.
 */
public enum ProductType {
    OTT,
    PLTV,
    SVOD
}
