/*
 * Tests how process parameters round-trip through the provider. set writes values onto an
 * in-memory ProcessInstance, savePersistenceParameters stores those whose purpose is Persistence,
 * and reload builds a fresh instance with the same ids and fills it from storage. Temporary
 * parameters are not written, and a null value removes a stored one. Names the scheme does not
 * define come back as raw text, and fillProcessParameters adds system values read from the stored
 * instance.
 */
package galmetro.workflow.ravendb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.UUID;

import org.junit.Test;

import galmetro.workflow.core.fault.ProcessNotFoundException;
import galmetro.workflow.core.model.ActivityDefinition;
import galmetro.workflow.core.model.DefaultDefinitions;
import galmetro.workflow.core.model.ParameterDefinition;
import galmetro.workflow.core.model.ParameterDefinitionWithValue;
import galmetro.workflow.core.model.ParameterPurpose;
import galmetro.workflow.core.model.ProcessDefinition;
import galmetro.workflow.core.model.ProcessInstance;
import galmetro.workflow.core.model.UnknownParameterType;

public class ProcessParametersTest extends ProviderTestBase {

    /**
     * Defined only in olderScheme below, so under SCHEME its stored value is unknown.
     */
    private static final ParameterDefinition LEGACY = ParameterDefinition.create("Legacy", String.class, ParameterPurpose.Persistence);
    /**
     * Has Temporary purpose, so the provider is expected not to store it.
     */
    private static final ParameterDefinition DRAFT_NOTE = ParameterDefinition.create("DraftNote", String.class, ParameterPurpose.Temporary);

    private void set(ProcessInstance process, ParameterDefinition definition, Object value) {
        process.addParameters(List.of(ParameterDefinitionWithValue.create(definition, value)));
    }

    /**
     * Starts from an instance with no parameters, so everything it holds after the fill came from
     * storage.
     */
    private ProcessInstance reload(ProcessInstance process, ProcessDefinition scheme) {
        ProcessInstance loaded = new ProcessInstance(process.getProcessId(), process.getSchemeId(), scheme, null, null);
        provider.fillPersistedProcessParameters(loaded);
        return loaded;
    }

    /**
     * Yields null when the instance has no such parameter.
     */
    private Object value(ProcessInstance process, ParameterDefinition definition) {
        ParameterDefinitionWithValue parameter = process.getParameter(definition);
        return parameter == null ? null : parameter.getValue();
    }

    @Test
    public void persistedParametersAreAddedOverwrittenAndRemovedByNull() {
        ProcessInstance process = newProcess();
        set(process, AMOUNT, 5);
        set(process, COMMENT, "first");
        set(process, DRAFT_NOTE, "not stored");
        // Only AMOUNT and COMMENT are written, because DRAFT_NOTE is temporary.
        provider.savePersistenceParameters(process);
        ProcessInstance loaded = reload(process, SCHEME);
        assertEquals(5, value(loaded, AMOUNT));
        assertEquals("first", value(loaded, COMMENT));
        assertNull(loaded.getParameter(DRAFT_NOTE));

        set(process, AMOUNT, 7);
        set(process, COMMENT, null);
        // COMMENT now holds null, and after this save it is expected to be gone rather than stored
        // as null.
        provider.savePersistenceParameters(process);
        loaded = reload(process, SCHEME);
        assertEquals(7, value(loaded, AMOUNT));
        assertNull(loaded.getParameter(COMMENT));
    }

    @Test
    public void storedNamesUnknownToTheSchemeComeBackRawAndAreKept() {
        ProcessDefinition olderScheme = new ProcessDefinition("Invoice", SCHEME.getInitialActivity(), List.of(AMOUNT, LEGACY));
        ProcessInstance process = new ProcessInstance(UUID.randomUUID(), UUID.randomUUID(), olderScheme, null, null);
        provider.initializeProcess(process);
        set(process, LEGACY, "kept");
        // Saved while the instance uses olderScheme, so LEGACY is a known name when written.
        provider.savePersistenceParameters(process);

        // Reloaded against SCHEME, which lacks LEGACY, so the value comes back typed as
        // UnknownParameterType and still in JSON text, quotes included.
        ProcessInstance loaded = reload(process, SCHEME);
        ParameterDefinitionWithValue unknown = loaded.getParameter(LEGACY);
        assertEquals(UnknownParameterType.class, unknown.getType());
        assertEquals("\"kept\"", unknown.getValue());

        set(loaded, AMOUNT, 9);
        // Saving the instance loaded under SCHEME must write the raw unknown value back unchanged,
        // so a later reload under olderScheme still reads kept.
        provider.savePersistenceParameters(loaded);
        assertEquals("kept", value(reload(process, olderScheme), LEGACY));
        assertEquals(9, value(reload(process, olderScheme), AMOUNT));
    }

    @Test
    public void systemParametersComeFromTheStoredInstance() {
        UUID parentId = UUID.randomUUID();
        // The same id goes into both of the last two constructor arguments, and it is read back as
        // the root process id.
        ProcessInstance process = new ProcessInstance(UUID.randomUUID(), UUID.randomUUID(), SCHEME, parentId, parentId);
        provider.initializeProcess(process);
        set(process, AMOUNT, 3);
        provider.savePersistenceParameters(process);

        // Those last two arguments are null here, so the root id checked below must come from
        // storage.
        ProcessInstance loaded = new ProcessInstance(process.getProcessId(), process.getSchemeId(), SCHEME, null, null);
        provider.fillProcessParameters(loaded);
        assertEquals(3, value(loaded, AMOUNT));
        assertEquals(process.getProcessId(), value(loaded, DefaultDefinitions.PARAMETER_PROCESS_ID));
        // The current activity and state are those of the scheme's initial activity, Draft in
        // state Created.
        assertEquals("Draft", value(loaded, DefaultDefinitions.PARAMETER_CURRENT_ACTIVITY));
        assertEquals("Created", value(loaded, DefaultDefinitions.PARAMETER_CURRENT_STATE));
        assertEquals("Invoice", value(loaded, DefaultDefinitions.PARAMETER_SCHEME_CODE));
        assertEquals(process.getSchemeId(), value(loaded, DefaultDefinitions.PARAMETER_SCHEME_ID));
        assertEquals(parentId, value(loaded, DefaultDefinitions.PARAMETER_ROOT_PROCESS_ID));
        // A process read back from storage is not in pre-execution.
        assertFalse((Boolean) value(loaded, DefaultDefinitions.PARAMETER_IS_PRE_EXECUTION));
    }

    @Test(expected = ProcessNotFoundException.class)
    public void systemParametersOfAnUnknownProcessFail() {
        // No instance was stored for this random id.
        provider.fillSystemProcessParameters(new ProcessInstance(UUID.randomUUID(), UUID.randomUUID(), SCHEME, null, null));
    }
}
