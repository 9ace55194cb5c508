package galmetro.workflow.core.fault;

import java.util.UUID;

/**
 * No process is stored with this id.
 */
public class ProcessNotFoundException extends RuntimeException {

    public ProcessNotFoundException(UUID processId) {
        super("Process " + processId + " not found");
    }
}
