/*
 * Holds the fields of a server reply in one map keyed by parameter type. Package-level setters
 * fill the map, and the getters read it back, substituting empty strings or zero for absent
 * entries. toString and clone both build on that map, and clone gives each copy its own map.
 */
package cern.accsoft.security.rba.response;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Wrapper for server response containing all fields sent by the RBAC server. Extend this class to create a Response for
 * the outgoing request.
 * 
 */
public abstract class AbstractResponse implements Cloneable {

	/**
	 * Single store for every response field; values are cast back per key by the getters, so a
	 * value of another type under a key fails with ClassCastException on read.
	 */
	protected Map<ResponseParameterType, Object> params = new HashMap<ResponseParameterType, Object>();

	/**
	 * Read-only view over the live map, so later setter calls show through but callers cannot
	 * change it.
	 */
	public Map<ResponseParameterType, Object> getParameters() {
		return Collections.unmodifiableMap(this.params);
	}
	
	@Override
	public String toString() {
	    StringBuilder builder = new StringBuilder();
	    
	    ResponseStatus status = getResponseStatus();
	    builder.append("Status: " + status.getName());
	    
	    builder.append("\nProcess time: " + getProcessTime() + " ms");
	    
	    // Exception text and trace are printed only for non-OK statuses; absent entries appear as
	    // empty strings.
	    if (status != ResponseStatus.OK) {
	        builder.append("\nException: " + getException());
	        builder.append("\nException trace: " + getExceptionTrace());
	    }
	    
	    String log = getLog();
	    // getLog never returns null, so an absent log just omits this line.
	    if (!log.isEmpty()) {
	        builder.append("\nServer log: " + log);
	    }
	    
	    return builder.toString();
	}

	@Override
	public Object clone() {
		try {
			AbstractResponse response = (AbstractResponse) super.clone();
			// Give the copy its own map so setters on either object do not affect the other; the
			// stored values themselves stay shared.
			response.params = new HashMap<ResponseParameterType, Object>(this.params);
			return response;
		} catch (CloneNotSupportedException ce) {
			return null;
		}
	}

	// ------------------------------------ Public Getters ----------------------------------------
	public ResponseStatus getResponseStatus() {
		return (ResponseStatus) params.get(ResponseParameterType.STATUS);
	}

	public String getException() {
		String exception = (String) params.get(ResponseParameterType.EXCEPTION);
		if (exception == null) {
			exception = "";
		}
		return exception;
	}

	public String getExceptionTrace() {
		String exceptionTrace = (String) params.get(ResponseParameterType.EXCEPTION_TRACE);
		if (exceptionTrace == null) {
			exceptionTrace = "";
		}
		return exceptionTrace;
	}

	/**
	 * The total time required to process the request, measured at the server side.
	 * 
	 * @return total process time for the request in milliseconds.
	 */
	public int getProcessTime() {
		Integer time = (Integer) params.get(ResponseParameterType.PROCESS_TIME);
		// An absent entry reads as 0 ms, the same as a measured zero.
		if (time == null) {
			time = 0;
		}
		return time;
	}

	/**
	 * The server log for the request.
	 * 
	 * @return RBAC server log
	 */
	public String getLog() {
		String log = (String) params.get(ResponseParameterType.LOG);
		if (log == null) {
			log = "";
		}
		return log;
	}

	// ------------------------------------ Package Methods ---------------------------------------

	void addParameters(Map<ResponseParameterType, Object> parameters) {
		// Incoming values replace entries whose keys are already present.
		this.params.putAll(parameters);
	}

	void setResponseStatus(ResponseStatus status) {
		this.params.put(ResponseParameterType.STATUS, status);
	}

	void setException(String exception) {
		this.params.put(ResponseParameterType.EXCEPTION, exception);
	}

	void setExceptionTrace(String exceptionTrace) {
		this.params.put(ResponseParameterType.EXCEPTION_TRACE, exceptionTrace);
	}

	void setProcessTime(int time) {
		this.params.put(ResponseParameterType.PROCESS_TIME, time);
	}

	void setLog(String log) {
		this.params.put(ResponseParameterType.LOG, log);
	}
}
