/*
 * Stand-in for the logging data server (not the real server): a small program that exports, over Spring RMI on
 * 127.0.0.1 only, each controller interface the client calls, as "<SimpleName>-rmiinvoker", with the
 * ContextAwareRemoteInvocationExecutor. Its data is kept in memory, loaded from a plain data file (LoggingData).
 *
 *   java cern.accdm.timeseries.access.stub.LoggingDataServer PORT DATA_FILE
 */
package cern.accdm.timeseries.access.stub;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;

import org.aopalliance.intercept.MethodInterceptor;
import org.springframework.remoting.rmi.RmiServiceExporter;
import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.remoting.support.RemoteInvocationExecutor;

import cern.accdm.timeseries.access.service.ClientTimeseriesDataController;
import cern.accdm.timeseries.access.service.ClientParameterValueController;
import cern.accdm.timeseries.access.service.ClientFillDataController;
import cern.accdm.timeseries.access.service.ClientHierarchyController;
import cern.accdm.timeseries.access.service.ClientSnapshotController;
import cern.accdm.timeseries.access.service.ClientVariableController;
import cern.accdm.timeseries.access.service.ClientVariableListController;
import cern.accdm.timeseries.access.service.ClientVersionedTimeseriesDataController;
import cern.accsoft.commons.util.userctx.ContextAwareRemoteInvocationExecutor;
import cern.accsoft.commons.util.userctx.ThreadLocalUserContext;
import cern.rba.util.holder.MiddleTierRBATokenHolder;

public class LoggingDataServer {

    private final Registry registry;

    private final List<RmiServiceExporter> exporters = new ArrayList<RmiServiceExporter>();

    private final LoggingData data;

    private final List<Object[]> requests = new ArrayList<Object[]>();

    /** The entry of getRequests() for the call the current thread serves */
    private final ThreadLocal<Object[]> current = new ThreadLocal<Object[]>();

    public LoggingDataServer(int port, String dataFile) throws IOException {
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        data = new LoggingData(dataFile);
        registry = LocateRegistry.createRegistry(port, LoopbackSocketFactory.INSTANCE, LoopbackSocketFactory.INSTANCE);
        // One line a controller interface; each stand-in controller takes the data.
        export(ClientTimeseriesDataController.class, new ClientTimeseriesDataControllerStub(data));
        export(ClientParameterValueController.class, new ClientParameterValueControllerStub(data));
        export(ClientVariableController.class, new ClientVariableControllerStub(data));
        export(ClientHierarchyController.class, new ClientHierarchyControllerStub(data));
        export(ClientFillDataController.class, new ClientFillDataControllerStub(data));
        export(ClientSnapshotController.class, new ClientSnapshotControllerStub(data));
        export(ClientVariableListController.class, new ClientVariableListControllerStub(data));
        export(ClientVersionedTimeseriesDataController.class, new ClientVersionedTimeseriesDataControllerStub(data));
    }

    public LoggingData getData() {
        return data;
    }

    /**
     * Each call served so far: the method name, the caller's context attributes (ThreadLocalUserContext), what
     * MiddleTierRBATokenHolder held during the service method, and what it held after the executor returned.
     */
    public List<Object[]> getRequests() {
        synchronized (requests) {
            return new ArrayList<Object[]>(requests);
        }
    }

    private <T> void export(Class<T> serviceInterface, T service) throws RemoteException {
        RmiServiceExporter exporter = new RmiServiceExporter();
        exporter.setServiceName(serviceInterface.getSimpleName() + "-rmiinvoker");
        exporter.setServiceInterface(serviceInterface);
        exporter.setService(service);
        exporter.setRegistry(registry);
        exporter.setClientSocketFactory(LoopbackSocketFactory.INSTANCE);
        exporter.setServerSocketFactory(LoopbackSocketFactory.INSTANCE);
        final RemoteInvocationExecutor executor = new ContextAwareRemoteInvocationExecutor() {
            @Override
            protected Object doInvoke(RemoteInvocation invocation, Object target) throws NoSuchMethodException,
                    IllegalAccessException, InvocationTargetException {
                synchronized (requests) {
                    current.get()[1] = ThreadLocalUserContext.get();
                    requests.add(current.get());
                }
                return super.doInvoke(invocation, target);
            }
        };
        exporter.setRemoteInvocationExecutor(new RemoteInvocationExecutor() {
            @Override
            public Object invoke(RemoteInvocation invocation, Object target) throws NoSuchMethodException,
                    IllegalAccessException, InvocationTargetException {
                Object[] request = {invocation.getMethodName(), null, null, null};
                current.set(request);
                try {
                    return executor.invoke(invocation, target);
                } finally {
                    synchronized (requests) {
                        request[3] = MiddleTierRBATokenHolder.get();
                    }
                    current.remove();
                }
            }
        });
        // Runs inside the service method, after the invocation has set the caller's token.
        exporter.setInterceptors(new Object[] {(MethodInterceptor) call -> {
            synchronized (requests) {
                current.get()[2] = MiddleTierRBATokenHolder.get();
            }
            return call.proceed();
        }});
        exporter.afterPropertiesSet();
        exporters.add(exporter);
    }

    /** Unexports every controller and the registry. */
    public void stop() throws RemoteException {
        for (RmiServiceExporter exporter : exporters) {
            exporter.destroy();
        }
        UnicastRemoteObject.unexportObject(registry, true);
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("Usage: LoggingDataServer PORT DATA_FILE");
            System.exit(1);
        }
        new LoggingDataServer(Integer.parseInt(args[0]), args[1]);
        System.out.println("Logging data server stand-in listening on 127.0.0.1:" + args[0]);
    }

    /** Sockets on the loopback address only. */
    static final class LoopbackSocketFactory implements RMIClientSocketFactory, RMIServerSocketFactory, Serializable {

        private static final long serialVersionUID = 1L;

        static final LoopbackSocketFactory INSTANCE = new LoopbackSocketFactory();

        @Override
        public ServerSocket createServerSocket(int port) throws IOException {
            return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            return new Socket(host, port);
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof LoopbackSocketFactory;
        }

        @Override
        public int hashCode() {
            return LoopbackSocketFactory.class.hashCode();
        }
    }
}
