/*
 * Keeps the name and a private copy of the password; both password accessors copy the array, so
 * callers must wipe their own copies.
 */
package cern.accsoft.security.rba.spi.login;

import java.util.Arrays;

import javax.security.auth.callback.Callback;

/**
 * Asks for user name and password.
 */
public class UserCallback implements Callback {

    private String name;
    private char[] password;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public char[] getPassword() {
        return password == null ? null : password.clone();
    }

    public void setPassword(char[] password) {
        this.password = password == null ? null : password.clone();
    }

    /** Overwrites the kept password. */
    public void clearPassword() {
        // A null password is left as it is, so clearing twice or before any set is harmless.
        if (password != null) {
            Arrays.fill(password, ' ');
        }
    }
}
