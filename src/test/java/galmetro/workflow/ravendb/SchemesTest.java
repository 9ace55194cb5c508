/*
 * Tests scheme storage in two forms: SchemeDefinition records, identified by id and matched by
 * code, defining parameters and root scheme, and plain scheme documents stored by code. The scheme
 * helper builds a record whose XML names its code and whose defining parameters are NORTH. The
 * tests cover lookup by id and by parameters, rejection of duplicates and obsolete marking. A hash
 * collision is set up by writing WorkflowProcessScheme documents straight into the store.
 */
package galmetro.workflow.ravendb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.ravendb.client.IDocumentSession;

import org.junit.Test;
import org.w3c.dom.Document;

import galmetro.workflow.core.DefiningParametersSerializer;
import galmetro.workflow.core.HashHelper;
import galmetro.workflow.core.fault.SchemeAlreadyExistsException;
import galmetro.workflow.core.fault.SchemeNotFoundException;
import galmetro.workflow.core.model.SchemeDefinition;
import galmetro.workflow.core.util.DocumentUtil;

public class SchemesTest extends ProviderTestBase {

    /**
     * The serialized form of Region set to North, carried by every scheme the helper builds and
     * used as the lookup key.
     */
    private static final String NORTH = DefiningParametersSerializer.serialize(Map.of("Region", "North"));

    /**
     * rootId and rootCode are null for a top-level scheme. The allowed activities, starting
     * transition and defining parameters are the same for every scheme built here.
     */
    private SchemeDefinition<Document> scheme(UUID id, UUID rootId, String code, String rootCode, boolean obsolete) {
        return new SchemeDefinition<>(id, rootId, code, rootCode, DocumentUtil.parse("<Process name=\"" + code + "\"/>"),
                obsolete, false, List.of("Draft", "Review"), "start", NORTH);
    }

    @Test
    public void savedSchemeLoadsByIdAndByParameters() {
        UUID id = UUID.randomUUID();
        provider.saveScheme(scheme(id, null, "Invoice", null, false));

        SchemeDefinition<Document> loaded = provider.getProcessSchemeBySchemeId(id);
        assertEquals("Invoice", loaded.getSchemeCode());
        // The stored XML is parsed back into a Document, so its attributes survive the round trip.
        assertEquals("Invoice", loaded.getScheme().getDocumentElement().getAttribute("name"));
        assertEquals(List.of("Draft", "Review"), loaded.getAllowedActivities());
        assertEquals("start", loaded.getStartingTransition());
        assertEquals(NORTH, loaded.getDefiningParameters());
        // Looks up by code and parameters with no root, skipping obsolete schemes.
        assertEquals(id, provider.getProcessSchemeWithParameters("Invoice", NORTH, null, true).getId());
    }

    @Test(expected = SchemeAlreadyExistsException.class)
    public void savingTheSameParametersTwiceFails() {
        provider.saveScheme(scheme(UUID.randomUUID(), null, "Invoice", null, false));
        // Same code, same parameters and no root as the first save, so the differing id does not
        // prevent SchemeAlreadyExistsException.
        provider.saveScheme(scheme(UUID.randomUUID(), null, "Invoice", null, false));
    }

    @Test(expected = SchemeNotFoundException.class)
    public void unknownSchemeIdFails() {
        provider.getProcessSchemeBySchemeId(UUID.randomUUID());
    }

    @Test
    public void lookupByParametersMatchesTheRootAndSkipsObsoleteWhenAsked() {
        UUID rootId = UUID.randomUUID();
        UUID subId = UUID.randomUUID();
        UUID topId = UUID.randomUUID();
        provider.saveScheme(scheme(subId, rootId, "Approval", "Invoice", false));
        provider.saveScheme(scheme(topId, null, "Approval", null, true));

        // The sub-scheme is found when its root id is passed.
        assertEquals(subId, provider.getProcessSchemeWithParameters("Approval", NORTH, rootId, true).getId());
        // Without a root id only the top-level scheme matches, and it is returned only because
        // obsolete schemes are allowed in this call.
        assertEquals(topId, provider.getProcessSchemeWithParameters("Approval", NORTH, null, false).getId());
        // The same lookup with obsolete schemes skipped finds nothing, because the sub-scheme does
        // not match without its root.
        assertThrows(SchemeNotFoundException.class, () -> provider.getProcessSchemeWithParameters("Approval", NORTH, null, true));
        // The parameters must match too, and {} matches neither scheme.
        assertThrows(SchemeNotFoundException.class, () -> provider.getProcessSchemeWithParameters("Approval", "{}", rootId, false));
    }

    @Test
    public void schemesSharingAHashAreToldApartByTheirParameters() {
        UUID first = UUID.randomUUID();
        UUID second = UUID.randomUUID();
        // Both documents get the hash of NORTH, but only the first really holds NORTH, so the
        // lookup must compare the full parameter text after matching the hash.
        try (IDocumentSession session = store.openSession()) {
            for (UUID id : new UUID[] {first, second}) {
                WorkflowProcessScheme stored = new WorkflowProcessScheme();
                stored.setId(id);
                stored.setSchemeCode("Invoice");
                stored.setScheme("<Process/>");
                stored.setDefiningParameters(id == first ? NORTH : "{\"Region\":\"South\"}");
                stored.setDefiningParametersHash(HashHelper.generateStringHash(NORTH));
                session.store(stored);
            }
            session.saveChanges();
        }
        assertEquals(first, provider.getProcessSchemeWithParameters("Invoice", NORTH, null, false).getId());
        try (IDocumentSession session = store.openSession()) {
            // Now no stored document holds NORTH, so the hash still matches both documents but the
            // lookup fails.
            session.load(WorkflowProcessScheme.class, first).setDefiningParameters("{\"Region\":\"East\"}");
            session.saveChanges();
        }
        assertThrows(SchemeNotFoundException.class, () -> provider.getProcessSchemeWithParameters("Invoice", NORTH, null, false));
    }

    @Test
    public void obsoleteMarksTheCodeAndItsSubSchemesForTheGivenParametersOrAll() {
        UUID rootId = UUID.randomUUID();
        UUID subId = UUID.randomUUID();
        UUID otherId = UUID.randomUUID();
        provider.saveScheme(scheme(rootId, null, "Invoice", null, false));
        provider.saveScheme(scheme(subId, rootId, "Approval", "Invoice", false));
        provider.saveScheme(new SchemeDefinition<>(otherId, null, "Invoice", null, DocumentUtil.parse("<Process/>"),
                false, false, null, null, "{}"));

        // Marks the Invoice schemes with North parameters and the sub-scheme whose root code is
        // Invoice, while otherId, with {} parameters, stays current.
        provider.setSchemeIsObsolete("Invoice", Map.of("Region", "North"));
        assertTrue(provider.getProcessSchemeBySchemeId(rootId).isObsolete());
        assertTrue(provider.getProcessSchemeBySchemeId(subId).isObsolete());
        assertFalse(provider.getProcessSchemeBySchemeId(otherId).isObsolete());

        // Without parameters, every Invoice scheme is marked.
        provider.setSchemeIsObsolete("Invoice");
        assertTrue(provider.getProcessSchemeBySchemeId(otherId).isObsolete());
    }

    @Test
    public void schemeDocumentIsSavedOverwrittenAndGenerated() {
        // Plain documents are keyed by code, so the second save overwrites the first.
        provider.saveScheme("Invoice", "<Process version=\"1\"/>");
        provider.saveScheme("Invoice", "<Process version=\"2\"/>");
        assertEquals("2", provider.getScheme("Invoice").getDocumentElement().getAttribute("version"));
        // generate with an empty parameter map returns the stored document for the code.
        assertEquals("2", provider.generate("Invoice", null, Map.of()).getDocumentElement().getAttribute("version"));
    }

    @Test
    public void missingOrEmptySchemeDocumentFails() {
        // An empty stored document counts as missing.
        provider.saveScheme("Empty", "");
        assertThrows(SchemeNotFoundException.class, () -> provider.getScheme("Empty"));
        assertThrows(SchemeNotFoundException.class, () -> provider.getScheme("Missing"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void generatingWithParametersFails() {
        provider.saveScheme("Invoice", "<Process/>");
        // A non-empty parameter map is rejected with IllegalArgumentException.
        provider.generate("Invoice", null, Map.of("Region", "North"));
    }
}
