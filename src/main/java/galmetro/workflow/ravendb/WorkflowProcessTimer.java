/*
 * A persisted timer record that holds an id, the owning process id, a name, the next time it falls
 * due and an ignore flag. Each field is read and written through a plain getter and setter pair,
 * with no checks.
 */
package galmetro.workflow.ravendb;

import com.mysema.query.annotations.QueryEntity;

import java.util.Date;
import java.util.UUID;

/**
 * A named timer of a process. An ignored timer is not selected as due until its flag is cleared.
 */
@QueryEntity
public class WorkflowProcessTimer {

    /**
     * Identifies the timer itself. The processId field links it to the process it belongs to.
     */
    private UUID id;
    private boolean ignore;
    private String name;
    /**
     * The moment the timer falls due. It is compared with the runtime clock when due timers are
     * selected.
     */
    private Date nextExecutionDateTime;
    private UUID processId;

    public UUID getId() {
	return id;
    }

    public boolean isIgnore() {
	return ignore;
    }

    public String getName() {
	return name;
    }

    public Date getNextExecutionDateTime() {
	return nextExecutionDateTime;
    }

    public UUID getProcessId() {
	return processId;
    }

    public void setId(UUID id) {
	this.id = id;
    }

    public void setIgnore(boolean ignore) {
	this.ignore = ignore;
    }

    public void setName(String name) {
	this.name = name;
    }

    public void setNextExecutionDateTime(Date nextExecutionDateTime) {
	this.nextExecutionDateTime = nextExecutionDateTime;
    }

    public void setProcessId(UUID processId) {
	this.processId = processId;
    }

}
