package xmlconfig.errors;

import app.common.BaseException;

/**
 * Thrown for a key that a handler does not have.
 */
public class UnknownKeyException extends BaseException {

    private static final long serialVersionUID = 1L;

    /**
     * The numbers go to BaseException, which keeps only the message.
     */
    public UnknownKeyException(String message, int lineNo, int classNo) {
        super(message, lineNo, classNo);
    }
}
