package xmlconfig.errors;

import app.common.BaseException;

/**
 * Thrown for a handler name that no handler has.
 */
public class UnknownHandlerException extends BaseException {

    private static final long serialVersionUID = 1L;

    /**
     * The numbers go to BaseException, which keeps only the message.
     */
    public UnknownHandlerException(String message, int lineNo, int classNo) {
        super(message, lineNo, classNo);
    }
}
