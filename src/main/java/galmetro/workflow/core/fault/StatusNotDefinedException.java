package galmetro.workflow.core.fault;

/**
 * The process has no status yet.
 */
public class StatusNotDefinedException extends RuntimeException {

    public StatusNotDefinedException() {
        super("Process status is not defined");
    }
}
