package cern.accsoft.security.rba.request;

import cern.accsoft.security.rba.response.AbstractResponse;
import cern.accsoft.security.rba.response.ResponseBuilder;

/**
 * Sends requests to the RBA servers.
 */
public interface ServerRequestInvoker {

    /**
     * @param request the request to send
     * @return the raw body of the server's answer
     * @throws ServerRequestException if the server refused the request or no server could be reached
     */
    byte[] invokeRequest(AbstractRequest request) throws ServerRequestException;

    /**
     * @param request the request to send
     * @param builder builds the response from the decoded answer
     * @return the response
     * @throws ServerRequestException if no server answered or the answer could not be read
     */
    <Response extends AbstractResponse> Response invokeRequest(AbstractRequest request, ResponseBuilder<Response> builder)
            throws ServerRequestException;
}
