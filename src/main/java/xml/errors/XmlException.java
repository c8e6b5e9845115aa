package xml.errors;

import app.common.BaseException;

/**
 * Thrown when an XML document can't be created, parsed or written.
 */
public class XmlException extends BaseException {

    private static final long serialVersionUID = 1L;

    /**
     * Both the cause and the message stay available to callers.
     */
    public XmlException(Exception cause, String message) {
        super(cause, message);
    }
}
