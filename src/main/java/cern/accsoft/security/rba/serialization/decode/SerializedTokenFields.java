package cern.accsoft.security.rba.serialization.decode;

import cern.accsoft.security.rba.ExtraFields;
import cern.accsoft.security.rba.Role;
import cern.accsoft.security.rba.TokenFormat;

/**
 * This interface define the fields which are used to store the data of the serialized 
 * form of the token.  
 * 
 * It will be implemented differentially for text, binary and combined format.  
 */
public interface SerializedTokenFields {
	
	/**
	 * @return the 'format' of the serialized token: text, binary, combined...
	 */
	public TokenFormat getTokenFormat();
	
	public int getSerialId();
	
	public int getAuthenticationTime();
	
	public int getExpirationTime();
	
	public String getApplicationName();
	
	public boolean isApplicationCritical();
	
	public int getApplicationTimeout();
	
	public String getLocationName();
	
	public byte[] getLocationAddress();
	
	public boolean isLocationAuthReq();
	
	public String getUserName();
	
	public Role[] getRoles();
	
	public byte[] getSignature();
	
	public byte[] getBody();
	
	public ExtraFields getExtraFields();
}
