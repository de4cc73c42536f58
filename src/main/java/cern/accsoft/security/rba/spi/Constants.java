package cern.accsoft.security.rba.spi;

/**
 * General constants used inside SPI module.<br>
 * <br>
 */
public interface Constants {
    
	/** The current RBA SPI version. */
	String VERSION = "1.5.8";
	
	/** Default encoding to be used in this SPI implementation. */
	String DEFAULT_ENCODING = "UTF-8";
	
    int DEFAULT_CONNECT_TIMEOUT = 10000;
    int DEFAULT_READ_TIMEOUT = 60000;

    int UNDEFINED_TOKEN_LIFETIME = -1;
    int DEFAULT_TOKEN_LIFETIME = 480;
    int DEFAULT_SSO_LIFETIME = 1440;

    String LOGIN_CONFIG_FILE_NAME = "cern/accsoft/security/rba/spi/login/rba-login.properties";

    String CRITICAL_ROLE_PREFIX = "MCS-";
    
    String KEY_ALGORITHM = "RSA";
    String SIGNATURE_ALGORITHM = "SHA1withRSA";
    int KEY_SIZE = 512;

}
