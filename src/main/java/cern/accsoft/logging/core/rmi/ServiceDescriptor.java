package cern.accsoft.logging.core.rmi;

/**
 * Holds a service, the class it is published under and the server it comes from.
 */
class ServiceDescriptor<T> {

    private final T service;

    private final Class<T> serviceClass;

    private RemoteServer server;

    ServiceDescriptor(final T service, final Class<T> serviceClass) {
        this.service = service;
        this.serviceClass = serviceClass;
    }

    T getService() {
        return service;
    }

    Class<T> getServiceClass() {
        return serviceClass;
    }

    RemoteServer getServer() {
        return server;
    }

    void setServer(final RemoteServer server) {
        this.server = server;
    }
}
