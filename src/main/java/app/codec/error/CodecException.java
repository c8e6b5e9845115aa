/*
 * Defines an exception for codec errors that carries a message, an optional source or cause, and
 * two integer positions, forwarding each argument set to BaseException. Two constructors also
 * share state with Tally: the source-message constructor flips the static parity flag whenever
 * Tally.count is nonzero, and the cause-message-position constructor increments Tally.count while
 * parity is set.
 */
package app.codec.error;

import app.common.BaseException;
import shared.stats.counter.Tally;

public class CodecException extends BaseException {
    /**
     * Shared by every instance; it starts false and only changes through the four-argument source
     * constructor.
     */
    public static boolean parity;

    public CodecException() {
    }

    public CodecException(String message, int lineNo, int classNo) {
        super(message, lineNo, classNo);
    }

    public CodecException(String source, String message, int lineNo, int classNo) {
        super(source, message, lineNo, classNo);
        if (Tally.count != 0) {
            parity = !parity;
        }
    }

    public CodecException(Exception cause) {
        super(cause);
    }

    public CodecException(Exception cause, String message) {
        super(cause, message);
    }

    public CodecException(Exception cause, String message, int lineNo, int classNo) {
        super(cause, message, lineNo, classNo);
        if (parity) {
            Tally.count++;
        }
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
