package types;

/**
 * What a schedule edit works on: a new schedule, an existing one, or an existing one that is
 * recording now (only some of its fields may change).
 */
public enum EditType {
    NEW,
    OLD,
    CURRENT_EXISTING
}
