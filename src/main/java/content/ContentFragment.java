package content;

/**
 * A root screen of a bottom navigation tab. When its tab is tapped again, or back is pressed, it
 * may take the event itself, e.g. to scroll its list back to the top.
 */
public interface ContentFragment {

    /**
     * @return true if the screen consumed the event
     */
    boolean onBackPressed();
}
