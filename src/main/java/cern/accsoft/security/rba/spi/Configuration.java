package cern.accsoft.security.rba.spi;

import cern.accsoft.commons.util.Assert;
import cern.accsoft.security.rba.login.LoginPolicy;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.security.auth.login.AppConfigurationEntry;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The SPI configuration for the RBAC environment used for testing in different contexts. <br>
 * <br>
 */
public final class Configuration {
	
    /**
     * The runtime setup information.
     */
    public static enum RuntimeSetup {
    	/**
    	 * Production setup: login context will not be prepended - e.g. "rbac_standard". 
    	 */
    	PRO,
    	/**
    	 * Development/tests setup: login contexts will be automatically prepended with 'dev' - e.g. "dev-rbac_standard".
    	 */
    	DEV,
    	/**
    	 * Internal use for test-cases: login contexts will be automatically prepended with 'test' - e.g. "test-rbac_standard".
    	 */
    	TEST;
    }

    /** The logger to use */
    private static final Log LOGGER = LogFactory.getLog(Configuration.class);

    /** 
     * Name of the system property to read-out the 'runtime setup' - e.g. value may be PRO/DEV/TEST.
     */
    public static final String SYSTEM_PROPERTY_RBAC_SETUP = "rbac.setup";
    
    /** Name of the system property to read-out the 'application timeout enabled' property - e.g. true/false.  */
    private static final String SYSTEM_PROPERTY_APP_TIMEOUT_ENABLED = "rbac.app-timeout.enabled";

    /** When login contexts are prepended with a prefix (e.g. 'dev'), the context name is separated with a dash - e.g. "dev-rbac_standard". */
    private static final String CONTEXT_NAME_SEPARATOR = "-";
    
    /** Singleton of the class. */
    private static volatile Configuration _singleton;
    
    /** The runtime setup (PRO/DEV/TEST). */
    private RuntimeSetup runtimeSetup;
    
    /** Currently logged-in user. */
    private String username;
    /** User's home directory. */
    private String userHome;
    /** User's keystore configuration. */
    private String userKeystore;
    /** User's token cached. */
    private String tokenCache;
    
    /** The 'apply-timeout' configured with JVM property. */
    private boolean appTimeoutEnabled;
    
    /** The servers list used for login. */
    private List<String> serversList;

    static {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        URL url = loader.getResource(Constants.LOGIN_CONFIG_FILE_NAME);
        if (url == null) {
            throw new RuntimeException("RBA login config file not found: " + Constants.LOGIN_CONFIG_FILE_NAME);
        }
        System.setProperty("java.security.auth.login.config", url.toString());
    }

    private Configuration() {
        initialize();
    }

    public static Configuration getInstance() {
        if (_singleton != null) {
            return _singleton;
        }
        synchronized (Configuration.class) {
            if (_singleton == null) {
                _singleton = new Configuration();
            }
            return _singleton;
        }
    }

    public String getUsername() {
        return this.username;
    }

    public String getUserHome() {
        return this.userHome;
    }

    public String getUserKeystore() {
        return this.userKeystore;
    }

    public String getTokenCache() {
        return this.tokenCache;
    }

    /**
     * @return true if 'app-timeout' is enabled; false otherwise. 
     */
	public boolean isAppTimeoutEnabled() {
		return appTimeoutEnabled;
	}

	/**
	 * @return the 'runtime setup' - PRO/DEV/TEST - which is used.
	 */
	public RuntimeSetup getRuntimeSetup() {
		return this.runtimeSetup;
	}

	/** 
	 * @return the unmodifiable list of remote servers which will be used for authentication
	 */
	public List<String> getRemoteServers() {
		return serversList;
	}

	public String prepareContextName(String ctxName) {
		Assert.hasText(ctxName, "Login context name is null/empty");
		ctxName = ctxName.trim().toLowerCase();
		
		warnUseOfObsoleteContext(ctxName);
		
		return prepareContextNameImpl(ctxName);
	}

	private static void warnUseOfObsoleteContext(String ctxName) {
		boolean policyCtxName = false;
		for (LoginPolicy policy : LoginPolicy.values()) {
			if (policy.name().toLowerCase().equals(ctxName)) {
				policyCtxName = true;
				break;
			}
		}
		
		if (!policyCtxName) {
			if (LOGGER.isWarnEnabled()) {
				LOGGER.warn("RBA login context name '" + ctxName + "' is deprecated --> use instead LoginPolicy enum.");
			}
			System.err.println( "RBA login context name '" + ctxName + "' is deprecated --> use instead LoginPolicy enum.");
		}
	}

	private String prepareContextNameImpl(String ctxName) {
		if (runtimeSetup != RuntimeSetup.PRO) {
			if (ctxName.indexOf(CONTEXT_NAME_SEPARATOR) <= 0) {
				return runtimeSetup.name().toLowerCase() + CONTEXT_NAME_SEPARATOR + ctxName.toLowerCase();
			}
		}
		return ctxName;
	}

	private void initialize() {
		initRuntimeSetup();
        initCurrentUsername();
        initUserDirectories();
        initLoginServersConfig();
    }

	private void initRuntimeSetup() {
		String setup = System.getProperty(SYSTEM_PROPERTY_RBAC_SETUP);
		if (setup == null) {
			System.setProperty(SYSTEM_PROPERTY_RBAC_SETUP, RuntimeSetup.PRO.name());
			setup = RuntimeSetup.PRO.name();
		}
		
		this.runtimeSetup = RuntimeSetup.valueOf(setup.trim().toUpperCase());
		
		this.appTimeoutEnabled = Boolean.getBoolean(SYSTEM_PROPERTY_APP_TIMEOUT_ENABLED);
	}

	private void initCurrentUsername() {
		this.username = retrieveUsername();
	}

	private void initUserDirectories() {
		String path = System.getProperty("user.home");
		String fileSep = System.getProperty("file.separator");
		if (path.indexOf(username) >= 0) {
			this.userHome = path + fileSep;
		} else {
			if (!path.endsWith(fileSep)) {
				path += fileSep;
			}
			this.userHome = path + username + fileSep;
		}

		String hostname = "";
		try {
			if (InetAddress.getLocalHost() != null) {
				hostname = "." + InetAddress.getLocalHost().getHostName();
			}
		} catch (UnknownHostException exc) {
			LOGGER.warn("Failed to get hostname: " + exc.getMessage(), exc);
		}

		this.userKeystore = this.userHome + "keystore";
		this.tokenCache = this.userHome + hostname + ".rba.cache";
	}
	
	private void initLoginServersConfig() {
		javax.security.auth.login.Configuration loginConfig = javax.security.auth.login.Configuration.getConfiguration();
		String defaultPolicy = LoginPolicy.DEFAULT.name().toLowerCase();
		String contextName = prepareContextNameImpl(defaultPolicy);
		AppConfigurationEntry[] confEntries = loginConfig.getAppConfigurationEntry(contextName);
		
		Assert.notEmpty(confEntries, "Login configuration not found for login context: " + contextName);
		
		String server = null;
		for (AppConfigurationEntry entry : confEntries) {
			Map<String, ?> options = entry.getOptions();
			if (options != null && (server = (String) options.get("server")) != null) {
				break; 
			}
		}
		
		Assert.hasText(server, "Remote servers list not found for login context: " + contextName);
		this.serversList = Collections.unmodifiableList(Arrays.asList(server.split(",")));
	}

	private static String retrieveUsername() {
        if (System.getProperty("os.name").indexOf("Windows") != -1) {
            return retrieveUsernameFromModule("com.sun.security.auth.module.NTSystem", "getName");
        } else {
            return retrieveUsernameFromModule("com.sun.security.auth.module.UnixSystem", "getUsername");
        }
    }

    private static String retrieveUsernameFromModule(String fullClassName, String methodName) {

        try {
            Class<?> clazz = Class.forName(fullClassName);
            Method method = clazz.getMethod(methodName, (Class<?>[]) null);
            String osUsername = (String) method.invoke(clazz.newInstance(), (Object[]) null);
            return osUsername.toLowerCase();

        } catch (Exception exc) {
            LOGGER.error("Failed to retrieve the currently logged in username: " + exc.getMessage(), exc);
            throw new RuntimeException("Failed to retrieve the currently logged in username: " + exc.getMessage(), exc);
        }
    }

}
