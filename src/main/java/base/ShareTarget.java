package base;

/**
 * Something a screen can share: a programme or a piece of content. See BaseActivity.getShareTarget.
 */
public interface ShareTarget {
}
