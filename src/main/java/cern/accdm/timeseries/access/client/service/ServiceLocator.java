package cern.accdm.timeseries.access.client.service;

import cern.accsoft.logging.core.rmi.BusinessService;
import cern.accsoft.logging.core.rmi.ServerRegistry;

import java.util.List;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * <code>ServiceLocator</code> locates services for and provides them for the TSDAT API.
 * 
 * On first use the Spring context <code>classpath:resources/remoteApplicationContext.xml</code> is loaded and services are looked up through its
 * <code>serverRegistry</code> bean.
 * 
 * If the system property {@code logging.server.properties} is not set, it defaults to {@code logging-pro-server.properties}. The property can be
 * prepared for the different modes via {@link RunningMode}.
 * 
 * NOTE: Users of the TSDAT API should not use this <code>ServiceLocator</code> class directly.
 * 
 */
class ServiceLocator {

    /**
     * RunningMode writes this key and initialize reads it.
     */
    protected static final String SERVER_PROPERTIES = "logging.server.properties";

    protected static final String MODE_KEY = "mode";

    /**
     * PRODUCTION server configuration file. Automatically set in PRODUCTION mode.
     */
    protected static final String PRO_SERVER_PROPERTIES = "logging-pro-server.properties";

    /**
     * DEVELOPMENT server configuration file. Set in DEVELOPMENT mode.
     */
    protected static final String DEV_SERVER_PROPERTIES = "logging-dev-server.properties";

    /**
     * LOCAL server configuration file. Set in LOCAL mode.
     */
    protected static final String LOCAL_SERVER_PROPERTIES = "logging-local-server.properties";

    /**
     * This is static and process-wide. Once it is set, later changes to the server properties have
     * no effect.
     */
    private static ApplicationContext applicationContext;

    private static ServerRegistry serverRegistry;

    private ServiceLocator() {
    }

    /**
     * Synchronized on the class so that concurrent first calls load the context only once. If
     * loading throws, applicationContext stays null and the next call tries again.
     */
    protected static synchronized <T extends BusinessService> T getService(Class<T> serviceInterface) {
        if (applicationContext == null) {
            initialize();
        }
        return getServiceFromName(serviceInterface);
    }

    /**
     * Same lazy start as getService.
     */
    protected static synchronized <T extends BusinessService> List<T> getAllServices(Class<T> clazz) {
        if (applicationContext == null) {
            initialize();
        }
        return serverRegistry.getAllServices(clazz);
    }

    /**
     * A value containing a known file name is cut down to just that name. For example,
     * "/opt/conf/logging-dev-server.properties" becomes "logging-dev-server.properties". The
     * development name is checked first. Any value containing neither name, such as the local
     * file, is left unchanged.
     */
    private static void initialize() {
        if (System.getProperty(SERVER_PROPERTIES) == null) {
            System.setProperty(SERVER_PROPERTIES, PRO_SERVER_PROPERTIES);
        }
        if (System.getProperty(SERVER_PROPERTIES).contains(DEV_SERVER_PROPERTIES)) {
            System.setProperty(SERVER_PROPERTIES, DEV_SERVER_PROPERTIES);
        } else if (System.getProperty(SERVER_PROPERTIES).contains(PRO_SERVER_PROPERTIES)) {
            System.setProperty(SERVER_PROPERTIES, PRO_SERVER_PROPERTIES);
        }
        applicationContext = new ClassPathXmlApplicationContext("classpath:resources/remoteApplicationContext.xml");
        serverRegistry = applicationContext.getBean("serverRegistry", ServerRegistry.class);
    }

    private static <T extends BusinessService> T getServiceFromName(Class<T> interfaceClass) {
        return serverRegistry.getServiceFor(interfaceClass);
    }
}
