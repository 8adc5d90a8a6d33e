package restriction;

/**
 * An item an age-restricted profile may not see until the profile password unlocks it.
 */
public interface Restrictable {

    boolean isRestricted();
}
