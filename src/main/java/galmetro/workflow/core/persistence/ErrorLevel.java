package galmetro.workflow.core.persistence;

/**
 * How severe the error that terminated a process was.
 */
public enum ErrorLevel {
    Error,
    Critical
}
