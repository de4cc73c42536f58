package cern.accsoft.security.rba.response;

import java.util.Map;

/**
 * Builds responses from decoded server answers. {@link #buildResponse()} hands out a copy and starts afresh, so one
 * builder can be used for several answers.
 * 
 * @param <R> the response type
 */
public abstract class ResponseBuilder<R extends AbstractResponse> {

    protected R response;

    protected ResponseBuilder(R response) {
        this.response = response;
    }

    public void addParameters(Map<ResponseParameterType, Object> parameters) {
        response.addParameters(parameters);
    }

    /**
     * @return the response with the parameters added since the last call
     */
    @SuppressWarnings("unchecked")
    public R buildResponse() {
        R built = (R) response.clone();
        response.params.clear();
        return built;
    }
}
