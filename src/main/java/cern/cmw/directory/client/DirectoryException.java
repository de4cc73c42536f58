package cern.cmw.directory.client;

/**
 * A directory call failed: a malformed name, location or server answer, or a server that could not be reached.
 */
public class DirectoryException extends Exception {

	private static final long serialVersionUID = 1L;

	public DirectoryException(String message) {
		super(message);
	}

	public DirectoryException(String message, Throwable cause) {
		super(message, cause);
	}
}
