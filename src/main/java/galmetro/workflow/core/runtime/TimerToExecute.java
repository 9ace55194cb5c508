/*
 * Identifies a due timer by its name, the id of the process it belongs to, and its own timer id,
 * all set through setters; the example prints the name and process id of each.
 */
package galmetro.workflow.core.runtime;

import java.util.UUID;

/**
 * A due timer handed to the runtime.
 */
public class TimerToExecute {

    private String name;
    private UUID processId;
    private UUID timerId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public UUID getProcessId() {
        return processId;
    }

    public void setProcessId(UUID processId) {
        this.processId = processId;
    }

    public UUID getTimerId() {
        return timerId;
    }

    public void setTimerId(UUID timerId) {
        this.timerId = timerId;
    }
}
