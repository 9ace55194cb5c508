/*
 * Describes one parameter by name, Java type and purpose. Instances come from create(), while the
 * protected fields and constructor let ParameterDefinitionWithValue fill in the same fields.
 */
package galmetro.workflow.core.model;

/**
 * A process parameter: its name, value type and purpose.
 */
public class ParameterDefinition {

    protected String name;
    protected Class<?> type;
    protected ParameterPurpose purpose;

    protected ParameterDefinition() {
    }

    /**
     * Makes no checks, so nulls are stored as given; a null name would throw later where names are
     * compared with equals, as in ProcessInstance.
     */
    public static ParameterDefinition create(String name, Class<?> type, ParameterPurpose purpose) {
        ParameterDefinition definition = new ParameterDefinition();
        definition.name = name;
        definition.type = type;
        definition.purpose = purpose;
        return definition;
    }

    public String getName() {
        return name;
    }

    public Class<?> getType() {
        return type;
    }

    public ParameterPurpose getPurpose() {
        return purpose;
    }
}
