package events;

/**
 * Posted when the app's language changed, so screens load their texts again.
 */
public class LocaleChangedEvent {
}
