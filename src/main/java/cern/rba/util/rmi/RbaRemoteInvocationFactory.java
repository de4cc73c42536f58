/*
 * Makes each Spring remote call carry an RBA token, which the receiving side exposes to the
 * invoked method through the middle-tier token holder.
 */
package cern.rba.util.rmi;

import org.aopalliance.intercept.MethodInvocation;
import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.remoting.support.RemoteInvocationFactory;

/**
 * <code>RbaRemoteInvocationFactory</code> is required to enable RBA Middle Tier feature.
 *
 *
 */
public class RbaRemoteInvocationFactory implements RemoteInvocationFactory {
    @Override
    public RemoteInvocation createRemoteInvocation(MethodInvocation methodInvocation) {
        // A fresh invocation per call, because each one stores the token looked up at the moment
        // it is created.
        return new RbaRemoteInvocation(methodInvocation);
    }
}
