/*
 * A mutable holder for the fields read out of a serialized token. A decoder creates it empty,
 * fills it through the setters and hands it out as SerializedTokenFields, whose getters return
 * exactly what was set. A field that is never set keeps the Java default: null for objects and
 * arrays, 0 for ints and false for booleans.
 */
package cern.accsoft.security.rba.spi.serialization.decode;

import cern.accsoft.security.rba.ExtraFields;
import cern.accsoft.security.rba.Role;
import cern.accsoft.security.rba.TokenFormat;
import cern.accsoft.security.rba.serialization.decode.SerializedTokenFields;

public class SerializedTokenFieldsImpl implements SerializedTokenFields {
    private TokenFormat tokenFormat;
    private int serialId;
    private int authenticationTime;
    private int expirationTime;
    private String applicationName;
    private boolean applicationCritical;
    private int applicationTimeout;
    private String locationName;
    /**
     * Raw address bytes, copied in as the decoder's Serializer returned them.
     */
    private byte[] locationAddress;
    private boolean locationAuthReq;
    private String userName;
    /**
     * Built by RoleUtils from the token's role names in TextTokenDecoder.
     */
    private Role[] roles;
    /**
     * Stays null when the token has no ExtraFields tag, or when that tag holds empty bytes (see
     * TextTokenDecoder).
     */
    private ExtraFields extraFields;
    private byte[] signature;
    /**
     * The body bytes the other fields were parsed from, kept alongside the signature taken from
     * the same token.
     */
    private byte[] body;

    @Override
    public TokenFormat getTokenFormat() {
        return tokenFormat;
    }

    @Override
    public int getSerialId() {
        return serialId;
    }

    @Override
    public int getAuthenticationTime() {
        return authenticationTime;
    }

    @Override
    public int getExpirationTime() {
        return expirationTime;
    }

    @Override
    public String getApplicationName() {
        return applicationName;
    }

    @Override
    public boolean isApplicationCritical() {
        return applicationCritical;
    }

    @Override
    public int getApplicationTimeout() {
        return applicationTimeout;
    }

    @Override
    public String getLocationName() {
        return locationName;
    }

    @Override
    public byte[] getLocationAddress() {
        // Returns the stored array itself, not a copy. getRoles, getSignature and getBody work the
        // same way, so a caller that changes the array changes this object.
        return locationAddress;
    }

    @Override
    public boolean isLocationAuthReq() {
        return locationAuthReq;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public Role[] getRoles() {
        return roles;
    }

    @Override
    public byte[] getSignature() {
        return signature;
    }

    @Override
    public byte[] getBody() {
        return body;
    }

    @Override
    public ExtraFields getExtraFields() {
        return extraFields;
    }

    public void setTokenFormat(TokenFormat tokenFormat) {
        this.tokenFormat = tokenFormat;
    }

    public void setSerialId(int serialId) {
        this.serialId = serialId;
    }

    public void setAuthenticationTime(int authenticationTime) {
        this.authenticationTime = authenticationTime;
    }

    public void setExpirationTime(int expirationTime) {
        this.expirationTime = expirationTime;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public void setApplicationCritical(boolean applicationCritical) {
        this.applicationCritical = applicationCritical;
    }

    public void setApplicationTimeout(int applicationTimeout) {
        this.applicationTimeout = applicationTimeout;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    /**
     * Keeps the caller's array by reference, so later changes to that array show through the
     * getter.
     */
    public void setLocationAddress(byte[] locationAddress) {
        this.locationAddress = locationAddress;
    }

    public void setLocationAuthReq(boolean locationAuthReq) {
        this.locationAuthReq = locationAuthReq;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setRoles(Role[] roles) {
        this.roles = roles;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public void setExtraFields(ExtraFields extraFields) {
        this.extraFields = extraFields;
    }

}
