package types;

/**
 * What the player or a details screen shows: a title, a recording or another content.
 */
public interface ContentSource {
}
