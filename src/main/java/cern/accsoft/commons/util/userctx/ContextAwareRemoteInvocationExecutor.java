package cern.accsoft.commons.util.userctx;

import cern.accsoft.commons.util.rba.RbaReflectiveInvoker;

import java.lang.reflect.InvocationTargetException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.remoting.support.RemoteInvocationExecutor;

/**
 * Placeholder class where server side AND application specific code (like RBAC) can be put.
 */
public class ContextAwareRemoteInvocationExecutor implements RemoteInvocationExecutor {
    private static final Logger LOG = LoggerFactory.getLogger(ContextAwareRemoteInvocationExecutor.class);

    /**
     * Shared by all instances, so the reflective lookup happens once per class load.
     */
    private static final RbaReflectiveInvoker rbaReflectiveInvoker = new RbaReflectiveInvoker();

    /**
     * The user context and the RBA token are bound to the current server thread before the call
     * and cleared in finally. Without the clear, a pooled thread would carry one caller's context
     * into the next request. The token is read under the same key the invocation factory writes.
     * If that key is absent, null is set as the token.
     */
    public final Object invoke(RemoteInvocation invocation, Object targetObject) throws NoSuchMethodException,
                                                                                IllegalAccessException,
                                                                                InvocationTargetException {
        // Set the ThreadLocalUserContext into the server-side thread.
        ThreadLocalUserContext.set(invocation.getAttributes());

        // Set the middle-tier RBA token
        rbaReflectiveInvoker.setMiddleTierRbaToken(invocation.getAttribute("CTX_RBA_TOKEN"));

        if (LOG.isDebugEnabled()) {
            LOG.debug("Set server-side thread-local context to "
                    + (invocation.getAttributes() == null ? null : invocation.getAttributes().keySet()));
            LOG.debug("Invoking " + targetObject.getClass().getSimpleName() + "." +
                        invocation.getMethodName() + "(" + "" + "...) from " + 
                        invocation.getAttribute("CTX_CLIENT_ID"));
        }

        // Invoke the method on the target object.
        try {
            // Called inside the try so the context is cleared even when the subclass hook throws.
            return doInvoke(invocation, targetObject);
        } catch (InvocationTargetException ex) {
            // Only target exceptions are logged here. The original InvocationTargetException is
            // rethrown, so the remoting layer still sees it. Other exceptions pass through
            // unlogged.
            LOG.warn("Exception in " + invocation.getMethodName() + ": " + ex.getCause().getMessage(), ex.getCause());
            throw ex;
        } finally {
            // Clear server-side thread local.
            ThreadLocalUserContext.clear();

            // Clear the middle-tier RBA token
            rbaReflectiveInvoker.clearMiddleTierRbaToken();

            if (LOG.isDebugEnabled()) {
                LOG.debug("Cleared server-side thread-local context");
            }
        }
    }

    /**
     * Perform the invoke. This is the method that should be specialised by subclasses
     */
    protected Object doInvoke(RemoteInvocation invocation, Object targetObject) throws NoSuchMethodException,
                                                                               IllegalAccessException,
                                                                               InvocationTargetException {
        return invocation.invoke(targetObject);
    }

}
