package cern.accsoft.security.rba;

import java.io.IOException;

/**
 * Thrown when encoded token bytes can't be decoded.
 */
public class TokenFormatException extends IOException {

    private static final long serialVersionUID = 1L;

    public TokenFormatException(Throwable cause) {
        super(cause);
    }
}
