/*
 * Adds the client application and user names, read from JVM system properties, to each remote call
 * built by the inherited context-aware factory.
 */
package cern.accdm.timeseries.access.client.internal;

import cern.accsoft.commons.util.userctx.ContextAwareRemoteInvocationFactory;

import org.aopalliance.intercept.MethodInvocation;
import org.springframework.remoting.support.RemoteInvocation;

public class LoggingRemoteInvocationFactory extends  ContextAwareRemoteInvocationFactory  {

	
	@Override
	public RemoteInvocation createRemoteInvocation(MethodInvocation methodInvocation) {
		RemoteInvocation ri = super.createRemoteInvocation(methodInvocation);
		// System.getProperty yields null when a property is unset, and that null is what gets
		// passed as the attribute value.
		ri.addAttribute("logging.client.app.name",System.getProperty("logging.client.app.name"));
		ri.addAttribute("logging.client.user.name",System.getProperty("logging.client.user.name"));
		return ri;
	}
}
