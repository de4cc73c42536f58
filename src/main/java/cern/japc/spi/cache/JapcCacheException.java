package cern.japc.spi.cache;

public class JapcCacheException extends Exception {

	private static final long serialVersionUID = 1L;

    public JapcCacheException(final String msg) {
        super(msg);
    }
	
	// The cause of the given throwable, if any, is used instead of the throwable itself
	public JapcCacheException(final Throwable e) {
        // Only one level is unwrapped, and a null e stays null. For example, wrapping an exception
        // whose cause is an IOException stores the IOException as the cause.
        super(e == null || e.getCause() == null ? e : e.getCause());
    }
	
	public JapcCacheException(final String msg, final Throwable e) {
        super(msg, e == null || e.getCause() == null ? e : e.getCause());
    }
}
