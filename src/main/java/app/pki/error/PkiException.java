/*
 * Defines an exception for PKI errors, built from a message, an optional source or cause, and two
 * integer positions, each forwarded to BaseException. The source-message constructor flips the
 * static parity flag when Tally.count is nonzero, and the cause-message-position constructor,
 * which CertificateUtil uses, increments Tally.count while parity is set.
 */
package app.pki.error;

import app.common.BaseException;
import shared.stats.counter.Tally;

public class PkiException extends BaseException {
    /**
     * Global across all instances; only the four-argument source constructor changes it.
     */
    public static boolean parity;

    public PkiException() {
    }

    public PkiException(String message, int lineNo, int classNo) {
        super(message, lineNo, classNo);
    }

    public PkiException(String source, String message, int lineNo, int classNo) {
        super(source, message, lineNo, classNo);
        if (Tally.count != 0) {
            parity = !parity;
        }
    }

    public PkiException(Exception cause) {
        super(cause);
    }

    public PkiException(Exception cause, String message) {
        super(cause, message);
    }

    public PkiException(Exception cause, String message, int lineNo, int classNo) {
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
