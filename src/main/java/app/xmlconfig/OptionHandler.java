package app.xmlconfig;

/**
 * Handles the integer value of a option element.
 */
public class OptionHandler extends IntegerHandler {

    /**
     * The handler name; lookup by name also accepts upper case.
     */
    public static final String TYPE = "option";

    @Override
    public String getName() {
        return TYPE;
    }
}
