package xmlconfig.errors;

import app.common.BaseException;

/**
 * Thrown for a value that a handler's key can't take.
 */
public class InvalidValueException extends BaseException {

    private static final long serialVersionUID = 1L;

    /**
     * The numbers go to BaseException, which keeps only the message.
     */
    public InvalidValueException(String message, int lineNo, int classNo) {
        super(message, lineNo, classNo);
    }
}
