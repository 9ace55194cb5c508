/*
 * A mutable record of one transition, filled in through setters. Nothing is checked, and fields
 * that are never set stay null, except finalised, which stays false. The example prints the from
 * and to activity, the trigger, the classifier and the time.
 */
package galmetro.workflow.core.runtime;

import java.util.Date;
import java.util.UUID;

import galmetro.workflow.core.model.TransitionClassifier;

/**
 * One transition that a process went through.
 */
public class ProcessHistoryItem {

    /**
     * Two separate identities are kept, the actor and the executor, and either may be null.
     */
    private String actorIdentityId;
    private String executorIdentityId;
    /**
     * The activity names here pair with the state names in fromStateName and toStateName; each of
     * the four is set on its own.
     */
    private String fromActivityName;
    private String fromStateName;
    /**
     * Being a primitive, it defaults to false instead of null when never set.
     */
    private boolean finalised;
    private UUID processId;
    private String toActivityName;
    private String toStateName;
    /**
     * Stays null when never set, even though the enum has a NotSpecified value.
     */
    private TransitionClassifier transitionClassifier;
    /**
     * The Date is stored and returned by reference, so changing the Date after setting it, or the
     * one returned, changes this item.
     */
    private Date transitionTime;
    /**
     * Plain text with no link to a command or timer object; a reader must not assume any
     * particular source for it.
     */
    private String triggerName;

    public String getActorIdentityId() {
        return actorIdentityId;
    }

    public void setActorIdentityId(String actorIdentityId) {
        this.actorIdentityId = actorIdentityId;
    }

    public String getExecutorIdentityId() {
        return executorIdentityId;
    }

    public void setExecutorIdentityId(String executorIdentityId) {
        this.executorIdentityId = executorIdentityId;
    }

    public String getFromActivityName() {
        return fromActivityName;
    }

    public void setFromActivityName(String fromActivityName) {
        this.fromActivityName = fromActivityName;
    }

    public String getFromStateName() {
        return fromStateName;
    }

    public void setFromStateName(String fromStateName) {
        this.fromStateName = fromStateName;
    }

    public boolean isFinalised() {
        return finalised;
    }

    public void setFinalised(boolean finalised) {
        this.finalised = finalised;
    }

    public UUID getProcessId() {
        return processId;
    }

    public void setProcessId(UUID processId) {
        this.processId = processId;
    }

    public String getToActivityName() {
        return toActivityName;
    }

    public void setToActivityName(String toActivityName) {
        this.toActivityName = toActivityName;
    }

    public String getToStateName() {
        return toStateName;
    }

    public void setToStateName(String toStateName) {
        this.toStateName = toStateName;
    }

    public TransitionClassifier getTransitionClassifier() {
        return transitionClassifier;
    }

    public void setTransitionClassifier(TransitionClassifier transitionClassifier) {
        this.transitionClassifier = transitionClassifier;
    }

    public Date getTransitionTime() {
        return transitionTime;
    }

    public void setTransitionTime(Date transitionTime) {
        this.transitionTime = transitionTime;
    }

    public String getTriggerName() {
        return triggerName;
    }

    public void setTriggerName(String triggerName) {
        this.triggerName = triggerName;
    }
}
