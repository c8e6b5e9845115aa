package app.xmlconfig;

/**
 * Handles the integer value of a label element.
 */
public class LabelHandler extends IntegerHandler {

    /**
     * The handler name; ElementHandler.createByName matches it ignoring case.
     */
    public static final String TYPE = "label";

    @Override
    public String getName() {
        return TYPE;
    }
}
