/*
 * Combines a scheme name and its initial activity with a parameter list, copying the fourteen
 * system parameters in front of the given ones so every definition carries them.
 */
package galmetro.workflow.core.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import galmetro.workflow.core.util.CollectionUtil;

/**
 * A parsed scheme: its name, initial activity and parameters, the system parameters included.
 */
public class ProcessDefinition {

    private final String name;
    private final ActivityDefinition initialActivity;
    private final List<ParameterDefinition> parameters;

    public ProcessDefinition(String name, ActivityDefinition initialActivity, Collection<ParameterDefinition> parameters) {
        this.name = name;
        this.initialActivity = initialActivity;
        // A new ArrayList is needed because SYSTEM_PARAMETERS is immutable; duplicates are not
        // removed, so passing a system parameter again lists it twice.
        this.parameters = new ArrayList<>(DefaultDefinitions.SYSTEM_PARAMETERS);
        this.parameters.addAll(parameters);
    }

    public String getName() {
        return name;
    }

    public ActivityDefinition getInitialActivity() {
        return initialActivity;
    }

    /**
     * Returns the live list, so changes made through it change the definition.
     */
    public List<ParameterDefinition> getParameters() {
        return parameters;
    }

    /**
     * Builds a new filtered list each call; in the example, 15 parameters yield only Amount.
     */
    public Collection<ParameterDefinition> getPersistenceParameters() {
        return CollectionUtil.where(parameters, p -> p.getPurpose() == ParameterPurpose.Persistence);
    }
}
