package galmetro.workflow.core.model;

/**
 * What a process parameter is for: Persistence ones are stored, System ones are read from the
 * stored instance, Temporary ones live only while the process runs.
 */
public enum ParameterPurpose {
    Temporary,
    Persistence,
    System
}
