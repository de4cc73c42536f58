/*
 * Calls static methods of optional RBAC classes through reflection, so the application runs
 * whether or not those classes are on the classpath. A constructor first resolves the four
 * classes, either by name or from a supplied map, and then initMethods resolves the Method handles
 * from whichever classes were found. Each public method checks that its class and Method are
 * non-null before invoking. Any failure is logged and turned into a null result or a no-op, so
 * callers never see a reflection exception.
 */
package cern.accsoft.commons.util.rba;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reflectively call methods of the RBAC classes.
 */
public class RbaReflectiveInvoker {
    private static final Logger LOG = LoggerFactory.getLogger(RbaReflectiveInvoker.class);

    /**
     * These class names are package-private so they can also serve as keys for the map-based
     * constructor.
     */
    static final String CLS_RBA_TOKEN_LOOKUP = "cern.rba.util.lookup.RbaTokenLookup";
    static final String CLS_MIDDLETIER_RBA_TOKEN_HOLDER = "cern.rba.util.holder.MiddleTierRBATokenHolder";
    static final String CLS_RBA_TOKEN = "cern.accsoft.security.rba.RBAToken";
    static final String CLS_RBA_UTILS = "cern.rba.util.RBAUtils";

    /**
     * These are looked up by exact name with getDeclaredMethod, so a renamed method in the RBAC
     * classes leaves its handle null.
     */
    private static final String METH_FIND_RBA_TOKEN = "findRbaToken";
    private static final String METH_SET_RBA_TOKEN = "set";
    private static final String METH_CLEAR_RBA_TOKEN = "clear";
    private static final String METH_GET_USER_NAME = "getUserName";
    private static final String METH_GET_HOST_NAME = "getHostName";

    private Class<?> rbaTokenLookupClass;
    private Method findRbaTokenMethod;

    private Class<?> middleTierRbaTokenHolderClass;
    private Class<?> rbaTokenClass;
    private Method setRbaTokenMethod;
    private Method clearRbaTokenMethod;

    private Class<?> rbaUtilsClass;
    private Method getUserNameMethod;
    private Method getHostNameMethod;

    /**
     * The classes load in order inside one try block. Once one is missing, every class after it
     * stays null: if RBAToken is absent, RBAUtils is never loaded, so getUserName and getHostName
     * return null.
     */
    public RbaReflectiveInvoker() {
        try {
            this.rbaTokenLookupClass = Class.forName(CLS_RBA_TOKEN_LOOKUP);
            this.middleTierRbaTokenHolderClass = Class.forName(CLS_MIDDLETIER_RBA_TOKEN_HOLDER);
            this.rbaTokenClass = Class.forName(CLS_RBA_TOKEN);
            this.rbaUtilsClass = Class.forName(CLS_RBA_UTILS);
        } catch (ClassNotFoundException ex) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("could not find class " + CLS_RBA_TOKEN_LOOKUP + " which is normal if RBAC is not used in this application");
            }
        }

        // This runs even after a failed load, because initMethods skips each null class on its
        // own.
        initMethods();
    }

    /**
     * Creates the invoker from the given classes, keyed by class name.
     */
    RbaReflectiveInvoker(Map<String, Class<?>> classes) {
        // Map.get returns null for a missing key, so a caller can supply any subset and the
        // matching features are disabled.
        this.rbaTokenLookupClass = classes.get(CLS_RBA_TOKEN_LOOKUP);
        this.middleTierRbaTokenHolderClass = classes.get(CLS_MIDDLETIER_RBA_TOKEN_HOLDER);
        this.rbaUtilsClass = classes.get(CLS_RBA_UTILS);
        this.rbaTokenClass = classes.get(CLS_RBA_TOKEN);

        initMethods();
    }

    /**
     * Look up the needed methods to execute on the RBAC classes.
     */
    final void initMethods() {
        // One try covers every lookup, so the first NoSuchMethodException leaves the handles after
        // it null. A missing clear method, for example, also disables getUserName and getHostName.
        try {
            if (rbaTokenLookupClass != null) {
                // A null parameter-type array selects the declared method that takes no arguments.
                this.findRbaTokenMethod = rbaTokenLookupClass.getDeclaredMethod(METH_FIND_RBA_TOKEN, (Class<?>[]) null);
            }

            if (middleTierRbaTokenHolderClass != null) {
                // The parameter type comes from rbaTokenClass, so the holder's set method is found
                // only if it is declared with exactly that token type.
                this.setRbaTokenMethod = middleTierRbaTokenHolderClass.getDeclaredMethod(METH_SET_RBA_TOKEN, rbaTokenClass);
            }

            if (middleTierRbaTokenHolderClass != null) {
                this.clearRbaTokenMethod = middleTierRbaTokenHolderClass.getDeclaredMethod(METH_CLEAR_RBA_TOKEN, (Class<?>[]) null);
            }

            if (rbaUtilsClass != null) {
                this.getUserNameMethod = rbaUtilsClass.getDeclaredMethod(METH_GET_USER_NAME, (Class<?>[]) null);
                this.getHostNameMethod = rbaUtilsClass.getDeclaredMethod(METH_GET_HOST_NAME, (Class<?>[]) null);
            }
        } catch (Exception ex) {
            LOG.error("Internal error: failed to lookup method " + ex);
        }
    }


    /**
     * Reflectively call the static 'RbaTokenLookup.findRbaToken()' method.
     *
     * @return the RBA token found in the current context.
     */
    public Serializable findRbaToken() {
        // The result is held outside the try so the ClassCastException handler can report the
        // class that was actually returned.
        Object token = null;

        if (rbaTokenLookupClass != null && findRbaTokenMethod != null) {
            try {
                // The null receiver marks this as a static call, and the null argument array
                // stands for no arguments.
                token = findRbaTokenMethod.invoke(null, (Object[]) null);
                return (Serializable) token;
            } catch (InvocationTargetException ex) {
                // InvocationTargetException wraps whatever the RBAC method itself threw, so its
                // cause is logged instead of the wrapper.
                LOG.error("Internal error: failed to invoke method '" + findRbaTokenMethod + "()' on class '" + rbaTokenLookupClass + "'",
                        ex.getCause());
            } catch (ClassCastException ex) {
                LOG.error("Internal error: cannot cast token " + (token != null ? token.getClass() : "") + " to Serializable", ex);
            } catch (Exception ex) {
                LOG.error("Internal error: failed to invoke method '" + findRbaTokenMethod + "()' on class '" + rbaTokenLookupClass + "'", ex);
            }
        }

        // This is reached when RBAC is unavailable or when any step above failed, so a null result
        // means both "no token" and "lookup failed".
        return null;
    }


    /**
     * Reflectively call the static 'MiddleTierRBATokenHolder.set(Token)' method.
     * @param token Middle tier RBA token.
     */
    public void setMiddleTierRbaToken(Serializable token) {
        if (middleTierRbaTokenHolderClass != null && setRbaTokenMethod != null) {
            try {
                // The token is passed as the single argument. A value that is not an instance of
                // the declared token type makes invoke throw IllegalArgumentException, which is
                // logged by the generic handler.
                setRbaTokenMethod.invoke(null, token);
            } catch (InvocationTargetException ex) {
                LOG.error("Internal error: failed to invoke method '" + setRbaTokenMethod + "(...)' on class '" + middleTierRbaTokenHolderClass + "'",
                        ex.getCause());
            } catch (Exception ex) {
                LOG.error("Internal error: failed to invoke method '" + setRbaTokenMethod + "()' on class '" + middleTierRbaTokenHolderClass + "'", ex);
            }
        }
    }


    /**
     * Reflectively call the static 'MiddleTierRBATokenHolder.clear()' method.
     */
    public void clearMiddleTierRbaToken() {
        // If the holder class was found but the clear method was not, this call does nothing
        // silently, and any token set earlier stays in place.
        if (middleTierRbaTokenHolderClass != null && clearRbaTokenMethod != null) {
            try {
                clearRbaTokenMethod.invoke(null, (Object[]) null);
            } catch (InvocationTargetException ex) {
                LOG.error("Internal error: failed to invoke method '" + clearRbaTokenMethod + "()' on class '" + middleTierRbaTokenHolderClass + "'",
                        ex.getCause());
            } catch (Exception ex) {
                LOG.error("Internal error: failed to invoke method '" + clearRbaTokenMethod + "()' on class '" + middleTierRbaTokenHolderClass + "'", ex);
            }
        }
    }


    /**
     * Reflectively call the 'RBAUtils.getUserName()' method.
     *
     * @return The RBAC user name.
     */
    public String getUserName() {
        Object name = null;

        if (rbaUtilsClass != null && getUserNameMethod != null) {
            try {
                name = getUserNameMethod.invoke(null, (Object[]) null);
                // A non-String result throws ClassCastException and falls to the handler below,
                // which returns null.
                return (String) name;
            } catch (InvocationTargetException ex) {
                LOG.error("Internal error: failed to invoke method '" + getUserNameMethod + "()' on class '" + rbaUtilsClass + "'", ex.getCause());
            } catch (ClassCastException ex) {
                LOG.error("Internal error: cannot cast token " + (name != null ? name.getClass() : "") + " to Serializable", ex);
            } catch (Exception ex) {
                LOG.error("Internal error: failed to invoke method '" + getUserNameMethod + "()' on class '" + rbaUtilsClass + "'", ex);
            }
        }

        return null;
    }


    /**
     * Reflectively call the 'RBAUtils.getHostName()' method.
     *
     * @return client's host name.
     */
    public String getHostName() {
        Object name = null;

        if (rbaUtilsClass != null && getHostNameMethod != null) {
            try {
                // The receiver argument is ignored when the target method is static. If that
                // method were an instance method, this class object would not match its type and
                // the call would fail with a logged exception.
                name = getHostNameMethod.invoke(rbaUtilsClass, (Object[]) null);
                return (String) name;
            } catch (InvocationTargetException ex) {
                LOG.error("Internal error: failed to invoke method '" + getHostNameMethod + "()' on class '" + rbaUtilsClass + "'", ex.getCause());
            } catch (ClassCastException ex) {
                LOG.error("Internal error: cannot cast token " + (name != null ? name.getClass() : "") + " to Serializable", ex);
            } catch (Exception ex) {
                LOG.error("Internal error: failed to invoke method '" + getHostNameMethod + "()' on class '" + rbaUtilsClass + "'", ex);
            }
        }

        // As with getUserName, null covers both a missing RBAC library and a failed call.
        return null;
    }
}
