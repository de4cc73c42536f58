/*
 * Inclusive timestamp bound checks that treat a missing bound as failing, plus a clamp that keeps
 * times at least one minute behind a given clock.
 */
package cern.accdm.timeseries.access.domain.utils;

import cern.accsoft.commons.util.Assert;

import java.sql.Timestamp;

public final class TimeUtil {
    
    private TimeUtil() {}
    
    public static boolean isBetween(Timestamp timestampToCheck, Timestamp fromStamp, Timestamp toStamp) {
        Assert.argNotNull(timestampToCheck, "timestampToCheck");
        // Both bounds are inclusive and both are required: a null toStamp or fromStamp gives
        // false, while 10:00 checked against 09:00 to 10:00 gives true.
        final boolean inBetween = toStamp != null ? isBeforeOrEqual(timestampToCheck, toStamp) : false;
        return inBetween ? (fromStamp != null ? isAfterOrEqual(timestampToCheck, fromStamp) : false) : inBetween;
    }
    
    public static boolean isAfterOrEqual(Timestamp timestampToCheck, Timestamp boundary) {
        Assert.argNotNull(timestampToCheck, "timestampToCheck");
        return boundary != null ?  timestampToCheck.equals(boundary) || timestampToCheck.after(boundary) : false;
    }
    
    public static boolean isBeforeOrEqual(Timestamp timestampToCheck, Timestamp boundary) {
        Assert.argNotNull(timestampToCheck, "timestampToCheck");
        return boundary != null ? timestampToCheck.equals(boundary) || timestampToCheck.before(boundary) : false;
    }
    
    public static Timestamp getSafeTime(final Timestamp timestampToCheck, long now) {
        Assert.argNotNull(timestampToCheck, "timestampToCheck");
        // With now = 1,000,000 ms the cap is 940,000; a stamp at 950,000 returns this new cap
        // object, and one at 940,000 or earlier is returned as given.
        final Timestamp safeStamp = new Timestamp(now - 60 * 1000);
        if (timestampToCheck.after(safeStamp)) {
            return safeStamp;
        }

        return timestampToCheck;
    }
}
