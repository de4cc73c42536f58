package cern.accsoft.logging.core.rmi;

import java.util.List;

/**
 * provider that can be used when Spring is not used.
 */
public class DefaultServiceBeansProvider implements ServiceBeansProvider {

    private final List<String> beanNames;
    private final List<String> servers;

    /**
     * creates the provider with a list of bean names and a list of discovery server url's
     * @param names
     * @param servers
     */
    public DefaultServiceBeansProvider(final List<String> names, final List<String> servers) {
        // Both lists are stored as given, not copied, so later changes by the caller show through
        // the getters.
        this.beanNames = names;
        this.servers = servers;
    }

    /**
     *
     * @see ServiceBeansProvider#getBeanNames()
     */
    public List<String> getBeanNames() {
        return beanNames;
    }

    /**
     *
     * @see ServiceBeansProvider#getServers()
     */
    public List<String> getServers() {
        return servers;
    }

}
