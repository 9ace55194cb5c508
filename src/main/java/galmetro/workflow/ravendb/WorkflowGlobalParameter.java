package galmetro.workflow.ravendb;

import com.mysema.query.annotations.QueryEntity;

import java.util.UUID;

/**
 * A global parameter of the given type and name, its value stored as JSON text.
 */
@QueryEntity
public class WorkflowGlobalParameter {

    private UUID id;
    private String name;
    private String type;
    private String value;

    public UUID getId() {
	return id;
    }

    public String getName() {
	return name;
    }

    public String getType() {
	return type;
    }

    public String getValue() {
	return value;
    }

    public void setId(UUID id) {
	this.id = id;
    }

    public void setName(String name) {
	this.name = name;
    }

    public void setType(String type) {
	this.type = type;
    }

    public void setValue(String value) {
	this.value = value;
    }

}
