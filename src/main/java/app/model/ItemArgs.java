/*
 * Carries an integer id, a name and a Bundle of extras, all set only by the constructor and read
 * back through getters.
 */
package app.model;

import android.os.Bundle;

import java.io.Serializable;

public class ItemArgs implements Serializable {
    private int id;
    private String name;
    private Bundle extras;

    public ItemArgs(int id, String name, Bundle extras) {
        this.id = id;
        this.name = name;
        this.extras = extras;
    }

    public Bundle getExtras() {
        return extras;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
