package cern.accsoft.security.rba.spi.request;

import cern.accsoft.commons.util.Assert;
import cern.accsoft.security.rba.keys.RBAKeyStore;
import cern.accsoft.security.rba.keys.UniversalHostnameVerifier;
import cern.accsoft.security.rba.request.AbstractRequest;
import cern.accsoft.security.rba.request.ServerErrorCode;
import cern.accsoft.security.rba.request.ServerRequestException;
import cern.accsoft.security.rba.request.ServerRequestInvoker;
import cern.accsoft.security.rba.response.AbstractResponse;
import cern.accsoft.security.rba.response.ResponseBuilder;
import cern.accsoft.security.rba.response.ResponseParameterType;
import cern.accsoft.security.rba.serialization.decode.ResponseDecoder;
import cern.accsoft.security.rba.serialization.encode.RequestEncoder;
import cern.accsoft.security.rba.spi.Configuration;
import cern.accsoft.security.rba.spi.Constants;
import cern.accsoft.security.rba.spi.serialization.decode.ResponseDecoderImpl;
import cern.accsoft.security.rba.spi.serialization.encode.RequestEncoderImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Implementation of the <code>ServerRequestInvoker</code> that relies on the <code>HttpURLConnection</code> to invoke
 * the RBA server via HTTP(S) POST data. The data is sent URL-encoded,
 * i.e.<code>param1=value1&param2=value2&...</code>.
 * 
 * <p>
 * The request invoker invokes the request on a set of remote servers, tried in random order. If the communication
 * with one of the servers fails, the next one is chosen etc.
 * 
 * <p>
 * All communication with the server is done through the SSL socket. Since the default HTTP(S) connection is not being
 * used, there is no need to configure <code>trustStore</code> property.
 */
public class ServerRequestInvokerImpl implements ServerRequestInvoker {

    /** The logger for that class */
    private static final Log LOGGER = LogFactory.getLog(ServerRequestInvokerImpl.class);

    /** The SSL socket factory instance */
    private static SSLSocketFactory sslFactory;

    /** The trust manager instance */
    private static Collection<TrustManager> trustMan;

    /**
     * The shared encoder instance.
     */
    private static RequestEncoder encoder = new RequestEncoderImpl();

    /**
     * The shared decoder instance.
     */
    private static ResponseDecoder decoder = new ResponseDecoderImpl();

    /**
     * The list of remote servers on which the request may be called.
     */
    private final List<String> remoteServers;

    /**
     * The timeout of read operation in milliseconds; 0 means no timeout (infinite waiting for response).
     */
    private final int readTimeout;

    /**
     * Default constructor. By default the read watchdog timer is set to 60 seconds.
     */
    public ServerRequestInvokerImpl() {
        this(Constants.DEFAULT_READ_TIMEOUT);
    }

    /**
     * @param timeout the timeout of read operation in milliseconds; 0 means no timeout (infinite waiting for response)
     */
    public ServerRequestInvokerImpl(int timeout) {
        this.readTimeout = timeout;
        this.remoteServers = new ArrayList<String>(Configuration.getInstance().getRemoteServers());
    }

    /**
     * @param request the request that will be invoked on the remote server
     * @return byte array representing the binary data of the result
     * @throws ServerRequestException if the request could not be invoke successfully
     */
    @Override
    public byte[] invokeRequest(AbstractRequest request) throws ServerRequestException {

        Assert.notNull(request, "Server request parameters cannot be null.");

        // Try the servers in random order
        List<String> remoteServers = new ArrayList<String>(this.remoteServers);
        Collections.shuffle(remoteServers);
        Iterator<String> serversIterator = remoteServers.iterator();

        while (serversIterator.hasNext()) {
            String serverAddr = serversIterator.next();
            if (request.getServletSuffix() != null) {
                serverAddr += request.getServletSuffix();
            }

            try {
                return invokeRequestImpl(serverAddr, request);
            } catch (ServerRequestException ex) {
                // just re-throw - errors of the server response
                // are not communication problems
                throw ex;
            } catch (Exception ex) {
                if (LOGGER.isErrorEnabled()) {
                    LOGGER.error("Remote server request failed: " + ex.getMessage(), ex);
                }
                if (!serversIterator.hasNext()) {
                    throw new ServerRequestException(ex);
                }
            }
        }
        throw new ServerRequestException("RBAC remote servers are not properly defined", null);
    }

    /**
     * @param request the request that will be invoked on the remote server
     * @return an instance of the response object that encapsulates the results of the invocation
     * @throws ServerRequestException if the request could not be invoke successfully
     */
    @Override
    public <Response extends AbstractResponse> Response invokeRequest(AbstractRequest request,
            ResponseBuilder<Response> builder) throws ServerRequestException {

        Assert.notNull(request, "Server request parameters cannot be null.");

        // Try the servers in random order
        List<String> remoteServers = new ArrayList<String>(this.remoteServers);
        Collections.shuffle(remoteServers);
        Iterator<String> serversIterator = remoteServers.iterator();

        while (serversIterator.hasNext()) {
            String serverAddr = serversIterator.next();
            if (request.getServletSuffix() != null) {
                serverAddr += request.getServletSuffix();
            }

            byte[] response = null;
            try {
                response = invokeRequestObjectImpl(serverAddr, request);
            } catch (Exception ex) {
                if (LOGGER.isErrorEnabled()) {
                    LOGGER.error("Remote server request failed: " + ex.getMessage(), ex);
                }
                if (!serversIterator.hasNext()) {
                    throw new ServerRequestException(ex);
                }
            }

            if (response != null) {
                // decode the Base64 response and build the response object;
                // any failure here is reported without trying another server
                try {
                    byte[] httpResponse = Base64.decodeBase64(response);
                    Map<ResponseParameterType, Object> params = decoder.decodeResponse(httpResponse);
                    builder.addParameters(params);
                    return builder.buildResponse();
                } catch (Exception ex) {
                    throw new ServerRequestException("Response handling failed", ex);
                }
            }
        }
        throw new ServerRequestException("RBAC remote servers are not properly defined", null);
    }

    /**
     * Opens the HTTP connection to the server, encodes the request, invokes the request and queries the server status.
     * Upon successfully invoking the request, the service response is returned.
     * @param serverAddr the address of the remote server
     * @param request the request to invoke
     * @return byte array representing the binary item that will be decoded into an instance of a response object.
     * @throws ServerRequestException in case the server answered with a known error code
     * @throws Exception in case the server request could not be invoked
     */
    private byte[] invokeRequestImpl(String serverAddr, AbstractRequest request) throws ServerRequestException,
            Exception {
        HttpURLConnection con = createHttpConnection(serverAddr);

        encodeParameters(con, request);

        con.connect();
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("Connected to remote server: \"" + serverAddr + "\"");
        }
        int resCode = con.getResponseCode();
        if (resCode == HttpURLConnection.HTTP_OK) {
            return getServerResponse(con);
        } else {
            String reason = con.getResponseMessage();
            con.disconnect();
            reason = reason.replace('_', ' ');
            try {
                ServerErrorCode error = ServerErrorCode.fromInt(resCode);
                if (LOGGER.isWarnEnabled()) {
                    LOGGER.warn("Request failed (" + error.getCode() + "): " + reason);
                }
                throw new ServerRequestException(reason, null);
            } catch (IllegalArgumentException ex) {
                throw new Exception(reason);
            }
        }
    }

    /**
     * Opens the HTTP connection to the server, encodes the request, invokes the request and queries the server status.
     * Upon successfully invoking the request, the service byte data is returned.
     * @param serverAddr the address of the remote server
     * @param request the request to invoke
     * @return byte array representing the binary item that will be decoded into an instance of a response object.
     * @throws Exception in case the server request could not be invoked
     */
    private byte[] invokeRequestObjectImpl(String serverAddr, AbstractRequest request) throws Exception {
        HttpURLConnection con = createHttpConnection(serverAddr);

        encodeParameters(con, request);

        con.connect();
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("Connected to remote server: \"" + serverAddr + "\"");
        }
        int resCode = con.getResponseCode();
        if (resCode == HttpURLConnection.HTTP_OK) {
            return getServerResponse(con);
        } else {
            String reason = con.getResponseMessage();
            con.disconnect();
            throw new Exception(reason);
        }
    }

    /**
     * @param serverAddr the server address
     * @return an instance of the HTTP connection opened with the server with an appropriate settings and SSL parameters
     * @throws Exception in case an error occur during the preparation of the connection
     */
    private HttpURLConnection createHttpConnection(String serverAddr) throws Exception {
        URL url = new URL(serverAddr);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setConnectTimeout(Constants.DEFAULT_CONNECT_TIMEOUT);
        con.setReadTimeout(this.readTimeout);
        con.setRequestMethod("POST");
        con.addRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        con.setUseCaches(false);

        if (con instanceof HttpsURLConnection) {
            sslFactory = getSocketFactory();
            ((HttpsURLConnection) con).setSSLSocketFactory(sslFactory);
            ((HttpsURLConnection) con).setHostnameVerifier(UniversalHostnameVerifier.getInstance());
        }
        con.setDoOutput(true);
        return con;
    }

    /**
     * Encodes the parameters of the request to be sent through the connection.
     * @param con the HTTP connection with the server
     * @param request the server request
     * @throws IOException in case the encoding of parameters fail
     */
    private void encodeParameters(HttpURLConnection con, AbstractRequest request) throws IOException {
        PrintWriter out = new PrintWriter(con.getOutputStream());
        try {
            out.print(encoder.encodeRequest(request));
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * Reads the whole answer of the server as <code>byte[]</code>.
     * @param con an opened connection to the server
     * @return the byte data encoded by the server
     * @throws IOException in case something goes wrong during the dialog with the server.
     */
    private byte[] getServerResponse(HttpURLConnection con) throws IOException {
        InputStream inputStream = null;
        try {
            inputStream = con.getInputStream();
            int n = 0;
            int m = 1024;
            byte[] buf = new byte[m];
            int i = 0;
            do {
                i = inputStream.read(buf, n, m - n);
                if (i > 0) {
                    n += i;
                    if (n == m) {
                        m += 1024;
                        byte[] tmp = new byte[m];
                        System.arraycopy(buf, 0, tmp, 0, n);
                        buf = tmp;
                    }
                }
            } while (i != -1);
            byte[] data = new byte[n];
            System.arraycopy(buf, 0, data, 0, n);
            return data;
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * @return the socket factory of the HTTPS connection
     * @throws Exception in case the trust store or the SSL context cannot be initialised
     */
    private static synchronized SSLSocketFactory getSocketFactory() throws Exception {
        if (sslFactory != null) {
            return sslFactory;
        }

        try {
            if (trustMan == null) {
                TrustManagerFactory tmFac = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmFac.init(RBAKeyStore.getPublicKeyStore());
                trustMan = Arrays.asList(tmFac.getTrustManagers());
            }
        } catch (Exception ex) {
            throw new Exception("Can't load trust store", ex);
        }

        try {
            SSLContext ctx = SSLContext.getInstance("SSL");
            ctx.init(new KeyManager[0], trustMan.toArray(new TrustManager[0]), null);
            sslFactory = ctx.getSocketFactory();
            return sslFactory;
        } catch (Exception ex) {
            throw new Exception("Can't initialize SSL protocol", ex);
        }
    }

}
