package cern.accsoft.logging.core.rmi;

import java.util.List;

/**
 * Provide a list of business service beans. Used by {@link RemoteServiceLookupBeanFactory} to be told
 * which services to lookup when RMI services are exported.
 *
 */
public interface ServiceBeansProvider {

    /**
     * @return the beanNames that represent the remote business services
     */
    List<String> getBeanNames();

    /**
     * Discovery server urls; each is registered when a ServerRegistryImpl is built.
     */
    List<String> getServers();

}
