package cern.accsoft.security.rba.authorization;

import cern.accsoft.security.rba.RBAToken;
import cern.accsoft.security.rba.request.AccessCheckerRequest;
import cern.accsoft.security.rba.request.ServerRequestInvoker;
import cern.accsoft.security.rba.spi.request.AccessCheckerRequestBuilder;
import cern.accsoft.security.rba.spi.request.ServerRequestInvokerImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>The {@link AccessChecker} exposes API methods for real-time checks of a user authorization.
 * </p>
 * 
 */
public class AccessChecker {
	
	private static final Log LOGGER = LogFactory.getLog(AccessChecker.class);
	
	/**
	 * <p>Checks whether the user is authorized to perform a certain operation for the named property of the given object name.</p>
	 *
	 * @param token the authenticated token of the user
	 * @param className the name of the class of the object
	 * @param objectName the name of the object
	 * @param propertyName the name of the property of the operation
	 * @param operationName the name of the operation
	 * @return true if the user is authorized to perform the requested, otherwise false
	 * @throws AccessException thrown if an error has occurred while trying to perform the request
	 */
	public boolean isAuthorized(RBAToken token, String className, String objectName, String propertyName, 
								String operationName) throws AccessException	{
		// The builder is filled outside the try, but buildRequest is inside it, so failures while
		// building the request are also wrapped in AccessException.
		AccessCheckerRequestBuilder builder = AccessCheckerRequestBuilder.newInstance();
		builder.setToken(token);
		builder.setDeviceClass(className);
		builder.setDevice(objectName);
		builder.setProperty(propertyName);
		builder.setOperation(operationName);		
		
		try {
			AccessCheckerRequest request = builder.buildRequest();
			ServerRequestInvoker requestInvoker = new ServerRequestInvokerImpl();
			String response = new String(requestInvoker.invokeRequest(request));
			// Only the exact reply "true" grants access. Any other text, such as "TRUE" or "true "
			// with whitespace, is read as a denial.
			return ("true".equals(response));
		} catch (Exception ex) {
			// Every failure is logged and rethrown as AccessException, so an error never shows up
			// as a plain false.
			LOGGER.error(ex);
			throw new AccessException(ex);
		}
	}
	
	/**
	 * <p>Checks whether the use is authorized to perform a certain operation for the named property of the given class name.</p>
	 * 
	 * @param token the authenticated token of the user
	 * @param className the name of the class of the device
	 * @param propertyName the name of the property of the operation
	 * @param operationName the name of the operation
	 * @return true if the user is authorized to perform the requested operation, otherwise false
	 * @throws AccessException thrown if an error has occurred while trying to perform the request
	 */
	public boolean isAuthorized(RBAToken token, 
								String className,  
								String propertyName, 
					            String operationName) throws AccessException {		
		// The class-level check sends an empty device name rather than null.
		String deviceName = "";		
		return isAuthorized(token, className, deviceName, propertyName, operationName);		
	}
}
