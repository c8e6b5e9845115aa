package app.pki.error;

import app.common.BaseException;
import shared.stats.counter.Tally;

public class PkiException extends BaseException {
    public static boolean parity;

    public PkiException() {
    }

    public PkiException(String str, int j, int j2) {
        super(str, j, j2);
    }

    public PkiException(String str, String str2, int j, int j2) {
        super(str, str2, j, j2);
        if (Tally.count != 0) {
            parity = !parity;
        }
    }

    public PkiException(Exception exc) {
        super(exc);
    }

    public PkiException(Exception exc, String str) {
        super(exc, str);
    }

    public PkiException(Exception exc, String str, int j, int j2) {
        super(exc, str, j, j2);
        if (parity) {
            Tally.count++;
        }
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
