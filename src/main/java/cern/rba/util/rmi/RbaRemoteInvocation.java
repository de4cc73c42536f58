package cern.rba.util.rmi;

import cern.accsoft.security.rba.EmptyTokenHolder;
import cern.accsoft.security.rba.RBAToken;
import cern.rba.util.holder.MiddleTierRBATokenHolder;
import cern.rba.util.lookup.RbaTokenLookup;

import java.lang.reflect.InvocationTargetException;

import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.remoting.support.RemoteInvocation;

/**
 * <code>RbaRemoteInvocation</code> aims to enable middle-tier support for the RBA Middle Tier feature.
 *
 *
 */
public class RbaRemoteInvocation extends RemoteInvocation {

    private static final long serialVersionUID = -8003518842526351262L;

    private static final Log logger = LogFactory.getLog(RbaRemoteInvocation.class);

    /**
     * Captured on the calling side when the invocation is created and sent with it; null when no
     * token was found.
     */
    private final RBAToken rbaToken;

    /**
     * Creates the remote invocation including the token acquired at client-tier.
     */
    public RbaRemoteInvocation(MethodInvocation methodInvocation) {
        super(methodInvocation);
        this.rbaToken = RbaTokenLookup.findRbaToken();
        if (logger.isDebugEnabled()) {
            logger.debug("RemoteInvocation now has RBAToken: " + this.rbaToken);
        }
    }

    /**
     * Invokes the method but makes sure the token is set in a ThreadLocal variable and then - it's cleared after
     * invocation is completed.
     */
    @Override
    public Object invoke(Object targetObject) throws NoSuchMethodException, IllegalAccessException,
            InvocationTargetException {
        if (this.rbaToken != null) {
            MiddleTierRBATokenHolder.set(this.rbaToken);
        } else {
            // A null token is replaced by the empty token, so during the call the holder never
            // keeps a value left from an earlier invocation on the same thread.
            MiddleTierRBATokenHolder.set(EmptyTokenHolder.getEmptyToken());
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Set MiddleTierRBATokenHolder to contain: " + MiddleTierRBATokenHolder.get());
        }
        try {
            return super.invoke(targetObject);
        } finally {
            // Cleared in finally so that a failing invocation also leaves no token on the thread.
            MiddleTierRBATokenHolder.clear();
            if (logger.isDebugEnabled()) {
                logger.debug("MiddleTierRBATokenHolder has been cleared");
            }
        }
    }
}
