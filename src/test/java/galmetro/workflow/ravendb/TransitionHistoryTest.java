/*
 * Tests updatePersistenceState, which moves a stored process to a transition's target activity and
 * appends an entry to its history. The system helper loads the system parameters into a fresh
 * instance, so each check reads what was stored. The tests cover the fields of a history entry,
 * which names become the trigger and the actor, and how the previous activity and state parameters
 * depend on the transition's classifier.
 */
package galmetro.workflow.ravendb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import galmetro.workflow.core.model.ActivityDefinition;
import galmetro.workflow.core.model.DefaultDefinitions;
import galmetro.workflow.core.model.ParameterDefinition;
import galmetro.workflow.core.model.ParameterDefinitionWithValue;
import galmetro.workflow.core.model.ProcessInstance;
import galmetro.workflow.core.model.TransitionClassifier;
import galmetro.workflow.core.model.TransitionDefinition;
import galmetro.workflow.core.runtime.ProcessHistoryItem;

public class TransitionHistoryTest extends ProviderTestBase {

    /**
     * Each activity has a name, a state and a flag. The flag is true only for DONE, which the
     * history records as finalised, and NOTIFY has no state.
     */
    private static final ActivityDefinition DRAFT = new ActivityDefinition("Draft", "Created", false);
    private static final ActivityDefinition REVIEW = new ActivityDefinition("Review", "Checked", false);
    private static final ActivityDefinition NOTIFY = new ActivityDefinition("Notify", null, false);
    private static final ActivityDefinition DONE = new ActivityDefinition("Done", "Closed", true);

    /**
     * A fresh instance filled with system parameters only, so the value comes from storage and not
     * from the process object passed in.
     */
    private Object system(ProcessInstance process, ParameterDefinition definition) {
        ProcessInstance loaded = new ProcessInstance(process.getProcessId(), process.getSchemeId(), SCHEME, null, null);
        provider.fillSystemProcessParameters(loaded);
        return loaded.getParameter(definition).getValue();
    }

    @Test
    public void transitionMovesTheProcessAndIsRecordedInHistory() {
        ProcessInstance process = newProcess();
        // The identity id becomes the executor of the history entry and the impersonated identity
        // id becomes its actor.
        process.addParameters(List.of(ParameterDefinitionWithValue.create(DefaultDefinitions.PARAMETER_IDENTITY_ID, "clerk"),
                ParameterDefinitionWithValue.create(DefaultDefinitions.PARAMETER_IMPERSONATED_IDENTITY_ID, "manager")));
        process.setCurrentCommand("submit");

        // The transition starts from DRAFT, which is where newProcess leaves the process.
        provider.updatePersistenceState(process, new TransitionDefinition(DRAFT, DONE, TransitionClassifier.Direct));

        assertEquals("Done", system(process, DefaultDefinitions.PARAMETER_CURRENT_ACTIVITY));
        assertEquals("Closed", system(process, DefaultDefinitions.PARAMETER_CURRENT_STATE));
        List<ProcessHistoryItem> history = provider.getProcessHistory(process.getProcessId());
        assertEquals(1, history.size());
        ProcessHistoryItem item = history.get(0);
        assertEquals("clerk", item.getExecutorIdentityId());
        assertEquals("manager", item.getActorIdentityId());
        assertEquals("Draft", item.getFromActivityName());
        assertEquals("Created", item.getFromStateName());
        assertEquals("Done", item.getToActivityName());
        assertEquals("Closed", item.getToStateName());
        assertTrue(item.isFinalised());
        assertEquals(process.getProcessId(), item.getProcessId());
        assertEquals(TransitionClassifier.Direct, item.getTransitionClassifier());
        // The transition time is the base class clock value now.
        assertEquals(now, item.getTransitionTime());
        // With no executed timer, the current command is recorded as the trigger.
        assertEquals("submit", item.getTriggerName());
    }

    @Test
    public void timerNameIsTheTriggerAndTheExecutorActsWithoutImpersonation() {
        ProcessInstance process = newProcess();
        process.addParameters(List.of(ParameterDefinitionWithValue.create(DefaultDefinitions.PARAMETER_IDENTITY_ID, "clerk")));
        process.setCurrentCommand("submit");
        // An executed timer takes precedence over the current command as the trigger.
        process.setExecutedTimer("deadline");

        provider.updatePersistenceState(process, new TransitionDefinition(DRAFT, REVIEW, TransitionClassifier.Direct));

        ProcessHistoryItem item = provider.getProcessHistory(process.getProcessId()).get(0);
        assertEquals("deadline", item.getTriggerName());
        // With no impersonated identity, the actor is the executor, clerk.
        assertEquals("clerk", item.getActorIdentityId());
    }

    @Test
    public void previousActivityAndStateFollowTheClassifier() {
        ProcessInstance process = newProcess();
        provider.updatePersistenceState(process, new TransitionDefinition(DRAFT, REVIEW, TransitionClassifier.Direct));
        assertEquals("Draft", system(process, DefaultDefinitions.PARAMETER_PREVIOUS_ACTIVITY_FOR_DIRECT));
        assertEquals("Created", system(process, DefaultDefinitions.PARAMETER_PREVIOUS_STATE_FOR_DIRECT));
        // A direct transition leaves the reverse previous values unset.
        assertNull(system(process, DefaultDefinitions.PARAMETER_PREVIOUS_ACTIVITY_FOR_REVERSE));

        // A reverse transition fills the reverse pair and keeps the direct pair from the earlier
        // step.
        provider.updatePersistenceState(process, new TransitionDefinition(REVIEW, DRAFT, TransitionClassifier.Reverse));
        assertEquals("Review", system(process, DefaultDefinitions.PARAMETER_PREVIOUS_ACTIVITY_FOR_REVERSE));
        assertEquals("Checked", system(process, DefaultDefinitions.PARAMETER_PREVIOUS_STATE_FOR_REVERSE));
        assertEquals("Draft", system(process, DefaultDefinitions.PARAMETER_PREVIOUS_ACTIVITY_FOR_DIRECT));

        // NOTIFY has no state, so the current state stays Created, the state left by the reverse
        // step into DRAFT.
        provider.updatePersistenceState(process, new TransitionDefinition(DRAFT, NOTIFY, TransitionClassifier.NotSpecified));
        assertEquals("Notify", system(process, DefaultDefinitions.PARAMETER_CURRENT_ACTIVITY));
        assertEquals("Created", system(process, DefaultDefinitions.PARAMETER_CURRENT_STATE));
        // NotSpecified updates only the plain previous activity, and the direct and reverse values
        // stay as they were.
        assertEquals("Draft", system(process, DefaultDefinitions.PARAMETER_PREVIOUS_ACTIVITY));
        assertEquals("Draft", system(process, DefaultDefinitions.PARAMETER_PREVIOUS_ACTIVITY_FOR_DIRECT));
        assertEquals("Review", system(process, DefaultDefinitions.PARAMETER_PREVIOUS_ACTIVITY_FOR_REVERSE));
        // Each of the three transitions adds one history entry.
        assertEquals(3, provider.getProcessHistory(process.getProcessId()).size());
    }
}
