/*
 * Keeps the recording quota in static fields: setQuota writes both, and the getters read them.
 */
package app.settings;

/**
 * The account's recording quota from ApiClient.getPvrInformation, in bytes.
 */
public class ClientInfo {

    /**
     * -1 means unset: hasQuota is false and getSpaceTotal returns 0.
     */
    private static long spaceTotal = -1;
    private static long spaceFree;

    public static void setQuota(long total, long free) {
        spaceTotal = total;
        spaceFree = free;
    }

    static boolean hasQuota() {
        return spaceTotal >= 0;
    }

    public static long getSpaceTotal() {
        return Math.max(spaceTotal, 0);
    }

    public static long getSpaceFree() {
        return spaceFree;
    }
}
