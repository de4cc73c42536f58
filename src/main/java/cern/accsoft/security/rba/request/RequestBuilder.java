package cern.accsoft.security.rba.request;

/**
 * Base of the request builders: subclasses fill {@link #request}; {@link #buildRequest()} hands out a copy, so the
 * builder can go on being changed and reused.
 * 
 * @param <T> the request type
 */
public abstract class RequestBuilder<T extends AbstractRequest> {

    protected T request;

    protected RequestBuilder(T request) {
        this.request = request;
    }

    /**
     * @return a copy of the request built so far
     */
    @SuppressWarnings("unchecked")
    public T buildRequest() {
        return (T) request.clone();
    }

    public RequestBuilder<T> setVerbose(boolean verbose) {
        request.setVerbose(verbose);
        return this;
    }

    public RequestBuilder<T> setVersion(String version) {
        request.setVersion(version);
        return this;
    }

    protected void setServletSuffix(String servletSuffix) {
        request.setServletSuffix(servletSuffix);
    }
}
