package cern.accdm.timeseries.access.exceptions;

/**
 * The DataAccessException class captures <code>TimeSeries</code> manager errors, it codifies the errors
 * encountered when acquiring logged data from the database.
 */
public final class DataAccessException extends RuntimeException {

    private static final String UNREACHABLE_CODE_MESSAGE = "Stupid coder... Sorry for that, pelase notify BE/CO/DM";

    /**
     * One shared instance: its stack trace is taken at class initialisation, not where it is
     * thrown, and appendMessage on it changes the text for every later throw.
     */
    public static DataAccessException UNREACHABLE_CODE_EXCEPTION = new DataAccessException(DataAccessException.UNREACHABLE_CODE, UNREACHABLE_CODE_MESSAGE);

    private static final long serialVersionUID = -6167248108370166989L;

    /**
     * SQL Error.
     */
    public static final int SQL_EXCEPTION = 4;

    /**
     * PL/SQL Error.
     */
    public static final int PLSQL_EXCEPTION = 5;

    /**
     * Metadata Error.
     */
    public static final int META_EXCEPTION = 3;

    /**
     * Database Connection Error.
     */
    public static final int CONNECTION_EXCEPTION = 2;

    /**
     * Invalid Username or Password.
     */
    public static final int LOGIN_EXCEPTION = 1;

    /**
     * Invalid Data.
     */
    public static final int DATA_EXCEPTION = 6;

    /**
     * Internal error.
     */
    public static final int INTERNAL_ERROR = 7;

    /**
     * Duplicate data exception.
     */
    public static final int DUPLICATE_DATA_EXCEPTION = 8;

    /**
     * JNDI Error.
     */
    public static final int JNDI_EXCEPTION = 9;
    
    /**
     * Illegal argument.
     */
    public static final int ILLEGAL_ARGUMENT = 10;
    
    /**
     * Illegal access.
     */
    public static final int ILLEGAL_ACCESS = 11;
    
    /**
     * Invocation target error.
     */
    public static final int INVOCATION_TRAGET = 12;
    
    /**
     * Too much data requested.
     */
    public static final int TOO_MUCH_DATA = 13;
    
    /**
     * Unauthorized application.
     */
    public static final int UNAUTHORIZED_APPLICATION = 14;
    
    /**
     * Derivation error.
     */
    public static final int DERIVATION_ERROR = 15;
    
    /**
     * Service has been unregistered or there are no running services
     */
    public static final int SERVICE_EXCEPTION = 16;
    
    /**
     * Exception that should never be thrown.
     */
    public static final int UNREACHABLE_CODE = 17;

    /**
     * Kept here instead of passed to the superclass, so getMessage below is the only source of the
     * text.
     */
    private String message;
    private int errorCode;

    /**
     * Defines the error code with the exception and a message.
     *
     * @param errorCode
     * @param message
     *            the error message
     */
    public DataAccessException(final int errorCode, final String message) {
    	this.message = message;
        this.errorCode = errorCode;
    }

    /**
     * @return The error code of this DataAccessException, very useful for client programs.
     */
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getMessage() {
    	// Example: code 10 with "The variable is null!" gives "10 - Illegal argument occured,\tThe
    	// variable is null!".
    	return "" + this.errorCode + " - " + this.getErrorCodeLabel(this.errorCode) +  ",\t" + this.message;
    }
    
    /**
     * Helps to add more info to the message.
     */
    public void appendMessage(String extraInfo) {
    	// Appended with no separator, so extraInfo should begin with its own spacing.
    	this.message = this.message + extraInfo;
    }
    
    /**
     * @return Different labels for labeling, which is little bit more human-readable then just integers used for codifying
     *         the errors.
     */
    private String getErrorCodeLabel(final int errorCode) {
        String label = null;

        switch (errorCode) {

        case LOGIN_EXCEPTION:
            label = "Login Error";
            break;

        case CONNECTION_EXCEPTION:
            label = "Problem Connecting to the Database";
            break;

        case META_EXCEPTION:
            label = "Metadata Error";
            break;

        case SQL_EXCEPTION:
            label = "SQL Error";
            break;

        case PLSQL_EXCEPTION:
            label = "PL/SQL Error";
            break;

        case DATA_EXCEPTION:
            label = "Unsuitable Data or Data for Unregistered VariableImpl";
            break;

        case INTERNAL_ERROR:
            label = "Internal Error";
            break;

        case DUPLICATE_DATA_EXCEPTION:
            label = "Duplicate Attempt to Store Time Series Data";
            break;

        case JNDI_EXCEPTION:
            label = "JNDI error ocurred";
            break;

        case ILLEGAL_ARGUMENT:
            label = "Illegal argument occured";
            break;

        case INVOCATION_TRAGET:
            label = "Invocation target occured";
            break;

        case ILLEGAL_ACCESS:
            label = "Illegal access";
            break;

        case TOO_MUCH_DATA:
            label = "Too much data requested";
            break;
            
        case UNAUTHORIZED_APPLICATION:
            label = "Unauthorized application";
            break;
            
        case DERIVATION_ERROR:
            label = "Derivation Error application";
            break;
            
        case SERVICE_EXCEPTION:
            label = "All servers are down";
            break;
            
        case UNREACHABLE_CODE: 
        	label = "Exception that should never be thrown";
        	break;

        // Codes outside the declared constants still get a label, so getMessage never prints null.
        default:
            label = "Error not defined occured";
            break;
        }

        return label;
    }
    
    /*
     * Most simple way to throw unreachable exception.
     */
    public static void throwUnreachableCodeException() throws DataAccessException {
    	// Throws a new instance each time, so its stack trace and message belong to this throw only.
    	throw new DataAccessException(DataAccessException.UNREACHABLE_CODE, UNREACHABLE_CODE_MESSAGE);
    }

}
