/*
 * Patterns for MessageFormat.format, where {0} and {1} take the arguments in order; for example,
 * UNKNOWN_HANDLER with table gives "Unknown handler: table".
 */
package xmlconfig.resources;

/**
 * MessageFormat patterns of the xmlconfig errors.
 */
public class Messages {

    public static final String MISSING_ELEMENT = "Missing element: {0}";

    public static final String UNEXPECTED_ELEMENT = "Unexpected element, expected: {0}";

    public static final String UNKNOWN_HANDLER = "Unknown handler: {0}";

    public static final String UNKNOWN_KEY = "Unknown key: {0}";

    public static final String INVALID_VALUE = "Invalid value {0} for key {1}";
}
