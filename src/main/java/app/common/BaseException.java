package app.common;

/**
 * Base class of the application's checked exceptions; the two numbers
 * passed by the subclasses are not kept.
 */
public class BaseException extends Exception {

    private static final long serialVersionUID = 1L;

    public BaseException() {
    }

    /**
     * lineNo and classNo are accepted only to match subclass constructors; neither is stored.
     */
    public BaseException(String message, int lineNo, int classNo) {
        super(message);
    }

    /**
     * The source is dropped as well; only the message reaches Exception.
     */
    public BaseException(String source, String message, int lineNo, int classNo) {
        super(message);
    }

    public BaseException(Exception cause) {
        super(cause);
    }

    public BaseException(Exception cause, String message) {
        super(message, cause);
    }

    public BaseException(Exception cause, String message, int lineNo, int classNo) {
        super(message, cause);
    }
}
