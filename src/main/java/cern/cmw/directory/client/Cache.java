/*
 * Holds name-to-value entries in a HashMap and empties the whole map once more than CACHE_TIME ms
 * have passed since the last flush. That check runs lazily inside getValue, so expiry happens only
 * when something reads. Reads, writes, flushes and size queries are synchronized on the instance.
 * When the JMX switch is on, the constructor registers the instance so flush and size can be
 * reached remotely.
 */
package cern.cmw.directory.client;

import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Cache<T> implements CacheMBean {

    private static final Log LOG = LogFactory.getLog(CacheMBean.class);

    // Default false means that no jmx bean registration is performed (i.e., no
    // registration occurs). Set -Dcmw.directory.useJmx=true in order to activate
    // jmx bean registration.
    private static final boolean USE_JMX = Boolean.getBoolean("cmw.directory.useJmx");

    /**
     * Expiry period in milliseconds, 10000 by default; a value of 0 turns expiry off in getValue.
     */
    private static final long CACHE_TIME = Long.getLong("cmw.directory.cacheTime", 10000);

    /**
     * Starting at 0 makes the first getValue flush, which also clears any entries put before that
     * first read.
     */
    private long lastFlush = 0;
    final Map<String, T> values = new HashMap<String, T>();

    Cache(String jmxName) {
        if (USE_JMX) {
            MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
            try {
                ObjectName on = new ObjectName("cern.cmw.directory.client:type=Cache,name=" + jmxName);
                // A failed registration is only logged, and the cache still works without JMX.
                mbs.registerMBean(this, on);
            } catch (Exception exc) {
                LOG.warn("CMW::DIR Cannot register JMX bean '" + jmxName + "'", exc);
            }
        }
    }

    synchronized void putValue(String name, T value) {
        values.put(name, value);
    }

    synchronized T getValue(String name) {
        long now = System.currentTimeMillis();
        // Example: with CACHE_TIME 10000 and a flush at t, a read at t+10001 clears every entry,
        // however recently it was put.
        if (CACHE_TIME != 0 && now - lastFlush > CACHE_TIME) {
            flush();
        }

        return values.get(name);
    }

    @Override
    public synchronized void flush() {
        LOG.debug("CMW::DIR Flushing cache");
        values.clear();
        lastFlush = System.currentTimeMillis();
    }

    @Override
    public long getCacheTimeMs() {
        return CACHE_TIME;
    }

    @Override
    public synchronized int getCacheSize() {
        return values.size();
    }
}
