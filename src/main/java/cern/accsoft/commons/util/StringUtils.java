package cern.accsoft.commons.util;

/**
 * String helpers; the same as Spring's StringUtils.
 */
public abstract class StringUtils extends org.springframework.util.StringUtils {
}
