/*
 * Holds one process's fixed identity (process id, scheme id, parsed definition, root and parent
 * ids) and its changing state: parameter values kept by name, the current command and the executed
 * timer. addParameters keeps at most one entry per name, and getParameter relies on that to return
 * the one match.
 */
package galmetro.workflow.core.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import galmetro.workflow.core.util.CollectionUtil;

/**
 * A running process: its ids, its scheme and the current values of its parameters.
 */
public class ProcessInstance {

    private final UUID processId;
    private final UUID schemeId;
    private final ProcessDefinition processScheme;
    private final UUID rootProcessId;
    private final UUID parentProcessId;
    /**
     * Starts empty; it fills only through addParameters or through the list returned by
     * getProcessParameters.
     */
    private final List<ParameterDefinitionWithValue> processParameters = new ArrayList<>();
    private String currentCommand;
    private String executedTimer;

    public ProcessInstance(UUID processId, UUID schemeId, ProcessDefinition processScheme, UUID rootProcessId, UUID parentProcessId) {
        this.processId = processId;
        this.schemeId = schemeId;
        this.processScheme = processScheme;
        this.rootProcessId = rootProcessId;
        this.parentProcessId = parentProcessId;
    }

    public UUID getProcessId() {
        return processId;
    }

    public UUID getSchemeId() {
        return schemeId;
    }

    public ProcessDefinition getProcessScheme() {
        return processScheme;
    }

    public UUID getRootProcessId() {
        return rootProcessId;
    }

    public UUID getParentProcessId() {
        return parentProcessId;
    }

    /**
     * The live list is returned, so adding to it directly skips the one-entry-per-name rule that
     * addParameters keeps.
     */
    public List<ParameterDefinitionWithValue> getProcessParameters() {
        return processParameters;
    }

    /**
     * Adds the parameters, each replacing the one of the same name.
     */
    public void addParameters(Collection<ParameterDefinitionWithValue> parameters) {
        for (ParameterDefinitionWithValue parameter : parameters) {
            // Removing before adding makes the last value win: adding Amount=100 and then
            // Amount=120 leaves one Amount entry, 120, at the end of the list. Two entries with
            // the same name in one call also collapse to the later one.
            processParameters.removeIf(p -> p.getName().equals(parameter.getName()));
            processParameters.add(parameter);
        }
    }

    /**
     * Returns the parameter with the definition's name, or null.
     */
    public ParameterDefinitionWithValue getParameter(ParameterDefinition definition) {
        // Matches by name only, ignoring type and purpose; returns null when no parameter of that
        // name has been added.
        return CollectionUtil.firstOrDefault(processParameters, p -> p.getName().equals(definition.getName()));
    }

    public String getCurrentCommand() {
        return currentCommand;
    }

    /**
     * Null is accepted and clears the command.
     */
    public void setCurrentCommand(String currentCommand) {
        this.currentCommand = currentCommand;
    }

    public String getExecutedTimer() {
        return executedTimer;
    }

    public void setExecutedTimer(String executedTimer) {
        this.executedTimer = executedTimer;
    }
}
