package cern.accsoft.logging.core.rmi;

import java.util.List;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * <p>
 * Spring needs to be on the classpath as it is used to lookup beans in the application context.
 * </p>
 * <p>
 * See the documentation at {@link ServerRegistryImpl}.
 * </p>
 * The application context is cern/accdm/timeseries/access/client/service/remoteApplicationContext.xml.
 * It needs to define a bean named "serverRegistry" that is-a {@link ServerRegistry}.
 */
public class ServiceLocator {

    /**
     * Loaded once during class initialization; if loading fails, this class cannot be used for the
     * rest of the JVM's life.
     */
    private static ApplicationContext applicationContext = new ClassPathXmlApplicationContext(
            new String[] {"cern/accdm/timeseries/access/client/service/remoteApplicationContext.xml"});

    /**
     * The registry registers all configured servers while the context loads, before the first
     * lookup.
     */
    private static ServerRegistry serverRegistry = applicationContext.getBean("serverRegistry", ServerRegistry.class);

    /**
     *
     * @param serviceInterface Interface for which you want an implementor
     * @return An instance of the requested service.
     */
    public static <T extends BusinessService> T getService(final Class<T> serviceInterface) {
        // Returns one server's failover proxy, chosen round robin per thread.
        return getServiceFromName(serviceInterface);
    }

    /**
     *
     * @param clazz the service class for which we want all service implementations
     * @return all service implementations of the given service class
     */
    public static <T extends BusinessService> List<T> getAllServices(final Class<T> clazz) {
        return serverRegistry.getAllServices(clazz);
    }

    private static <T extends BusinessService> T getServiceFromName(final Class<T> interfaceClass) {
        return serverRegistry.getServiceFor(interfaceClass);
    }
}
