/*
 * Wraps one shared Jackson ObjectMapper that turns objects into JSON and back, rethrowing
 * Jackson's checked JsonProcessingException as the unchecked IllegalArgumentException.
 */
package galmetro.workflow.core.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON text to and from objects, with Jackson.
 */
public class JsonConvert {

    /**
     * One mapper serves every call; Jackson's ObjectMapper is thread-safe once configured, and
     * nothing here reconfigures it.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static String serializeObject(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static <T> T deserializeObject(String json, Class<T> cls) {
        try {
            return MAPPER.readValue(json, cls);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * A TypeReference keeps generic type arguments, such as the element type of a List, that a
     * plain Class would lose.
     */
    public static <T> T deserializeTypeObject(String json, TypeReference<T> typeReference) {
        try {
            return MAPPER.readValue(json, typeReference);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
