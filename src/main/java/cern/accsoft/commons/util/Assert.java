package cern.accsoft.commons.util;

/**
 * Argument and state guards: those of Spring's Assert, plus guards that name the checked argument. Each throws
 * {@link IllegalArgumentException} (or {@link IllegalStateException} for {@code state}) on failure.
 */
public abstract class Assert extends org.springframework.util.Assert {

    public static void argNotNull(Object argument, String argumentName) {
        notNull(argument, "Argument '" + argumentName + "' must not be null");
    }

    public static void argHasText(String argument, String argumentName) {
        hasText(argument, "Argument '" + argumentName + "' must have text");
    }
}
