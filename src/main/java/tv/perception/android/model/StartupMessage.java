/*
 * Carries a startup message read from JSON: an id, title, text, a show-once flag and a list of
 * actions, each with a type, label and link. Jackson fills the private fields by their property
 * names and skips unknown properties on the outer class; getters only read them.
 */
package tv.perception.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StartupMessage implements Serializable {

    @JsonProperty("id")
    private int id;
    @JsonProperty("title")
    private String title;
    @JsonProperty("message")
    private String message;
    @JsonProperty("showOnce")
    private boolean showOnce;
    @JsonProperty("actions")
    private List<Action> actions;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public boolean isShowOnce() {
        return showOnce;
    }

    public List<Action> getActions() {
        return actions;
    }

    /**
     * Unlike the outer class, this nested class has no ignoreUnknown annotation, so an unknown
     * property inside an action depends on the mapper's own configuration.
     */
    public static class Action implements Serializable {

        /**
         * By default, Jackson fails to bind a type string that is not one of these four names.
         */
        public enum Type {
            OK,
            CLOSE,
            CANCEL,
            UPGRADE
        }

        @JsonProperty("type")
        private Type type;

        @JsonProperty("label")
        private String label;

        @JsonProperty("link")
        private String link;

        public Type getType() {
            return type;
        }

        public String getLabel() {
            return label;
        }

        /**
         * The label is the one value in this file that can be replaced after binding; type and
         * link stay as read.
         */
        public void setLabel(String label) {
            this.label = label;
        }

        public String getLink() {
            return link;
        }
    }

}
