package cern.accsoft.logging.core.rmi;

import java.util.List;

import org.springframework.remoting.rmi.RmiProxyFactoryBean;

/**
 * The subclasses should configure a set of beans. The beans are of type RmiProxyFactoryBean. This is needed in order to
 * perform the lookup operation at runtime instead of compile time, otherwise the local host is looked up for each
 * invoker end point during context load. If the network connection is not yet up the application startup fails.
 *
 */
public abstract class ServiceRegistry {

    /**
     * Can be injected into the subclasses via lookup-method. Note that the beans are <strong>prototype</strong> ones and
     * only one should be defined
     */
    @SuppressWarnings("unchecked")
    public abstract List<RmiProxyFactoryBean> getRawServices();

}
