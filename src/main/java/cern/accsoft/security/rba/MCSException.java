package cern.accsoft.security.rba;

/**
 * An MCS request (signing, public key) failed.
 */
public class MCSException extends Exception {

    private static final long serialVersionUID = 1L;

    public MCSException(Throwable cause) {
        super(cause);
    }
}
