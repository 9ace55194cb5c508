/*
 * Example that does the part of the workflow runtime, which this project does not hold: it opens
 * RavenDbProvider on the RavenDB server at the URL given as its argument and runs one process
 * through it.
 */
package example;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.ravendb.client.document.DocumentStore;
import net.ravendb.client.document.FailoverBehavior;
import net.ravendb.client.document.FailoverBehaviorSet;

import org.w3c.dom.Document;

import galmetro.workflow.core.DefiningParametersSerializer;
import galmetro.workflow.core.fault.SchemeNotFoundException;
import galmetro.workflow.core.model.ActivityDefinition;
import galmetro.workflow.core.model.ParameterDefinition;
import galmetro.workflow.core.model.ParameterDefinitionWithValue;
import galmetro.workflow.core.model.ParameterPurpose;
import galmetro.workflow.core.model.ProcessDefinition;
import galmetro.workflow.core.model.ProcessInstance;
import galmetro.workflow.core.model.SchemeDefinition;
import galmetro.workflow.core.model.TransitionClassifier;
import galmetro.workflow.core.model.TransitionDefinition;
import galmetro.workflow.core.runtime.ProcessHistoryItem;
import galmetro.workflow.core.runtime.TimerToExecute;
import galmetro.workflow.core.runtime.WorkflowRuntime;
import galmetro.workflow.ravendb.RavenDbProvider;

/**
 * Runs one process through the provider and prints what it reads back.
 */
public class RuntimeExample {

    /**
     * Exits with code 2 unless exactly one argument, the server URL, is given, so args[0] below is
     * always present.
     */
    public static void main(String[] args) {
        if (args.length != 1) {
            System.err.println("Usage: RuntimeExample <RavenDB server URL>");
            System.exit(2);
        }
        // Try-with-resources closes the store when main leaves this block, whether it ends
        // normally or with an exception.
        try (DocumentStore store = new DocumentStore(args[0])) {
            // The store is given only the one URL, and its failover behavior is set to
            // FAIL_IMMEDIATELY.
            store.getConventions().setFailoverBehavior(FailoverBehaviorSet.of(FailoverBehavior.FAIL_IMMEDIATELY));
            RavenDbProvider provider = new RavenDbProvider(store);
            // The provider is initialised once with a runtime before any other provider call here;
            // in this code that runtime only supplies the current time.
            provider.init(new WorkflowRuntime());

            // Stores the XML text under the code "Invoice"; getScheme("Invoice") in the catch
            // branch reads it back as a Document.
            provider.saveScheme("Invoice", "<Process name=\"Invoice\"/>");
            // An empty map serialises to the JSON text "{}", and any other empty map gives the
            // same text.
            String definingParameters = DefiningParametersSerializer.serialize(Map.of());
            SchemeDefinition<Document> scheme;
            try {
                // Looks up the scheme for this code and these defining parameters; on the first
                // run nothing matches yet and the catch branch builds one.
                scheme = provider.getProcessSchemeWithParameters("Invoice", definingParameters, null, true);
            } catch (SchemeNotFoundException notYetSaved) {
                // Builds the scheme with a random id, no root scheme, no starting transition, not
                // obsolete, parameters unchanged, and Draft and Review as its allowed activities.
                scheme = new SchemeDefinition<>(UUID.randomUUID(), null, "Invoice", null, provider.getScheme("Invoice"),
                        false, false, List.of("Draft", "Review"), null, definingParameters);
                // Saving it lets the lookup above succeed on later runs against the same server.
                provider.saveScheme(scheme);
            }

            // Persistence purpose puts Amount in definition.getPersistenceParameters().
            ParameterDefinition amount = ParameterDefinition.create("Amount", Integer.class, ParameterPurpose.Persistence);
            ActivityDefinition draft = new ActivityDefinition("Draft", "Created", false);
            // The definition ends up with 15 parameters: the 14 system ones first, then Amount.
            ProcessDefinition definition = new ProcessDefinition("Invoice", draft, List.of(amount));
            // Root and parent process ids are null, so this process has neither.
            ProcessInstance process = new ProcessInstance(UUID.randomUUID(), scheme.getId(), definition, null, null);
            // The process is initialised, then marked initialised, then running, in that order,
            // before its scheme and status are read back.
            provider.initializeProcess(process);
            provider.setWorkflowInitialized(process);
            provider.setWorkflowRunning(process);
            System.out.println("Process " + process.getProcessId() + " on scheme "
                    + provider.getProcessSchemeByProcessId(process.getProcessId()).getSchemeCode()
                    + ", status " + provider.getInstanceStatus(process.getProcessId()));

            // Adds Amount with the value 120, replacing any earlier Amount on this instance.
            process.addParameters(List.of(ParameterDefinitionWithValue.create(amount, 120)));
            provider.savePersistenceParameters(process);
            // A fresh instance with the same ids starts with no parameter values, so whatever it
            // prints must come from fillProcessParameters.
            ProcessInstance loaded = new ProcessInstance(process.getProcessId(), scheme.getId(), definition, null, null);
            provider.fillProcessParameters(loaded);
            for (ParameterDefinitionWithValue parameter : loaded.getProcessParameters())
                System.out.println("Parameter " + parameter.getName() + " = " + parameter.getValue());

            // The command is set on the instance before updatePersistenceState is called with the
            // Direct transition from Draft to Review.
            process.setCurrentCommand("submit");
            provider.updatePersistenceState(process, new TransitionDefinition(draft,
                    new ActivityDefinition("Review", "Checked", false), TransitionClassifier.Direct));
            for (ProcessHistoryItem item : provider.getProcessHistory(process.getProcessId()))
                System.out.println("History: " + item.getFromActivityName() + " -> " + item.getToActivityName() + " by "
                        + item.getTriggerName() + " (" + item.getTransitionClassifier() + ") at " + item.getTransitionTime());

            // Registers a timer named "reminder" with the current time as its date, just before
            // the due timers are listed.
            provider.registerTimer(process.getProcessId(), "reminder", new Date(), false);
            for (TimerToExecute timer : provider.getTimersToExecute())
                System.out.println("Due timer: " + timer.getName() + " of process " + timer.getProcessId());

            // The process is deleted first, so isProcessExists is asked about a process that has
            // just been removed.
            provider.deleteProcess(process.getProcessId());
            System.out.println("Deleted; process exists: " + provider.isProcessExists(process.getProcessId()));
        }
    }
}
