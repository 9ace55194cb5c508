package galmetro.workflow.core.provider;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import galmetro.workflow.core.runtime.TimerToExecute;

import org.w3c.dom.Document;

/**
 * Storage that the runtime takes due timers and XML scheme documents from.
 */
public interface WorkflowDocumentProvider {

    /**
     * Returns the timers that are due, each once.
     */
    List<TimerToExecute> getTimersToExecute();

    /**
     * Returns the scheme document stored under the code.
     */
    Document getScheme(String code);

    /**
     * Returns the scheme document of the code for the given parameters.
     */
    Document generate(String schemeCode, UUID schemeId, Map<String, Object> parameters);
}
