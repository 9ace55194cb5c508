package galmetro.workflow.core.runtime;

import galmetro.workflow.core.util.JsonConvert;

/**
 * Turns parameter values into JSON text and back. Null stays null.
 */
public class ParametersSerializer {

    public static String serialize(Object value) {
        return value == null ? null : JsonConvert.serializeObject(value);
    }

    public static Object deserialize(String value, Class<?> type) {
        return value == null ? null : JsonConvert.deserializeObject(value, type);
    }
}
