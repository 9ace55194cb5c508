/*
 * Checks the status stored for each process. The set calls move it between Initialized, Running,
 * Idled, Finalized and Terminated, and getInstanceStatus reports NotFound for an id with no stored
 * instance. The tests expect failures when Running is entered twice and when any status change
 * comes before a status was ever set. resetWorkflowRunning is expected to turn Running processes
 * Idled and leave the others alone.
 */
package galmetro.workflow.ravendb;

import static org.junit.Assert.assertEquals;

import java.util.UUID;

import org.junit.Test;

import galmetro.workflow.core.fault.ImpossibleToSetStatusException;
import galmetro.workflow.core.fault.StatusNotDefinedException;
import galmetro.workflow.core.model.ProcessInstance;
import galmetro.workflow.core.persistence.ErrorLevel;
import galmetro.workflow.core.persistence.ProcessStatus;

public class ProcessStatusTest extends ProviderTestBase {

    /**
     * Reads the stored status by id, not from the instance object.
     */
    private ProcessStatus status(ProcessInstance process) {
        return provider.getInstanceStatus(process.getProcessId());
    }

    @Test
    public void statusMovesThroughItsLifecycle() {
        ProcessInstance process = newProcess();
        provider.setWorkflowInitialized(process);
        assertEquals(ProcessStatus.Initialized, status(process));
        provider.setWorkflowRunning(process);
        assertEquals(ProcessStatus.Running, status(process));
        provider.setWorkflowIdled(process);
        assertEquals(ProcessStatus.Idled, status(process));
        provider.setWorkflowRunning(process);
        provider.setWorkflowFinalized(process);
        assertEquals(ProcessStatus.Finalized, status(process));
        provider.setWorkflowTerminated(process, ErrorLevel.Critical, "stopped");
        assertEquals(ProcessStatus.Terminated, status(process));
        // Terminated is not final, because initializing again returns the process to Initialized.
        provider.setWorkflowInitialized(process);
        assertEquals(ProcessStatus.Initialized, status(process));
        assertEquals(ProcessStatus.NotFound, provider.getInstanceStatus(UUID.randomUUID()));
    }

    @Test(expected = ImpossibleToSetStatusException.class)
    public void runningTwiceFails() {
        ProcessInstance process = newProcess();
        provider.setWorkflowInitialized(process);
        provider.setWorkflowRunning(process);
        // The process is already Running, so the second call must raise
        // ImpossibleToSetStatusException.
        provider.setWorkflowRunning(process);
    }

    @Test(expected = StatusNotDefinedException.class)
    public void runningWithoutStatusFails() {
        // newProcess sets no status, so a change before setWorkflowInitialized raises
        // StatusNotDefinedException.
        provider.setWorkflowRunning(newProcess());
    }

    @Test(expected = StatusNotDefinedException.class)
    public void otherStatusWithoutStatusFails() {
        // Idled follows the same rule as Running.
        provider.setWorkflowIdled(newProcess());
    }

    @Test
    public void resetTurnsEveryRunningProcessIdled() {
        ProcessInstance first = newProcess();
        ProcessInstance second = newProcess();
        ProcessInstance finalized = newProcess();
        for (ProcessInstance process : new ProcessInstance[] {first, second, finalized}) {
            provider.setWorkflowInitialized(process);
            provider.setWorkflowRunning(process);
        }
        // Finalized is no longer Running, so the reset must leave it unchanged.
        provider.setWorkflowFinalized(finalized);

        provider.resetWorkflowRunning();

        assertEquals(ProcessStatus.Idled, status(first));
        assertEquals(ProcessStatus.Idled, status(second));
        assertEquals(ProcessStatus.Finalized, status(finalized));
    }
}
