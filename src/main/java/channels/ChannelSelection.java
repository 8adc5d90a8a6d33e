package channels;

/**
 * What a channel picker lists.
 */
public class ChannelSelection {

    public enum Mode {
        /** The channels recordings can be scheduled on. */
        SELECT_PVR
    }
}
