package cern.rba.util.lookup;

import cern.accsoft.security.rba.RBASubject;
import cern.accsoft.security.rba.RBAToken;
import cern.rba.util.holder.ClientTierSubjectHolder;
import cern.rba.util.holder.MiddleTierRBATokenHolder;

/**
 * <code>RbaTokenLookup</code> finds the RBA token to act with: in a middle-tier server thread the token of the client
 * it serves, otherwise the token the application is logged in with.
 */
public final class RbaTokenLookup {

    private RbaTokenLookup() {
    }

    /**
     * @return the token of {@link MiddleTierRBATokenHolder} if one is set for the current thread (it may be the empty
     *         token), else {@link #findClientTierRbaToken()}
     */
    public static RBAToken findRbaToken() {
        RBAToken token = MiddleTierRBATokenHolder.get();
        return token != null ? token : findClientTierRbaToken();
    }

    /**
     * @return the application token of the subject in {@link ClientTierSubjectHolder}, or null if no subject is set
     *         or it holds no token
     */
    public static RBAToken findClientTierRbaToken() {
        RBASubject subject = ClientTierSubjectHolder.getRBASubject();
        return subject == null ? null : subject.getAppToken();
    }
}
