package galmetro.workflow.core.util;

import java.util.Date;

/**
 * Date helpers.
 */
public class DateUtil {

    /**
     * Returns a copy of the date, or null for null.
     */
    public static Date copy(Date date) {
        return date == null ? null : new Date(date.getTime());
    }
}
