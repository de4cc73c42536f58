package cern.accsoft.security.rba.request;

/**
 * Error codes used by RBAC servers to detect what type of error occured.
 */
public enum ServerErrorCode {
    BAD_REQUEST(400),
    AUTHENTICATION_FAILED(401),
    PROCESSING_ERROR(402)
    ;

    private final int code;

    private ServerErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Unknown codes throw IllegalArgumentException instead of returning null. Callers must handle
     * codes other than 400–402.
     */
    public static ServerErrorCode fromInt(int code) {
        for (ServerErrorCode errorCode : values()) {
            if (errorCode.getCode() == code) {
                return errorCode;
            }
        }
        throw new IllegalArgumentException("Incorrect error code");
    }

}
