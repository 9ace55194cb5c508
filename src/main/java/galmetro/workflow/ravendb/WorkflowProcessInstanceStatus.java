/*
 * Mutable bean for a process instance status record that holds an id, a lock UUID and a status
 * byte, with plain getters and setters and the @QueryEntity marker that pairs it with
 * QWorkflowProcessInstanceStatus.
 */
package galmetro.workflow.ravendb;

import com.mysema.query.annotations.QueryEntity;

import java.util.UUID;

@QueryEntity
public class WorkflowProcessInstanceStatus {

    private UUID id;
    private UUID lock;
    private byte status;

    public UUID getId() {
	return id;
    }

    public UUID getLock() {
	return lock;
    }

    public byte getStatus() {
	return status;
    }

    public void setId(UUID id) {
	this.id = id;
    }

    public void setLock(UUID lock) {
	this.lock = lock;
    }

    public void setStatus(byte status) {
	this.status = status;
    }

}
