package cern.accsoft.logging.core.rmi;

/**
 * marker interface used by the Service registry to know there service object that it publishes to clients
 *
 */
public interface BusinessService {
}
