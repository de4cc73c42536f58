/*
 * Holds request parameters in a map keyed by RequestParameterType, which subclasses read through
 * typed getters and same-package code fills through package-private setters. toString() masks the
 * password in a copy, and clone() gives the copy its own map.
 */
package cern.accsoft.security.rba.request;

import static cern.accsoft.security.rba.request.RequestParameterType.VERBOSE;
import static cern.accsoft.security.rba.request.RequestParameterType.VERSION;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Base class for all requests.
 * 
 */
public abstract class AbstractRequest implements Cloneable {

    /**
     * Protected so subclasses cast values out directly; each key holds at most one value and put
     * replaces it.
     */
    protected Map<RequestParameterType, Object> params = new HashMap<RequestParameterType, Object>();
    private String servletSuffix;

    public Map<RequestParameterType, Object> getParameters() {
        // Read-only view backed by params, so later setter calls show through it.
        return Collections.unmodifiableMap(params);
    }

    @Override
    public String toString() {
        Map<RequestParameterType, Object> paramsToLog = new HashMap<RequestParameterType, Object>(params);
        // Each character of the password becomes '*' in the copy only, e.g. "abc1" logs as "****";
        // params itself is untouched.
        if (paramsToLog.containsKey(RequestParameterType.PASSWORD)) {
            String pwd = (String) paramsToLog.get(RequestParameterType.PASSWORD);
            paramsToLog.put(RequestParameterType.PASSWORD, pwd.replaceAll(".", "*"));
        }
        return paramsToLog.toString();
    }

    public String getServletSuffix() {
        return servletSuffix;
    }

    public Object clone() {
        try {
            AbstractRequest request = (AbstractRequest) super.clone();
            // Avoid shallow clone
            request.params = new HashMap<RequestParameterType, Object>(this.params);
            return request;
        } catch (CloneNotSupportedException ce) {
            return null;
        }
    }

    public boolean isVerbose() {
        // Unboxing throws NullPointerException if setVerbose was never called.
        return ((Boolean) params.get(VERBOSE)).booleanValue();
    }

    public String getVersion() {
        return (String) params.get(VERSION);
    }

    void addParameters(Map<RequestParameterType, Object> parameters) {
        // Keys already present are overwritten by the incoming values.
        params.putAll(parameters);
    }

    void setServletSuffix(String servletSuffix) {
        this.servletSuffix = servletSuffix;
    }

    void setVerbose(boolean verbose) {
        params.put(VERBOSE, verbose);
    }

    void setVersion(String version) {
        params.put(VERSION, version);
    }
}
