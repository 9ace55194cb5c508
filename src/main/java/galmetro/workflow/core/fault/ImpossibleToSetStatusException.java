package galmetro.workflow.core.fault;

/**
 * The process cannot move to the requested status from its current one.
 */
public class ImpossibleToSetStatusException extends RuntimeException {

    public ImpossibleToSetStatusException() {
        super("Impossible to set the process status");
    }
}
