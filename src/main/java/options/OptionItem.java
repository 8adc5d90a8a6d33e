package options;

/**
 * One entry of an option spinner: the name shown and the value it stands for.
 */
public class OptionItem {

    private final String name;
    private final int value;

    public OptionItem(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    /** ArrayAdapter shows this text. */
    @Override
    public String toString() {
        return name;
    }
}
