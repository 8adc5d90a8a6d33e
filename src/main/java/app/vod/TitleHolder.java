/*
 * Holds one title string, set once and read back.
 */
package app.vod;

public class TitleHolder {

    private String title;

    public TitleHolder(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

}
