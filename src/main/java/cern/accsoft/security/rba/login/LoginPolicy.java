package cern.accsoft.security.rba.login;

/**
 * How to log in. The lower-cased name is the JAAS login context of the policy in the resource
 * {@link cern.accsoft.security.rba.spi.Constants#LOGIN_CONFIG_FILE_NAME}.
 */
public enum LoginPolicy {

    /** The default login; its context also names the RBA servers. */
    DEFAULT,

    /** Login with explicit user name and password. */
    EXPLICIT
}
