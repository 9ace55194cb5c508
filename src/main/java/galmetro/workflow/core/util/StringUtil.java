/*
 * Reports whether a string is null or has zero length.
 */
package galmetro.workflow.core.util;

/**
 * String helpers.
 */
public class StringUtil {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
