package cern.accsoft.security.rba.request;

/**
 * A request to the RBA servers failed: refused by a server, or no server could be reached.
 */
public class ServerRequestException extends Exception {

    private static final long serialVersionUID = 1L;

    public ServerRequestException(Throwable cause) {
        super(cause);
    }

    public ServerRequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
