package cern.accsoft.security.rba;

import cern.accsoft.commons.util.Assert;
import cern.accsoft.security.rba.serialization.decode.SerializedTokenFields;
import cern.accsoft.security.rba.serialization.decode.TokenDecoder;
import cern.accsoft.security.rba.serialization.decode.TokenDecoderFactory;
import cern.accsoft.security.rba.spi.AppPrincipalImpl;
import cern.accsoft.security.rba.spi.LocationPrincipalImpl;
import cern.accsoft.security.rba.spi.ServiceLocator;
import cern.accsoft.security.rba.spi.UserPrincipalImpl;
import cern.accsoft.security.rba.spi.exec.ExecutionService;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * RBA token.
 */
public final class RBAToken implements Serializable {

    /** The serialVersionUID */
    private static final long serialVersionUID = -376146868388891764L;

    private static final Log LOGGER = LogFactory.getLog(RBAToken.class);

    /** delay after the end time before expiration listeners are fired */
    private static final long EXPIRATION_TIMER_DELAY = 100L;

    static final byte[] EMPTY_TOKEN_ENCODED = new byte[] { 0 };

    private final byte[] encoded;
    private final TokenFormat tokenFormat;

    private transient int serialId;
    private transient Date authTime;
    private transient Date endTime;
    private transient AppPrincipal app;
    private transient LocationPrincipal loc;
    private transient UserPrincipal user;
    private transient ExtraFields extra;
    private transient TokenType tokenType;

    private transient Set<TokenExpirationListener> listeners;
    private transient Timer expirationTimer;

    private transient byte[] body;
    private transient byte[] signature;

    public RBAToken(final TokenFormat tokenFormat, final byte[] encoded) throws TokenFormatException {
        this(tokenFormat, encoded, 0, encoded.length);
    }

    public RBAToken(final TokenFormat tokenFormat, final byte[] encoded, final int off, final int len) throws TokenFormatException {
        Assert.notNull(tokenFormat, "TokenFormat is null.");
        Assert.isTrue(encoded != null, "Encoded byte array is null.");

        this.tokenFormat = tokenFormat;
        this.encoded = new byte[len];
        System.arraycopy(encoded, off, this.encoded, 0, len);

        decode();
    }

    public boolean isEmpty() {
        return Arrays.equals(EMPTY_TOKEN_ENCODED, encoded);
    }

    /**
     * Gets the token type.
     * 
     * @return the type of token
     */
    public TokenType getType() {
        return tokenType;
    }

    /**
     * Gets the tokenFormat
     * 
     * @return the token format
     */
    public TokenFormat getTokenFormat() {
        return tokenFormat;
    }

    /**
     * Gets the serial id
     * 
     * @return the serial identification
     */
    public int getSerialId() {
        return serialId;
    }

    /**
     * Gets the authentication time
     * 
     * @return the authentication time
     */
    public Date getAuthTime() {
        return (Date) authTime.clone();
    }

    /**
     * Gets the ending time
     * 
     * @return the ending time
     */
    public Date getEndTime() {
        return (Date) endTime.clone();
    }

    /**
     * Gets the renewal deadline.
     * 
     * @return the renewal deadline or the end time of the token (i.e. the moment it becomes invalid)
     */
    public Date getRenewTill() {
        if (extra != null && extra.getRenewTill() != null) {
            return (Date) extra.getRenewTill().clone();
        }
        return getEndTime();
    }

    /**
     * Gets the application
     * 
     * @return the application
     */
    public AppPrincipal getApplication() {
        return app;
    }

    /**
     * Gets the location
     * 
     * @return the location
     */
    public LocationPrincipal getLocation() {
        return loc;
    }

    /**
     * Gets the user
     * 
     * @return the user
     */
    public UserPrincipal getUser() {
        return user;
    }

    /**
     * Gets the extra fields
     * 
     * @return the extra fields
     */
    public ExtraFields getExtra() {
        return extra;
    }

    /**
     * Gets the encoded binary format
     * 
     * @return the encoded token stream (copy)
     */
    public byte[] getEncoded() {
        return encoded.clone();
    }

    /**
     * Returns whether the token is still valid.
     * 
     * @return <code>true</code> if current time is before expiration timestamp
     */
    public boolean isValid() {
        return isValid(0);
    }

    /**
     * Returns whether the token is still valid for a certain period of time.
     * 
     * @param timeFrame
     *            time frame (in seconds) required to have the token valid
     * @return true if current time is before (end time - time frame)
     */
    public boolean isValid(final int timeFrame) {
        return this.endTime.getTime() > System.currentTimeMillis() + timeFrame * 1000L;
    }

    /**
     * Checks whether the token is signed by any of the given public keys
     * 
     * @param keys
     * @return true if any of the keys can verify the signature of the token
     * @throws GeneralSecurityException
     */
    public boolean verify(final PublicKey[] keys) throws GeneralSecurityException {
        Signature sig = java.security.Signature.getInstance("SHA1withRSA");
        for (int i = 0; i < keys.length; i++) {
            sig.initVerify(keys[i]);
            sig.update(body);
            if (sig.verify(signature)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return serialId;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof RBAToken && ((RBAToken) o).serialId == this.serialId;
    }

    /**
     * Adds a listener to be called when the token expires.
     * 
     * @param listener
     */
    public void addExpirationListener(final TokenExpirationListener listener) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("addExpirationListener() START ...");
        }
        if (tokenType.isMaster()) {
            throw new IllegalStateException("Can't register token expiration listener for a master token");
        }

        if (!this.isValid()) {
            throw new IllegalStateException("Can't register token expiration listener, token is already expired");
        }

        synchronized (listeners) {
            listeners.add(listener);
            if (expirationTimer == null) {
                expirationTimer = new Timer("RBATokenExpirationTimer", true);
                expirationTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        fireExpirationListeners();
                    }
                }, new Date(endTime.getTime() + EXPIRATION_TIMER_DELAY));
            }
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("addExpirationListener() END");
        }
    }

    /**
     * Removes a listener
     * 
     * @param listener
     */
    public void removeExpirationListener(final TokenExpirationListener listener) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("removeExpirationListener() START ...");
        }
        synchronized (listeners) {
            listeners.remove(listener);
            if (listeners.isEmpty() && expirationTimer != null) {
                expirationTimer.cancel();
                expirationTimer.purge();
                expirationTimer = null;
            }
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("removeExpirationListener() END");
        }
    }

    /*
     * Removes all expiration listeners and cancels the expiration timer.
     */
    public void removeExpirationListeners() {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("removeExpirationListeners() START ...");
            LOGGER.debug("removeExpirationListeners() " + this.toString());
        }
        synchronized (listeners) {
            listeners.clear();
            if (expirationTimer != null) {
                expirationTimer.cancel();
                expirationTimer.purge();
                expirationTimer = null;
            }
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("removeExpirationListeners() END");
        }
    }

    @Override
    public String toString() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'@'HH:mm:ss");
        return "RBAToken[" + "serial=0x" + Long.toHexString(serialId & 0xffffffffL) + ";authTime=" + dateFormat.format(this.authTime) + ";endTime=" + dateFormat.format(this.endTime) + ";application=" + this.app
                + ";location=" + this.loc + ";user=" + this.user + ";extra=" + this.extra + "]";
    }

    /**
     * Decodes the binary format {@link #encoded} to build the token's components.
     * 
     * @throws TokenFormatException
     */
    private void decode() throws TokenFormatException {
        try {
            if (isEmpty()) {
                initEmptyToken();
                return;
            }
            // decode
            TokenDecoder decoder = TokenDecoderFactory.getDecoder(tokenFormat);
            SerializedTokenFields fields = decoder.decode(encoded);

            // set token fields
            this.serialId = fields.getSerialId();
            this.authTime = new Date(fields.getAuthenticationTime() * 1000L);
            this.endTime = new Date(fields.getExpirationTime() * 1000L);
            this.app = new AppPrincipalImpl(fields.getApplicationName(), fields.isApplicationCritical(), fields.getApplicationTimeout());
            this.loc = new LocationPrincipalImpl(fields.getLocationName(), InetAddress.getByAddress(fields.getLocationAddress()), fields.isLocationAuthReq());
            this.user = new UserPrincipalImpl(fields.getUserName(), fields.getRoles());
            this.extra = fields.getExtraFields();
            this.body = fields.getBody();
            this.signature = fields.getSignature();

            this.tokenType = extra == null ? TokenType.APPLICATION : extra.getTokenType();
            this.listeners = new LinkedHashSet<TokenExpirationListener>();
        } catch (Exception e) {
            throw new TokenFormatException(e);
        }
    }

    private void fireExpirationListeners() {
        // check if token is expired
        ensureTokenExpired();
        // fetch the list of listeners
        final Set<TokenExpirationListener> listenersCopy;
        synchronized (listeners) {
            listenersCopy = new LinkedHashSet<TokenExpirationListener>(listeners);
            listeners.clear();
            // cancel the timer
            expirationTimer.cancel();
            expirationTimer.purge();
            expirationTimer = null;
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Calling token expiration listeners");
        }
        // call the listeners
        ExecutionService service = ServiceLocator.getExecutionService();
        for (final TokenExpirationListener listener : listenersCopy) {
            service.submit(new Callable<Void>() {
                public Void call() throws Exception {
                    try {
                        listener.tokenExpired();
                    } catch (Throwable e) {
                        LOGGER.error("Error calling token expiration listener", e);
                    }
                    return null;
                }
            });
        }
    }

    private void ensureTokenExpired() {
        // check if token is expired
        if (isValid()) {
            if (LOGGER.isWarnEnabled()) {
                LOGGER.warn("About to fire expiration notifications but token is still valid: " + this.toString());
            }
            // let's give it an extra chance
            try {
                Thread.sleep(EXPIRATION_TIMER_DELAY);
            } catch (InterruptedException exc) {
                LOGGER.error(exc);
            }
            // if it's still valid, then throw an exception
            if (isValid()) {
                throw new IllegalStateException("Waited for token to expire but it is still valid");
            }
        }
    }

    private void readObject(final ObjectInputStream inp) throws IOException, ClassNotFoundException {
        inp.defaultReadObject();
        decode();
        this.listeners = new LinkedHashSet<TokenExpirationListener>();
    }

    private void initEmptyToken() {

        this.serialId = 0;
        this.authTime = new Date(0);
        this.endTime = new Date(0);
        this.app = null;
        this.loc = null;
        this.user = null;
        this.extra = null;
        this.tokenType = TokenType.APPLICATION;
        this.listeners = new LinkedHashSet<TokenExpirationListener>();
    }
}
