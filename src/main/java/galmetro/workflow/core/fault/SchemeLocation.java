package galmetro.workflow.core.fault;

/**
 * Where a scheme was looked for.
 */
public enum SchemeLocation {
    WorkflowProcessInstance,
    WorkflowProcessScheme,
    WorkflowScheme
}
