package galmetro.workflow.ravendb;

import com.mysema.query.annotations.QueryEntity;

/**
 * One persisted parameter of a process instance, its value serialized as text.
 */
@QueryEntity
public class WorkflowProcessInstancePersistence {

    private String parameterName;
    private String value;

    public String getParameterName() {
	return parameterName;
    }

    public String getValue() {
	return value;
    }

    public void setParameterName(String parameterName) {
	this.parameterName = parameterName;
    }

    public void setValue(String value) {
	this.value = value;
    }

}
