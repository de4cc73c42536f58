package cern.accsoft.commons.util.userctx;

import cern.accsoft.commons.util.Assert;
import cern.accsoft.commons.util.proc.ProcUtils;
import cern.accsoft.commons.util.proc.ProcessInfo;
import cern.accsoft.commons.util.rba.RbaReflectiveInvoker;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.remoting.support.RemoteInvocationFactory;

/**
 * <code>ContextAwareRemoteInvocationFactory</code> adds a reversed proxy functionality to the spring remoting layer.
 * One can register classes that are implementing the InvocationContextProvider, and the methods on them
 * will be called when creating the remote invocation to get the invocation attributes.
 */
public class ContextAwareRemoteInvocationFactory implements RemoteInvocationFactory {
    private static final Logger LOG = LoggerFactory.getLogger(ContextAwareRemoteInvocationFactory.class);

    /**
     * Shared by all instances, so the reflective lookup happens once per class load.
     */
    private static final RbaReflectiveInvoker rbaReflectiveInvoker = new RbaReflectiveInvoker();

    /**
     * Resolved when the factory is created. If it is null, invocations carry no CTX_CLIENT_ID.
     */
    private ProcessInfo processInfo = ProcUtils.get().getProcessInfo();
    private Map<String, Serializable> staticInvocationContext;
    private List<InvocationContextProvider> invocationContextProviders;


    public RemoteInvocation createRemoteInvocation(MethodInvocation methodInvocation) {

        RemoteInvocation remoteInvocation = new RemoteInvocation(methodInvocation);

        // Attributes are added in a fixed order: client id, RBA token, provider attributes, then
        // the static context. Spring's addAttribute throws IllegalStateException for a key already
        // present, so the first value wins. A provider cannot replace CTX_CLIENT_ID, and the
        // static context cannot replace a provider value.
        try {
            // Add the client id to the invocation context
            if (processInfo != null) {
                remoteInvocation.addAttribute("CTX_CLIENT_ID", processInfo.getOfficialApplicationId());
            }

            // Add the rba token to the invocation context
            Serializable token = rbaReflectiveInvoker.findRbaToken();
            // The key is set only when a token was found, so the server side reads null for calls
            // without one.
            if (token != null) {
                remoteInvocation.addAttribute("CTX_RBA_TOKEN", token);
            }

            // Add any attributes provided by the InvocationContextProviders.
            List<InvocationContextProvider> providers = getInvocationContextProviders();
            if (providers != null) {
                for (InvocationContextProvider provider : providers) {
                    Assert.notNull(provider, "null InvocationContextProvider");

                    Map<String, Serializable> attrMap = provider.getAttributeMap();
                    Assert.notNull(attrMap, provider + " returned null map");

                    Set<String> keys = attrMap.keySet();

                    for (String key : keys) {
                        try {
                            remoteInvocation.addAttribute(key, attrMap.get(key));
                        } catch (IllegalStateException ex) {
                            // A duplicate key is skipped with a warning, and the remaining keys
                            // are still added.
                            LOG.warn("Failed to add value as attribute to RemoteInvocation object", ex);
                        }
                    }
                }
            }

            // Set the static context
            if (staticInvocationContext != null) {
                Set<String> keys = staticInvocationContext.keySet();

                for (String key : keys) {
                    try {
                        remoteInvocation.addAttribute(key, staticInvocationContext.get(key));
                    } catch (IllegalStateException ex) {
                        LOG.warn("Failed to add value as attribute to RemoteInvocation object", ex);
                    }
                }
            }
        } catch (Exception ex) {
            // Any other exception stops the remaining attributes from being added. The invocation
            // is still returned and sent with the attributes gathered so far.
            LOG.warn("Failed to add value as attribute to RemoteInvocation object", ex);
        }

        return remoteInvocation;
    }

    /**
     * Get a map of static (read: optional) attributes that will be added to the remote invocation.
     */
    public final Map<String, Serializable> getStaticInvocationContext() {
        return staticInvocationContext;
    }

    /**
     * Set a map of static (read: optional) attributes that will be added to the remote invocation.
     */
    public final void setStaticInvocationContext(Map<String, Serializable> staticInvocationContext) {
        this.staticInvocationContext = staticInvocationContext;
    }


    public final List<InvocationContextProvider> getInvocationContextProviders() {
        return invocationContextProviders;
    }


    public final void setInvocationContextProviders(List<InvocationContextProvider> invocationContextProviders) {
        this.invocationContextProviders = invocationContextProviders;
    }


}
