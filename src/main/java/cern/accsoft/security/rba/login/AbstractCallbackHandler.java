package cern.accsoft.security.rba.login;

import cern.accsoft.commons.util.proc.ProcUtils;
import cern.accsoft.security.rba.Role;
import cern.accsoft.security.rba.spi.login.ApplicationCallback;
import cern.accsoft.security.rba.spi.login.ResetCallback;
import cern.accsoft.security.rba.spi.login.RolesCallback;
import cern.accsoft.security.rba.spi.login.SSOCallback;
import cern.accsoft.security.rba.spi.login.UserCallback;

import java.util.Date;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Default implementation for a RBAC {@link CallbackHandler} that handles the basic authentication callbacks.
 * Clients can easily adopt this handler to their needs by only implementing the abstract methods.
 * </p>
 */
@SuppressWarnings("deprecation")
public abstract class AbstractCallbackHandler implements CallbackHandler {

    private static final Log LOGGER = LogFactory.getLog(AbstractCallbackHandler.class);

    /**
     * Resolved once, at class load. A null or blank ProcUtils name becomes "UNKNOWN" and any other
     * name is trimmed, so this value is never null or blank. For example, " myApp " becomes
     * "myApp".
     */
    private static String UTILS_APP_NAME = null;
    static {
        String utilsAppName = ProcUtils.getApplicationName();
        utilsAppName = (utilsAppName != null && !utilsAppName.trim().isEmpty()) ? utilsAppName.trim() : "UNKNOWN";
        UTILS_APP_NAME = utilsAppName;
    }

    /**
     * Compared case-insensitively after trimming, so "default" and " DEFAULT " also select the
     * ProcUtils name.
     */
    private static final String DEFAULT_APP_NAME = "DEFAULT";
    
    /**
     * These three flags start false and are copied into every ApplicationCallback handled.
     */
    private boolean rolePickerEnabled = false;
    
    private boolean useLocalSSO = false;
    
    private boolean useSSO = false;

    /**
     * @return the name of the application for which the user wants to authenticate.
     */
    protected abstract String getApplicationName();
    
    /**
     * @return the name of the user that wants to authenticate.
     */
    protected abstract String getUserName();
    
    /**
     * @return the user password, used for authentication.
     */
    protected abstract char[] getUserPassword();
    
    /**
     * @return the lifetime of the RBAC token that should be created after successful login. 
     */
    protected abstract int getTokenLifetime();
    
    /**
     * @return the lifetime of the issued SSO token.
     */
    protected abstract int getSSOLifetime();
    
    /**
     * Called by login implementations in order to select the roles the user wants to use for its token. This function
     * is only called if role picker is enabled. The return value can be any sub-set of the roles that were provided as
     * available by RBAC.
     * 
     * @param availableRoles the set of roles that were returned as being available for the user.
     * @param selectedRoles the default set of roles that is currently selected by RBAC.
     * @param sessionStart date at which the session has started.
     * @return the set of roles selected by the user.
     */
    protected abstract Role[] getSelectedRoles(Role[] availableRoles, Role[] selectedRoles, Date sessionStart);
    
    /**
     * Called when a reset callback is handled.
     */
    protected abstract void reset();

    public boolean isRolePickerEnabled() {
        return this.rolePickerEnabled;
    }
    
    public void setRolePickerEnabled(boolean enabled) {
        this.rolePickerEnabled = enabled;
    }
    
    
    public boolean isUseLocalSSO() {
        return this.useLocalSSO;
    }

    public void setUseLocalSSO(boolean useLocalSSO) {
        this.useLocalSSO = useLocalSSO;
    }

    public boolean getUseSSO() {
        return this.useSSO;
    }

    public void setUseSSO(boolean useSSO) {
        this.useSSO = useSSO;
    }

    /**
     * {@inheritDoc}
	 * This implementation only handles the basic call backs and throws an exception for
	 * unknown ones.
     */
    @Override
    public void handle(Callback[] callbacks) throws UnsupportedCallbackException {
        // Callbacks are filled in array order. The first unsupported one throws and stops the
        // loop, so earlier callbacks stay set and later ones are untouched. A null element falls
        // through to the else branch, where getClass() throws NullPointerException.
        for (int i = 0; i < callbacks.length; i++) {
            Callback callback = callbacks[i];
            // A callback implementing several of these types is handled only by the first matching
            // branch.
            if (callback instanceof ApplicationCallback) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Handling application callback");
                }
                ((ApplicationCallback) callback).setName(getNiceApplicationName());
                ((ApplicationCallback) callback).setLifetime(getTokenLifetime());
                ((ApplicationCallback) callback).setRolePickerEnabled(isRolePickerEnabled());
                ((ApplicationCallback) callback).setUseLocalSSO(isUseLocalSSO());
                ((ApplicationCallback) callback).setUseSSO(getUseSSO());
            } else if (callback instanceof UserCallback) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Handling user callback");
                }
                ((UserCallback) callback).setName(getUserName());
                ((UserCallback) callback).setPassword(getUserPassword());
            } else if (callback instanceof SSOCallback) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Handling SSO callback");
                }
                ((SSOCallback) callback).setLifetime(getSSOLifetime());
            } else if (callback instanceof RolesCallback) {
                // With the role picker disabled, the callback is accepted without error and its
                // selection is left unchanged. getSelectedRoles is then never called.
                if (isRolePickerEnabled()) {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("Handling roles callback");
                    }
                    RolesCallback rc = (RolesCallback) callback;
                    Role[] selectedRoles = getSelectedRoles(rc.getAvailableRoles(), rc.getSelectedRoles(),
                            rc.getSessionStart());
                    rc.setSelectedRoles(selectedRoles);
                }
            } else if (callback instanceof ResetCallback) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Handling reset callback");
                }
                // Sole hook for ResetCallback; what it clears is up to the subclass.
                reset();
            } else {
                // Any callback type not listed above is rejected rather than ignored, unlike a
                // RolesCallback with the picker off.
                throw new UnsupportedCallbackException(callback, "Callback is not supported: "
                        + callback.getClass().getName());
            }
        }
    }

    /**
     * Get a nice application name. If the provided application name is null, empty or "DEFAULT",
     * the ProcUtils application name is used instead.
     * @return a valid application name 
     */
    private String getNiceApplicationName() {
        String appName = getApplicationName();
        
        // Null is treated like "DEFAULT". For example, null or " default " gives the ProcUtils
        // name, while " MyApp " gives "MyApp".
        appName = (appName != null) ? appName.trim() : DEFAULT_APP_NAME;
        
        if (appName.isEmpty() || appName.equalsIgnoreCase(DEFAULT_APP_NAME)) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Using ProcUtils application name: '" + UTILS_APP_NAME + "'");
            }
            return UTILS_APP_NAME;
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Using user provided application name: '" + appName + "'");
        }

        return appName;
    }
}
