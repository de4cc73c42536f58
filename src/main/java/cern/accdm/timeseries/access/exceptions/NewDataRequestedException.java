package cern.accdm.timeseries.access.exceptions;

/**
 * Signals that derivation should be stopped and new data should be requested.
 */
public final class NewDataRequestedException  extends Exception {

    private static final long serialVersionUID = -3460612913034008718L;

    /**
     * A single shared instance used as a signal; its stack trace comes from class initialisation,
     * not from the throw site.
     */
    private static NewDataRequestedException exception = new NewDataRequestedException();
    
    private NewDataRequestedException() {}
    
    public static NewDataRequestedException stopAndDeriveAgain() {
        return exception;
    }
    
}
