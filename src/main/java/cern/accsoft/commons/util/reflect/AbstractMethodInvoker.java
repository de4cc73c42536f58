package cern.accsoft.commons.util.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Delegates one method call to several targets. Subclasses decide how the targets are called
 * (see {@link #doInvoke(Object[], Method, Object[])}); the results come back in target order.
 */
public abstract class AbstractMethodInvoker {

    /**
     * Calls the method with the given arguments on every target.
     * 
     * @return the result of each target, in the order of the targets
     */
    public Object[] invoke(Object[] targets, Method method, Object[] args) {
        return doInvoke(targets, method, args);
    }

    protected abstract Object[] doInvoke(Object[] targets, Method method, Object[] args);

    /**
     * Calls the method on one target. Runtime exceptions and errors of the target pass unchanged;
     * a checked exception becomes an {@link IllegalStateException} with its message.
     */
    protected Object invoke(Object target, Method method, Object[] args) {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getTargetException();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException("Unexpected exception thrown by method - " + method + ": "
                    + cause.getMessage(), cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot access method - " + method + ": " + e.getMessage(), e);
        }
    }
}
