/*
 * The private constructor hands a fresh AccessMapResponse to the ResponseBuilder base, so each
 * builder from newInstance fills a response of its own.
 */
package cern.accsoft.security.rba.spi.response;

import cern.accsoft.security.rba.response.AccessMapResponse;
import cern.accsoft.security.rba.response.ResponseBuilder;

/**
 * Builds the {@link AccessMapResponse} from the decoded server answer.
 */
public class AccessMapResponseBuilder extends ResponseBuilder<AccessMapResponse> {

    private AccessMapResponseBuilder() {
        super(new AccessMapResponse());
    }

    public static AccessMapResponseBuilder newInstance() {
        return new AccessMapResponseBuilder();
    }
}
