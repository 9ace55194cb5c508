package galmetro.workflow.ravendb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.UUID;

import org.junit.Test;

import galmetro.workflow.core.model.ProcessInstance;

public class ProcessLifecycleTest extends ProviderTestBase {

    @Test
    public void createdProcessExists() {
        ProcessInstance process = newProcess();
        assertTrue(provider.isProcessExists(process.getProcessId()));
        assertFalse(provider.isProcessExists(UUID.randomUUID()));
    }

    @Test
    public void savedGlobalParameterLoadsBack() {
        provider.saveGlobalParameter("Settings", "limit", 42);
        assertEquals(Integer.valueOf(42), provider.loadGlobalParameter("Settings", "limit", Integer.class));
    }
}
