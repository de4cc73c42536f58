package cern.accsoft.security.rba;

import javax.security.auth.Subject;

/**
 * A JAAS subject that may hold an RBA application token.
 */
public interface RBASubject {

    /**
     * @return the JAAS subject
     */
    Subject getSubject();

    /**
     * @return the application token of the subject, or null when not logged in
     */
    RBAToken getAppToken();
}
