/*
 * Keeps, for each service interface, the set of remote servers that publish it, and hands out
 * services through a ServerScheduler. Registering a url asks the subclass for that server's
 * descriptors. The inner SimpleServerManager wraps each service in a dynamic proxy, and the
 * resulting RemoteServer is filed under every service class it offers. A proxy's handler marks its
 * server as used and makes the remote call. On a connection-type failure it loops through
 * getServiceFor to reach another server, until one answers or the scheduler runs out. A read-write
 * lock guards the class-to-servers map.
 */
package cern.accsoft.logging.core.rmi;

import java.io.EOFException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.rmi.ConnectIOException;
import java.rmi.NoSuchObjectException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.springframework.util.CollectionUtils;

/**
 * Implementation of the {@link ServerRegistry} holding the main lookup logic
 *
 *
 */
public abstract class ServerRegistryImpl implements ServerRegistry {

    /**
     * Keyed by service interface. Each value is a CopyOnWriteArraySet, so a RemoteServer
     * registered twice (equal by url) is stored once, and readers can iterate a set after
     * releasing the lock while writers add to it.
     */
    private final Map<Class< ? extends BusinessService>, Set<RemoteServer>> remoteServers;
    private final ServerScheduler serverScheduler;
    private final ServerManager serverManager;
    private final ReadWriteLock lock;

    /**
     * Supplies the raw service descriptors exposed at url. It is called from this class's
     * constructor, before any subclass field initialisers have run, so implementations cannot rely
     * on their own fields being set.
     */
    public abstract List<BusinessServiceDescriptor> getServerServices(String url);

    /**
     * creates a new registry
     *
     * @param serviceBeansProvider to retrieve server Urls
     * @param scheduler used to do scheduling when calling service methods
     */
    public ServerRegistryImpl(final ServiceBeansProvider serviceBeansProvider, final ServerScheduler scheduler) {

        // The map, the lock and the server manager are all created before the registration loop
        // below, because registerServicesFor uses all three.
        this.remoteServers = new HashMap<Class< ? extends BusinessService>, Set<RemoteServer>>();
        this.lock = new ReentrantReadWriteLock();

        if (serviceBeansProvider == null) {
            throw new IllegalArgumentException("You must specify a service beans provider");
        }

        this.serverScheduler = scheduler;
        this.serverManager = new SimpleServerManager();

        // Every configured url is registered eagerly. An exception from getServerServices, or from
        // RemoteServer for an empty url or an empty descriptor list, aborts construction.
        for (String url : serviceBeansProvider.getServers()) {
            registerServicesFor(url);
        }

    }

    /**
     * {@inheritDoc}
     */
    public <T extends BusinessService> void registerServicesFor(final String url) {

        List<BusinessServiceDescriptor> services = getServerServices(url);

        // create a remote server proxy
        RemoteServer remoteServer = serverManager.createRemoteServerFor(url, services);

        // The write lock is taken once per descriptor rather than around the whole loop. A reader
        // may therefore see the new server under some of its classes before the others.
        for (BusinessServiceDescriptor service : services) {
            Lock write = lock.writeLock();
            try {
                write.lock();
                // The first server registered for a class creates that class's set.
                if (!remoteServers.containsKey(service.getServiceClass())) {
                    remoteServers.put(service.getServiceClass(), new CopyOnWriteArraySet<RemoteServer>());
                }
                remoteServers.get(service.getServiceClass()).add(remoteServer);
            } finally {
                write.unlock();
            }
        }

    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    public <T extends BusinessService> T getServiceFor(final Class<T> clazz) {

        // Only the map lookup runs under the read lock. If no server publishes clazz, servers is
        // null and the scheduler throws IllegalArgumentException.
        Lock read = lock.readLock();
        Set<RemoteServer> servers = Collections.emptySet();
        try {
            read.lock();
            servers = remoteServers.get(clazz);
        } finally {
            read.unlock();
        }

        // The scheduler returns the proxy rather than the raw service, so the call goes through
        // RemoteServiceHandler and its retry logic.
        return (T) serverScheduler.getServiceFrom(servers, clazz);

    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    public <T extends BusinessService> List<T> getAllServices(final Class<T> clazz) {
        Lock read = lock.readLock();
        Set<RemoteServer> servers;
        read.lock();
        try {
            servers = remoteServers.get(clazz);
        } finally {
            read.unlock();
        }
        // Unlike getServiceFor, this method checks for emptiness itself. It returns one proxy per
        // registered server and bypasses the scheduler, leaving the thread's round robin position
        // unchanged.
        if (CollectionUtils.isEmpty(servers)) {
            throw new IllegalArgumentException("No servers defined for class [" + clazz.getCanonicalName() + "]");
        }
        List<T> services = new ArrayList<T>(servers.size());
        for (RemoteServer server : servers) {
            services.add((T) server.getServiceFor(clazz));
        }
        return services;
    }

    /**
     * Wraps the services of a server into dynamic proxies that handle connection failures and inexistent hosts by
     * retrying the call on another server.
     */
    private class SimpleServerManager implements ServerManager {

        /**
         * {@inheritDoc}
         */
        public RemoteServer createRemoteServerFor(final String url, final List<BusinessServiceDescriptor> services) {
            // Each raw descriptor is replaced by a new one holding the proxy, while the handler
            // keeps the raw descriptor. RemoteServer.createServerFrom sets the server on both,
            // which is what descriptor.getServer() in invoke relies on.
            List<BusinessServiceDescriptor> proxies = new ArrayList<BusinessServiceDescriptor>(services.size());
            for (BusinessServiceDescriptor descriptor : services) {
                BusinessService proxy = createProxyFor(descriptor);
                proxies.add(new BusinessServiceDescriptor(proxy, descriptor.getServiceClass()));
            }
            return RemoteServer.createServerFrom(url, proxies);
        }

        @SuppressWarnings("unchecked")
        private BusinessService createProxyFor(final BusinessServiceDescriptor descriptor) {
            // The proxy implements both the service interface and BusinessServiceProxy, so retry
            // can cast whatever getServiceFor returns and reach its raw descriptor.
            return (BusinessService) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {
                    descriptor.getServiceClass(), BusinessServiceProxy.class }, new RemoteServiceHandler(descriptor));
        }

        private class RemoteServiceHandler implements InvocationHandler {

            private final BusinessServiceDescriptor descriptor;

            public RemoteServiceHandler(BusinessServiceDescriptor descriptor) {
                this.descriptor = descriptor;
            }

            /**
             * @see java.lang.reflect.InvocationHandler#invoke(java.lang.Object, java.lang.reflect.Method,
             *      java.lang.Object[])
             */
            public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {

                // Calls named getServiceDescriptor, declared by BusinessServiceProxy, are answered
                // locally and never reach the remote service.
                if ("getServiceDescriptor".equals(method.getName())) {
                    return descriptor;
                }

                try {
                    // Marking the first server keeps retry from choosing it again during this
                    // call. The finally clears this thread's marks whether the call succeeds, is
                    // retried or fails.
                    serverScheduler.markServerAsUsed(descriptor.getServer());
                    return method.invoke(descriptor.getService(), args);
                } catch (InvocationTargetException e) {
                    if (isConnectFailure(e)) {
                        return retry(method, args);
                    } else {
                        // Other failures are unwrapped, so the caller sees the remote method's own
                        // exception rather than the reflection wrapper.
                        throw e.getCause();
                    }
                } finally {
                    serverScheduler.releaseCurrentlyUsedServers();
                }
            }

            @SuppressWarnings("unchecked")
            private Object retry(Method method, Object[] args) throws Throwable {

                // Each pass asks the scheduler for the next unused server. With servers A, B and
                // C, where A was last handed out on this thread and fails, the loop tries B and
                // then C. Once all three are marked, the scheduler throws NoServersFoundException.
                Class<? extends BusinessService> serviceClass = descriptor.getServiceClass();
                while (true) {
                    try {
                        BusinessServiceProxy proxy = (BusinessServiceProxy) getServiceFor(serviceClass);
                        BusinessServiceDescriptor proxyDesc = proxy.getServiceDescriptor();
                        serverScheduler.markServerAsUsed(proxyDesc.getServer());
                        // The raw service is invoked directly, so a failure here loops within this
                        // method instead of nesting another proxy invocation.
                        return method.invoke(proxyDesc.getService(), args);
                    } catch (SimpleServerScheduler.NoServersFoundException e) {
                        throw new RuntimeException(
                                "Service not available at this time. Please contact support or try again later.");
                    } catch (InvocationTargetException e) {
                        // Connection-type failures fall through, and the loop moves to the next
                        // server.
                        if (!isConnectFailure(e)) {
                            throw e.getCause();
                        }
                    }
                }
            }

            /**
             * check if the exception or one of its causes is a connection failure (recoverable)
             */
            private boolean isConnectFailure(InvocationTargetException e) {
                // The walk starts at the InvocationTargetException itself and follows getCause
                // until it reaches null, so a connection exception wrapped at any depth counts.
                Throwable t = e;
                while (t != null) {
                    if (isConnectFailure(t)) {
                        return true;
                    }
                    t = t.getCause();
                }
                return false;
            }

            /**
             * Refused connections, unknown hosts, unexported remote objects and streams cut
             * mid-read are treated as recoverable by moving to another server.
             */
            private boolean isConnectFailure(Throwable t) {
                return t instanceof ConnectException || t instanceof ConnectIOException
                        || t instanceof UnknownHostException || t instanceof NoSuchObjectException
                        || t instanceof ConnectException || t instanceof EOFException;
            }

        }
    }
}
