package cern.accsoft.commons.util;

/**
 * Helpers that turn exceptions into short texts for logs and messages.
 */
public final class ExceptionUtils {

    private ExceptionUtils() {
    }

    /**
     * The messages of the exception and its causes, joined by " <- ".
     */
    public static String extractExceptionMessage(Throwable throwable) {
        StringBuilder message = new StringBuilder();
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            if (message.length() > 0) {
                message.append(" <- ");
            }
            message.append(t.getClass().getSimpleName()).append(": ").append(t.getMessage());
        }
        return message.toString();
    }

    /**
     * The exception's text followed by at most {@code depth} stack frames of it and of each cause.
     */
    public static String getCondensedStackTrace(Throwable throwable, int depth) {
        StringBuilder trace = new StringBuilder();
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            trace.append(t == throwable ? "" : " Caused by: ").append(t);
            StackTraceElement[] frames = t.getStackTrace();
            for (int i = 0; i < Math.min(depth, frames.length); i++) {
                trace.append(" at ").append(frames[i]);
            }
        }
        return trace.toString();
    }
}
