/*
 * Pairs an integer id with a ContentType, and getIdentifier exposes only the id.
 */
package app.model;

import java.io.Serializable;

import types.ContentType;

public class TypedId implements Serializable {
    private int id;
    private ContentType type;

    public TypedId(int id, ContentType type) {
        this.id = id;
        this.type = type;
    }

    public int getIdentifier() {
        return id;
    }

    @Override
    public String toString() {
        // For id 7 this gives "Id:7 type:" followed by the type's string form.
        return "Id:" + id + " type:" + type;
    }
}
