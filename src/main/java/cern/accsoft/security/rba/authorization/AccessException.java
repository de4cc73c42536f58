package cern.accsoft.security.rba.authorization;

/**
 * An access check could not be performed (the request failed or the server could not be reached).
 */
public class AccessException extends Exception {

	private static final long serialVersionUID = 1L;

	public AccessException(Throwable cause) {
		super(cause);
	}
}
