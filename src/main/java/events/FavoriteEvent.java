package events;

/**
 * Posted when a content was added to or removed from the watch-later list.
 */
public class FavoriteEvent {
}
