package common.errors;

import app.common.BaseException;

/**
 * Thrown when a document does not have the expected form.
 */
public class FormatException extends BaseException {

    private static final long serialVersionUID = 1L;

    /**
     * Both numbers go to BaseException, which discards them and keeps only the message.
     */
    public FormatException(String message, int lineNo, int classNo) {
        super(message, lineNo, classNo);
    }

    public FormatException(String source, String message, int lineNo, int classNo) {
        super(source, message, lineNo, classNo);
    }
}
