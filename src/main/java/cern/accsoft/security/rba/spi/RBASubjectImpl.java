/*
 * Reads the application token of a wrapped JAAS subject by scanning the subject's private
 * credentials of type RBAToken.
 */
package cern.accsoft.security.rba.spi;

import cern.accsoft.security.rba.RBASubject;
import cern.accsoft.security.rba.RBAToken;

import javax.security.auth.Subject;

/**
 * Wraps a JAAS subject; the login module keeps the application token among its private credentials.
 */
public class RBASubjectImpl implements RBASubject {

    private final Subject subject;

    public RBASubjectImpl() {
        // An empty Subject holds no credentials, so getAppToken returns null until a token is
        // added.
        this(new Subject());
    }

    public RBASubjectImpl(Subject subject) {
        this.subject = subject;
    }

    @Override
    public Subject getSubject() {
        return subject;
    }

    @Override
    public RBAToken getAppToken() {
        // The set may also hold a master token, which is skipped. The first non-master token in
        // the set's iteration order wins.
        for (RBAToken token : subject.getPrivateCredentials(RBAToken.class)) {
            if (!token.getType().isMaster()) {
                return token;
            }
        }
        return null;
    }
}
