package cern.cmw.directory.client;

import java.util.List;

/**
 * An operation failed on every directory server. It keeps all the causes, one per server that failed: the first
 * is the cause, and every one of them is also a suppressed exception ({@link #getSuppressed()}).
 */
public class OperationFailedException extends Exception {

	private static final long serialVersionUID = 1L;

	public OperationFailedException(String message, List<Exception> causes) {
		super(message, causes.isEmpty() ? null : causes.get(0));
		for (Exception cause : causes) {
			addSuppressed(cause);
		}
	}
}
