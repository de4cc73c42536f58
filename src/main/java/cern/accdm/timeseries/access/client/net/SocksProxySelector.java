/*
 * Chooses a proxy for each outgoing connection. The constructor builds a single SOCKS proxy entry
 * on localhost, using the port from a system property or a fixed default. select returns that
 * entry for matching URIs and hands every other URI to the selector supplied at construction. The
 * chosen port stays readable through getSocksPort.
 */
package cern.accdm.timeseries.access.client.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SocksProxySelector extends ProxySelector {
    private static final Log LOGGER = LogFactory.getLog(SocksProxySelector.class);

    private static final int DEFAULT_LOGGINGSOCKSPROXYPORT = 12421;
    
    private final ProxySelector defaultProxySelector;

    private ArrayList<Proxy> socksProxyList = new ArrayList<Proxy>();

    private int socksPort;

    public SocksProxySelector(ProxySelector defaultSelector) {
        this.defaultProxySelector = defaultSelector;
        // If loggingSocksProxyPort is unset, the port falls back to the default. A non-numeric
        // value makes Integer.valueOf throw NumberFormatException, so construction fails.
        socksPort = System.getProperty("loggingSocksProxyPort") == null ? DEFAULT_LOGGINGSOCKSPROXYPORT : Integer.valueOf(System.getProperty("loggingSocksProxyPort"));
        Proxy socksProxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("localhost", socksPort ));
        socksProxyList.add(socksProxy);
        LOGGER.info("Creating socks proxy in port " + socksPort);
    }

    // URIs containing "cern.ch" go through the local SOCKS proxy, all others use the default selector
    @Override
    public List<Proxy> select(final URI uri) {
        if (uri.toString().toLowerCase().contains("cern.ch")) {
            LOGGER.debug("Using socks proxy for " + uri);
            // Every matching call returns the same list instance.
            return socksProxyList;
        } else {
            LOGGER.debug("Using default proxy selector for " + uri);
            return defaultProxySelector.select(uri);
        }
    }

    @Override
    public void connectFailed(final URI uri, final SocketAddress sa, final IOException ioe) {
    }
    
    public int getSocksPort() {
    	return socksPort;
    }
}
