/*
 * Reports a failed scheme lookup, building its message from an id, from a code, or from a code
 * with defining parameters, and always naming the SchemeLocation that was searched.
 */
package galmetro.workflow.core.fault;

import java.util.UUID;

/**
 * No scheme was found at the given location.
 */
public class SchemeNotFoundException extends RuntimeException {

    public SchemeNotFoundException(UUID id, SchemeLocation location) {
        super("Scheme for " + id + " not found in " + location);
    }

    public SchemeNotFoundException(String schemeCode, SchemeLocation location) {
        super("Scheme " + schemeCode + " not found in " + location);
    }

    /**
     * The defining parameters appear in the message exactly as passed, for example the text "{}"
     * when there are none.
     */
    public SchemeNotFoundException(String schemeCode, SchemeLocation location, String definingParameters) {
        super("Scheme " + schemeCode + " with parameters " + definingParameters + " not found in " + location);
    }
}
