/*
 * Checks how the provider stores global parameters keyed by a type and a name. Saving the same
 * pair twice replaces the value, and a value can be loaded by Class or by Jackson TypeReference. A
 * type's full list comes back even past one page of results, and deletion removes either one name
 * or every name of a type.
 */
package galmetro.workflow.ravendb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class GlobalParametersTest extends ProviderTestBase {

    @Test
    public void savedParameterIsUpdatedInPlaceAndLoadsByClassAndTypeReference() {
        provider.saveGlobalParameter("Settings", "regions", List.of("North"));
        // The second save to the same type and name replaces the first, so one entry remains, as
        // the size of 1 below checks.
        provider.saveGlobalParameter("Settings", "regions", List.of("North", "South"));

        // The TypeReference overload restores the generic List<String> and keeps the element
        // order.
        assertEquals(List.of("North", "South"), provider.loadGlobalParameter("Settings", "regions", new TypeReference<List<String>>() {}));
        assertEquals(1, provider.loadGlobalParameters("Settings", List.class).size());
        assertNull(provider.loadGlobalParameter("Settings", "missing", String.class));
    }

    @Test
    public void allParametersOfATypeLoadPastOnePage() {
        Set<Integer> saved = new HashSet<>();
        // The test name expects these 35 entries to span more than one page, so
        // loadGlobalParameters must gather every page.
        for (int i = 0; i < 35; i++) {
            provider.saveGlobalParameter("Counter", "c" + i, i);
            saved.add(i);
        }
        // The same name under another type must not show up in the Counter results.
        provider.saveGlobalParameter("Other", "c0", 100);

        assertEquals(saved, new HashSet<>(provider.loadGlobalParameters("Counter", Integer.class)));
    }

    @Test
    public void deleteRemovesOneNameOrTheWholeType() {
        provider.saveGlobalParameter("Settings", "a", "1");
        provider.saveGlobalParameter("Settings", "b", "2");
        provider.saveGlobalParameter("Other", "a", "3");

        provider.deleteGlobalParameters("Settings", "a");
        assertNull(provider.loadGlobalParameter("Settings", "a", String.class));
        assertEquals("2", provider.loadGlobalParameter("Settings", "b", String.class));

        provider.deleteGlobalParameters("Settings");
        assertEquals(0, provider.loadGlobalParameters("Settings", String.class).size());
        assertEquals("3", provider.loadGlobalParameter("Other", "a", String.class));
    }
}
