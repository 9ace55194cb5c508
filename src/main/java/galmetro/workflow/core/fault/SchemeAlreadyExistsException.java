package galmetro.workflow.core.fault;

/**
 * A scheme with this code and these defining parameters is already stored.
 */
public class SchemeAlreadyExistsException extends RuntimeException {

    public SchemeAlreadyExistsException(String schemeCode, SchemeLocation location, String definingParameters) {
        super("Scheme " + schemeCode + " with parameters " + definingParameters + " already exists in " + location);
    }
}
