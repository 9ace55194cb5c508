/*
 * Plain mutable bean describing a workflow process instance as stored in RavenDB. It holds the
 * current state and activity, the previous state and activity in general and for the direct and
 * reverse directions, its scheme, parent and root process ids, a determiningParametersChanged
 * flag, and a list of persistence entries. @QueryEntity marks it for Querydsl, and
 * QWorkflowProcessInstance mirrors these properties by name. Each getter returns its field as it
 * is and each setter stores its argument as it is, with no validation.
 */
package galmetro.workflow.ravendb;

import com.mysema.query.annotations.QueryEntity;

import java.util.List;
import java.util.UUID;

/**
 * The query type addresses properties by their string names, so renaming a field here without
 * changing the matching forProperty or create call in QWorkflowProcessInstance leaves queries
 * pointing at the old name.
 */
@QueryEntity
public class WorkflowProcessInstance {

    private String activityName;
    private UUID id;
    /**
     * Because this is a primitive boolean, a fresh instance starts false and the value can never
     * be null.
     */
    private boolean determiningParametersChanged;
    private String previousActivity;
    private String previousActivityForDirect;
    private String previousActivityForReverse;
    private String previousState;
    private String previousStateForDirect;
    private String previousStateForReverse;
    private UUID schemeId;
    /**
     * getPersistence returns this same list object, so changes made through it alter this
     * instance; the field stays null until setPersistence is called.
     */
    private List<WorkflowProcessInstancePersistence> persistence;
    private String stateName;
    /**
     * Both parent and root ids are null on a new instance until their setters run.
     */
    private UUID parentProcessId;
    private UUID rootProcessId;

    public String getActivityName() {
	return activityName;
    }

    public UUID getId() {
	return id;
    }

    public boolean isDeterminingParametersChanged() {
	return determiningParametersChanged;
    }

    public String getPreviousActivity() {
	return previousActivity;
    }

    public String getPreviousActivityForDirect() {
	return previousActivityForDirect;
    }

    public String getPreviousActivityForReverse() {
	return previousActivityForReverse;
    }

    public String getPreviousState() {
	return previousState;
    }

    public String getPreviousStateForDirect() {
	return previousStateForDirect;
    }

    public String getPreviousStateForReverse() {
	return previousStateForReverse;
    }

    public UUID getSchemeId() {
	return schemeId;
    }

    public List<WorkflowProcessInstancePersistence> getPersistence() {
	return persistence;
    }

    public String getStateName() {
	return stateName;
    }
    
    public UUID getParentProcessId() {
	return parentProcessId;
    }

    public UUID getRootProcessId() {
	return rootProcessId;
    }

    public void setActivityName(String activityName) {
	this.activityName = activityName;
    }

    public void setId(UUID id) {
	this.id = id;
    }

    public void setDeterminingParametersChanged(boolean determiningParametersChanged) {
	this.determiningParametersChanged = determiningParametersChanged;
    }

    public void setPreviousActivity(String previousActivity) {
	this.previousActivity = previousActivity;
    }

    public void setPreviousActivityForDirect(String previousActivityForDirect) {
	this.previousActivityForDirect = previousActivityForDirect;
    }

    public void setPreviousActivityForReverse(String previousActivityForReverse) {
	this.previousActivityForReverse = previousActivityForReverse;
    }

    public void setPreviousState(String previousState) {
	this.previousState = previousState;
    }

    public void setPreviousStateForDirect(String previousStateForDirect) {
	this.previousStateForDirect = previousStateForDirect;
    }

    public void setPreviousStateForReverse(String previousStateForReverse) {
	this.previousStateForReverse = previousStateForReverse;
    }

    public void setSchemeId(UUID schemeId) {
	this.schemeId = schemeId;
    }

    public void setPersistence(List<WorkflowProcessInstancePersistence> persistence) {
	this.persistence = persistence;
    }

    public void setStateName(String stateName) {
	this.stateName = stateName;
    }

    public void setParentProcessId(UUID parentProcessId) {
	this.parentProcessId = parentProcessId;
    }
    
    public void setRootProcessId(UUID rootProcessId) {
	this.rootProcessId = rootProcessId;
    }

}
