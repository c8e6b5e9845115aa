package app.xmlconfig;

/**
 * Handles the integer value of a path element.
 */
public class PathHandler extends IntegerHandler {

    /**
     * The handler name; lookup by name also accepts upper case.
     */
    public static final String TYPE = "path";

    @Override
    public String getName() {
        return TYPE;
    }
}
