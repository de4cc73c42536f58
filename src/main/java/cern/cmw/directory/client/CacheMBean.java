package cern.cmw.directory.client;

/**
 * JMX view of a directory lookup {@link Cache}, registered when -Dcmw.directory.useJmx=true.
 */
public interface CacheMBean {

	/** Empties the cache. */
	void flush();

	/** @return how long entries are kept, in ms (0: until flushed) */
	long getCacheTimeMs();

	/** @return the number of cached entries */
	int getCacheSize();
}
