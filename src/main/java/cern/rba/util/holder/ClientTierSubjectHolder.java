package cern.rba.util.holder;

import cern.accsoft.security.rba.RBASubject;

/**
 * <code>ClientTierSubjectHolder</code> keeps the RBA subject the client application (all of its threads) is logged in
 * with.
 */
public final class ClientTierSubjectHolder {

    private static volatile RBASubject rbaSubject;

    private ClientTierSubjectHolder() {
    }

    /**
     * Sets the subject of the application; null forgets it.
     */
    public static void setRBASubject(RBASubject subject) {
        rbaSubject = subject;
    }

    /**
     * @return the subject of the application, or null if none is set
     */
    public static RBASubject getRBASubject() {
        return rbaSubject;
    }
}
