package galmetro.workflow.core.model;

/**
 * A parameter definition together with its value.
 */
public class ParameterDefinitionWithValue extends ParameterDefinition {

    private Object value;

    public static ParameterDefinitionWithValue create(ParameterDefinition definition, Object value) {
        ParameterDefinitionWithValue parameter = new ParameterDefinitionWithValue();
        parameter.setParameterDefinition(definition);
        parameter.setValue(value);
        return parameter;
    }

    /**
     * Takes over the name, type and purpose of another definition.
     */
    public void setParameterDefinition(ParameterDefinition definition) {
        this.name = definition.getName();
        this.type = definition.getType();
        this.purpose = definition.getPurpose();
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
