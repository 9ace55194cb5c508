/*
 * Carries a stored scheme's identity and metadata together with the scheme itself in whatever form
 * T takes; the example uses an XML Document. Every field is final except
 * determiningParametersChanged, which a setter can change after construction.
 */
package galmetro.workflow.core.model;

import java.util.List;
import java.util.UUID;

/**
 * A stored process scheme with the scheme itself as T.
 */
public class SchemeDefinition<T> {

    private final UUID id;
    /**
     * The root id and root code may be null, as in the example, for a scheme built with no root.
     */
    private final UUID rootSchemeId;
    private final String schemeCode;
    private final String rootSchemeCode;
    private final T scheme;
    private final boolean obsolete;
    private boolean determiningParametersChanged;
    /**
     * The list is kept as passed, not copied, so an immutable list such as List.of stays immutable
     * here.
     */
    private final List<String> allowedActivities;
    private final String startingTransition;
    /**
     * Holds text like DefiningParametersSerializer's output, for example "{}" for no parameters;
     * because equal maps give equal text, two values can be compared as strings.
     */
    private final String definingParameters;

    /**
     * All ten arguments are positional; the two booleans sit side by side (obsolete, then
     * determiningParametersChanged), so swapping them compiles without error.
     */
    public SchemeDefinition(UUID id, UUID rootSchemeId, String schemeCode, String rootSchemeCode, T scheme, boolean obsolete,
            boolean determiningParametersChanged, List<String> allowedActivities, String startingTransition, String definingParameters) {
        this.id = id;
        this.rootSchemeId = rootSchemeId;
        this.schemeCode = schemeCode;
        this.rootSchemeCode = rootSchemeCode;
        this.scheme = scheme;
        this.obsolete = obsolete;
        this.determiningParametersChanged = determiningParametersChanged;
        this.allowedActivities = allowedActivities;
        this.startingTransition = startingTransition;
        this.definingParameters = definingParameters;
    }

    public UUID getId() {
        return id;
    }

    public UUID getRootSchemeId() {
        return rootSchemeId;
    }

    public String getSchemeCode() {
        return schemeCode;
    }

    public String getRootSchemeCode() {
        return rootSchemeCode;
    }

    public T getScheme() {
        return scheme;
    }

    public boolean isObsolete() {
        return obsolete;
    }

    public boolean isDeterminingParametersChanged() {
        return determiningParametersChanged;
    }

    /**
     * The only setter, so this is the one field that can change once the object is built.
     */
    public void setDeterminingParametersChanged(boolean determiningParametersChanged) {
        this.determiningParametersChanged = determiningParametersChanged;
    }

    public List<String> getAllowedActivities() {
        return allowedActivities;
    }

    public String getStartingTransition() {
        return startingTransition;
    }

    public String getDefiningParameters() {
        return definingParameters;
    }
}
