/*
 * Plain mutable holder that a JAAS callback handler fills and RBALoginModule.login reads after
 * handling it together with a UserCallback; each field keeps its Java default (null, 0, false)
 * until the handler sets it.
 */
package cern.accsoft.security.rba.spi.login;

import javax.security.auth.callback.Callback;

/**
 * Asks for the application to log in for, the token lifetime and the login options.
 */
public class ApplicationCallback implements Callback {

    private String name;
    /**
     * Lifetime asked for; login clamps a negative value to 0 with Math.max, and 0 leaves the
     * choice to the server.
     */
    private int lifetime;
    private boolean rolePickerEnabled;
    private boolean useLocalSSO;
    private boolean useSSO;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLifetime() {
        return lifetime;
    }

    public void setLifetime(int lifetime) {
        this.lifetime = lifetime;
    }

    public boolean isRolePickerEnabled() {
        return rolePickerEnabled;
    }

    public void setRolePickerEnabled(boolean rolePickerEnabled) {
        this.rolePickerEnabled = rolePickerEnabled;
    }

    public boolean isUseLocalSSO() {
        return useLocalSSO;
    }

    public void setUseLocalSSO(boolean useLocalSSO) {
        this.useLocalSSO = useLocalSSO;
    }

    public boolean isUseSSO() {
        return useSSO;
    }

    public void setUseSSO(boolean useSSO) {
        this.useSSO = useSSO;
    }
}
