package cern.accsoft.logging.core.rmi;

import java.util.List;

import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * Hold information (and corresponding behavior) about a remote machine.
 *
 *
 */
class RemoteServer {

    private final String url;
    private final List<BusinessServiceDescriptor> descriptors;

    /**
     * factory method
     *
     * @param url the Url of the discovery server
     * @param descriptors the descriptors this discovery server listens on
     * @return a {@link RemoteServer} describing the given services from the given url
     */
    static RemoteServer createServerFrom(final String url, final List<BusinessServiceDescriptor> descriptors) {
        // updateServices must run once construction is done so every descriptor points back to
        // this server; the scheduler and failover handler find the server through
        // descriptor.getServer().
        RemoteServer server = new RemoteServer(url, descriptors);
        server.updateServices();
        return server;
    }

    private RemoteServer(final String url, final List<BusinessServiceDescriptor> descriptors) {
        if (StringUtils.isEmpty(url)) {
            throw new IllegalArgumentException("Url must not be empty");
        }
        if (CollectionUtils.isEmpty(descriptors)) {
            throw new IllegalArgumentException("Services collection must not be empty");
        }

        this.url = url;
        this.descriptors = descriptors;
    }

    private void updateServices() {
        for (BusinessServiceDescriptor descriptor : descriptors) {
            descriptor.setServer(this);
            // A failover proxy carries a second, inner descriptor that its handler uses to mark
            // the server as used, so that one needs the server too.
            if (descriptor.getService() instanceof BusinessServiceProxy) {
                BusinessServiceProxy proxy = (BusinessServiceProxy) descriptor.getService();
                proxy.getServiceDescriptor().setServer(this);
            }
        }
    }

    String getUrl() {
        return url;
    }

    /**
     * @param clazz the service class
     * @return a service object corresponding to the given class as published by the discovery server
     */
    <T extends BusinessService> BusinessService getServiceFor(final Class<T> clazz) {
        // Only an exact class match counts, and the first matching descriptor wins.
        for (BusinessServiceDescriptor descriptor : descriptors) {
            if (descriptor.getServiceClass().equals(clazz)) {
                return descriptor.getService();
            }
        }
        throw new IllegalStateException("Cannot find server service for class [" + clazz.getCanonicalName() + "]");
    }

    @Override
    public int hashCode() {
        // Identity is the url alone, so a set keeps one server per url and re-adding the same url
        // leaves the existing entry in place.
        return url.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        RemoteServer other = (RemoteServer) obj;
        if (url == null) {
            if (other.url != null) {
                return false;
            }
        } else if (!url.equals(other.url)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Server url: ").append(url);
        return builder.toString();
    }
}
