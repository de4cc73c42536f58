/*
 * Pairs a BusinessService object with the interface class it is registered under.
 */
package cern.accsoft.logging.core.rmi;

class BusinessServiceDescriptor extends ServiceDescriptor<BusinessService> {

	BusinessServiceDescriptor(final BusinessService service, final Class<BusinessService> serviceClass) {
		super(service, serviceClass);
	}

}
