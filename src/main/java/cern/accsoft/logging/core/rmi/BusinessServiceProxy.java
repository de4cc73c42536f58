package cern.accsoft.logging.core.rmi;

/**
 * gives access to the asociated discovery server descriptor
 *
 */
interface BusinessServiceProxy {

	/**
	 * The proxy's handler answers this locally and returns the wrapped descriptor, so no remote
	 * call is made.
	 */
	BusinessServiceDescriptor getServiceDescriptor();
}
