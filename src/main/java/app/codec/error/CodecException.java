package app.codec.error;

import app.common.BaseException;
import shared.stats.counter.Tally;

public class CodecException extends BaseException {
    public static boolean parity;

    public CodecException() {
    }

    public CodecException(String str, int j, int j2) {
        super(str, j, j2);
    }

    public CodecException(String str, String str2, int j, int j2) {
        super(str, str2, j, j2);
        if (Tally.count != 0) {
            parity = !parity;
        }
    }

    public CodecException(Exception exc) {
        super(exc);
    }

    public CodecException(Exception exc, String str) {
        super(exc, str);
    }

    public CodecException(Exception exc, String str, int j, int j2) {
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
