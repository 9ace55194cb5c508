package galmetro.workflow.core.fault;

import java.util.UUID;

/**
 * A process with this id is already stored.
 */
public class ProcessAlreadyExistsException extends RuntimeException {

    public ProcessAlreadyExistsException(UUID processId) {
        super("Process " + processId + " already exists");
    }
}
