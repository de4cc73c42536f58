package cern.accsoft.commons.util.userctx;

import java.io.Serializable;
import java.util.Map;

/**
 * Holds, on the server side, the attributes of the remote invocation the current thread is serving.
 */
public final class ThreadLocalUserContext {

    private static final ThreadLocal<Map<String, Serializable>> CONTEXT = new ThreadLocal<Map<String, Serializable>>();

    private ThreadLocalUserContext() {
    }

    public static void set(Map<String, Serializable> attributes) {
        CONTEXT.set(attributes);
    }

    public static Map<String, Serializable> get() {
        return CONTEXT.get();
    }

    public static void clear() {
        CONTEXT.remove();
    }
}
