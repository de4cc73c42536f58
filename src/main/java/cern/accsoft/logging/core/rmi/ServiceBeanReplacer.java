/*
 * Replaces a bean method at runtime. Given a server url as the first argument, it returns freshly
 * configured RMI client proxies for that server, each wrapped in a BusinessServiceDescriptor. It
 * takes raw RmiProxyFactoryBean instances from the ServiceRegistry and points each at a url built
 * from its interface name. It then attaches the optional invocation factory bean from the
 * application context and initialises the bean before asking it for the proxy.
 */
package cern.accsoft.logging.core.rmi;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.support.MethodReplacer;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.remoting.rmi.RmiProxyFactoryBean;
import org.springframework.remoting.support.RemoteInvocationFactory;

/**
 * This is a trick in order to lookup for the rmi urls in runtime. Injected into the replaced method-injected-bean, so
 * discovery servers can be redeployed/relocated/re-virtualized
 *
 */
public abstract class ServiceBeanReplacer implements MethodReplacer, ApplicationContextAware {

    private static final String INVOCATION_FACTORY_BEAN_NAME = "invocationFactory";

    private RemoteInvocationFactory invocationFactory;
    private ApplicationContext context;

    /**
     * @return the {@link ServiceRegistry}
     */
    public abstract ServiceRegistry getServiceRegistry();

    /**
     * Builds the service descriptors of the server whose url is the first argument.
     */
    @SuppressWarnings("unchecked")
    public Object reimplement(final Object target, final Method method, final Object[] args) throws Throwable {

        String url = (String) args[0];

        List<RmiProxyFactoryBean> rawServices = getServiceRegistry().getRawServices();
        List<BusinessServiceDescriptor> ret = new ArrayList<BusinessServiceDescriptor>(rawServices.size());
        for (RmiProxyFactoryBean proxy : rawServices) {
            // A slash is appended only when missing, so "base" and "base/" both give
            // "base/FooService-rmiinvoker" for an interface named FooService.
            proxy.setServiceUrl(url
                    + (url.endsWith("/") ? "" : "/")
                    + proxy.getServiceInterface().getSimpleName() + "-rmiinvoker");

            // This call also caches the factory in the field used on the next line.
            if (getInvocationFactory() != null) {
                proxy.setRemoteInvocationFactory(invocationFactory);
            }

            // Must follow the setters, because it builds the proxy from the url and invocation
            // factory set above.
            proxy.afterPropertiesSet();
            BusinessService service = (BusinessService) proxy.getObject();
            ret.add(new BusinessServiceDescriptor(service, (Class<BusinessService>) proxy.getServiceInterface()));
        }

        return ret;
    }

    private RemoteInvocationFactory getInvocationFactory() {

        if (invocationFactory != null) {
            return invocationFactory;
        }

        // When no such bean exists, the field stays null and the context is asked again on each
        // later call.
        if (context.containsBean(INVOCATION_FACTORY_BEAN_NAME)) {
            invocationFactory = context.getBean(INVOCATION_FACTORY_BEAN_NAME,
                    RemoteInvocationFactory.class);
        }
        return invocationFactory;
    }

    /**
     * {@inheritDoc}
     */
    public void setApplicationContext(final ApplicationContext context) throws BeansException {
        this.context = context;
    }
}
