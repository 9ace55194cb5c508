package galmetro.workflow.core;

import java.util.Map;
import java.util.TreeMap;

import galmetro.workflow.core.util.JsonConvert;

/**
 * Turns the parameters that select a scheme into text.
 */
public class DefiningParametersSerializer {

    /**
     * Returns the parameters as JSON with the keys in order, so equal maps give equal text.
     */
    public static String serialize(Map<String, Object> parameters) {
        return JsonConvert.serializeObject(new TreeMap<>(parameters));
    }
}
