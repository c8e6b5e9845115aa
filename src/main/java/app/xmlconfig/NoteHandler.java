package app.xmlconfig;

/**
 * Handles the integer value of a note element.
 */
public class NoteHandler extends IntegerHandler {

    /**
     * The handler name; lookup by name also accepts upper case.
     */
    public static final String TYPE = "note";

    @Override
    public String getName() {
        return TYPE;
    }
}
