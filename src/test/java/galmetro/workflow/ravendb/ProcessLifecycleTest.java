/*
 * Exercises creating, rebinding and deleting process instances through the provider. Each test
 * starts from newProcess in the base class, which has already stored the instance, so initializing
 * it again hits an existing id. Rebinding is checked against a scheme saved here, with the
 * determining-parameters flag set directly through a database session before the provider is
 * called.
 */
package galmetro.workflow.ravendb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.UUID;

import net.ravendb.client.IDocumentSession;

import org.junit.Test;

import galmetro.workflow.core.fault.ProcessAlreadyExistsException;
import galmetro.workflow.core.fault.ProcessNotFoundException;
import galmetro.workflow.core.model.ActivityDefinition;
import galmetro.workflow.core.model.ProcessInstance;
import galmetro.workflow.core.model.SchemeDefinition;
import galmetro.workflow.core.model.TransitionClassifier;
import galmetro.workflow.core.model.TransitionDefinition;
import galmetro.workflow.core.persistence.ProcessStatus;
import galmetro.workflow.core.util.DocumentUtil;

public class ProcessLifecycleTest extends ProviderTestBase {

    @Test
    public void createdProcessExists() {
        ProcessInstance process = newProcess();
        // The provider returns the very DocumentStore it was built with.
        assertSame(store, provider.getDocumentStore());
        assertTrue(provider.isProcessExists(process.getProcessId()));
        assertFalse(provider.isProcessExists(UUID.randomUUID()));
    }

    @Test(expected = ProcessAlreadyExistsException.class)
    public void creatingAStoredIdAgainFails() {
        // newProcess already stored this id, so a second initialization must raise
        // ProcessAlreadyExistsException.
        provider.initializeProcess(newProcess());
    }

    @Test
    public void bindingMovesTheProcessToTheNewSchemeAndResetsTheFlagOnlyWhenAsked() {
        ProcessInstance process = newProcess();
        UUID newSchemeId = UUID.randomUUID();
        provider.saveScheme(new SchemeDefinition<>(newSchemeId, null, "Invoice", null, DocumentUtil.parse("<Process/>"),
                false, false, null, null, "{\"Region\":\"North\"}"));
        // Sets the flag straight on the stored WorkflowProcessInstance document, so the provider's
        // reset of it can be observed.
        try (IDocumentSession session = store.openSession()) {
            session.load(WorkflowProcessInstance.class, process.getProcessId()).setDeterminingParametersChanged(true);
            session.saveChanges();
        }
        ProcessInstance rebound = new ProcessInstance(process.getProcessId(), newSchemeId, SCHEME, null, null);

        // Without the reset argument the scheme id moves to newSchemeId, but the flag keeps its
        // true value.
        provider.bindProcessToNewScheme(rebound);
        SchemeDefinition<?> scheme = provider.getProcessSchemeByProcessId(process.getProcessId());
        assertEquals(newSchemeId, scheme.getId());
        assertTrue(scheme.isDeterminingParametersChanged());

        // Passing true also clears the flag.
        provider.bindProcessToNewScheme(rebound, true);
        assertFalse(provider.getProcessSchemeByProcessId(process.getProcessId()).isDeterminingParametersChanged());
    }

    @Test(expected = ProcessNotFoundException.class)
    public void bindingAnUnknownProcessFails() {
        // A random process id has no stored instance, so binding fails with
        // ProcessNotFoundException.
        provider.bindProcessToNewScheme(new ProcessInstance(UUID.randomUUID(), UUID.randomUUID(), SCHEME, null, null));
    }

    @Test
    public void deleteRemovesInstanceStatusHistoryAndTimers() {
        ProcessInstance process = newProcess();
        // other gets no status, history or timer, so the array delete must also handle a bare
        // instance.
        ProcessInstance other = newProcess();
        provider.setWorkflowInitialized(process);
        provider.updatePersistenceState(process, new TransitionDefinition(new ActivityDefinition("Draft", "Created", false),
                new ActivityDefinition("Review", "Checked", false), TransitionClassifier.Direct));
        provider.registerTimer(process.getProcessId(), "remind", new Date(), false);

        // Both ids are removed in one call.
        provider.deleteProcess(new UUID[] {process.getProcessId(), other.getProcessId()});

        assertFalse(provider.isProcessExists(process.getProcessId()));
        assertFalse(provider.isProcessExists(other.getProcessId()));
        // After deletion the status reads NotFound and the history list is empty rather than null.
        assertEquals(ProcessStatus.NotFound, provider.getInstanceStatus(process.getProcessId()));
        assertTrue(provider.getProcessHistory(process.getProcessId()).isEmpty());
        // The timer registered above is gone too, so no next execution time remains.
        assertNull(provider.getCloseExecutionDateTime());
    }

    @Test
    public void deleteRemovesAnInstanceThatHasNoStatus() {
        ProcessInstance process = newProcess();
        // The single-id overload works on an instance that never had a status set.
        provider.deleteProcess(process.getProcessId());
        assertFalse(provider.isProcessExists(process.getProcessId()));
    }
}
