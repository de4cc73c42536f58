package cern.accsoft.commons.util.userctx;

import java.io.Serializable;
import java.util.Map;

/**
 * Provides attributes that travel with each remote invocation.
 */
public interface InvocationContextProvider {

    Map<String, Serializable> getAttributeMap();
}
