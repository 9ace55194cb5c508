/*
 * Mutable bean recording one transition of a process: who acted and who executed it, the from and
 * to activity and state names, the classifier, the trigger, a finalised flag, the process id and
 * the time. @QueryEntity links it to QWorkflowProcessTransitionHistory. transitionTime is passed
 * through DateUtil.copy in both directions, while every other accessor returns or stores its value
 * directly.
 */
package galmetro.workflow.ravendb;

import com.mysema.query.annotations.QueryEntity;

import java.util.Date;
import java.util.UUID;

import galmetro.workflow.core.util.DateUtil;

@QueryEntity
public class WorkflowProcessTransitionHistory {

    private String actorIdentityId;
    private String executorIdentityId;
    private String fromActivityName;
    private String fromStateName;
    private UUID id;
    /**
     * Because this is a primitive, finalised starts false on a new instance.
     */
    private boolean finalised;
    /**
     * This is the UUID matched by the processId path of the query type.
     */
    private UUID processId;
    private String toActivityName;
    private String toStateName;
    private String transitionClassifier;
    /**
     * java.util.Date is mutable; outside this class the field is reached only through the two
     * accessors that pass it to DateUtil.copy.
     */
    private Date transitionTime;
    private String triggerName;

    /**
     * Both transitionTime accessors are public, so the client's mapper stores the time, and route
     * the value through DateUtil.copy on the way in and out.
     */
    public Date getTransitionTime() {
	return DateUtil.copy(transitionTime);
    }

    public void setTransitionTime(Date transitionTime) {
	this.transitionTime = DateUtil.copy(transitionTime);
    }

    public String getActorIdentityId() {
	return actorIdentityId;
    }

    public String getExecutorIdentityId() {
	return executorIdentityId;
    }

    public String getFromActivityName() {
	return fromActivityName;
    }

    public String getFromStateName() {
	return fromStateName;
    }

    public UUID getId() {
	return id;
    }

    public boolean isFinalised() {
	return finalised;
    }

    public UUID getProcessId() {
	return processId;
    }

    public String getToActivityName() {
	return toActivityName;
    }

    public String getToStateName() {
	return toStateName;
    }

    public String getTransitionClassifier() {
	return transitionClassifier;
    }

    public String getTriggerName() {
	return triggerName;
    }

    public void setActorIdentityId(String actorIdentityId) {
	this.actorIdentityId = actorIdentityId;
    }

    public void setExecutorIdentityId(String executorIdentityId) {
	this.executorIdentityId = executorIdentityId;
    }

    public void setFromActivityName(String fromActivityName) {
	this.fromActivityName = fromActivityName;
    }

    public void setFromStateName(String fromStateName) {
	this.fromStateName = fromStateName;
    }

    public void setId(UUID id) {
	this.id = id;
    }

    public void setFinalised(boolean finalised) {
	this.finalised = finalised;
    }

    public void setProcessId(UUID processId) {
	this.processId = processId;
    }

    public void setToActivityName(String toActivityName) {
	this.toActivityName = toActivityName;
    }

    public void setToStateName(String toStateName) {
	this.toStateName = toStateName;
    }

    public void setTransitionClassifier(String transitionClassifier) {
	this.transitionClassifier = transitionClassifier;
    }

    public void setTriggerName(String triggerName) {
	this.triggerName = triggerName;
    }
}
