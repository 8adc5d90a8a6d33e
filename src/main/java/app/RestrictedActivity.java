package app;

/**
 * Names the source of a RestrictedEvent posted after restricted content was unlocked from an
 * activity; screens compare an event's source with this class name.
 */
public final class RestrictedActivity {

    private RestrictedActivity() {
    }
}
