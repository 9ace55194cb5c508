/*
 * Tests timer handling against the fixed clock from the base class: past is one minute before now
 * and future one hour after. getTimersToExecute is expected to return only due timers that are not
 * ignored, and to mark them ignored. getCloseExecutionDateTime is expected to report the earliest
 * time among timers that are not ignored. The clear calls either delete timers or reset ignore
 * flags.
 */
package galmetro.workflow.ravendb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

import galmetro.workflow.core.runtime.TimerToExecute;

public class TimersTest extends ProviderTestBase {

    /**
     * Timers are registered against this random id directly, with no stored process behind it.
     */
    private final UUID processId = UUID.randomUUID();
    private final Date past = new Date(now.getTime() - 60_000);
    private final Date future = new Date(now.getTime() + 3_600_000);

    private List<String> names(List<TimerToExecute> timers) {
        return timers.stream().map(TimerToExecute::getName).toList();
    }

    @Test
    public void dueTimersAreTakenOnceUntilTheirIgnoreFlagIsCleared() {
        provider.registerTimer(processId, "due", past, false);
        provider.registerTimer(processId, "later", future, false);
        assertEquals(past, provider.getCloseExecutionDateTime());

        List<TimerToExecute> taken = provider.getTimersToExecute();
        assertEquals(List.of("due"), names(taken));
        assertEquals(processId, taken.get(0).getProcessId());
        // The due timer is now ignored, so a second call returns nothing and the earliest time
        // moves to future.
        assertTrue(provider.getTimersToExecute().isEmpty());
        assertEquals(future, provider.getCloseExecutionDateTime());

        // Clearing one timer's flag by id makes it due again, and clearTimersIgnore below does the
        // same for all timers.
        provider.clearTimerIgnore(taken.get(0).getTimerId());
        assertEquals(List.of("due"), names(provider.getTimersToExecute()));
        provider.clearTimersIgnore();
        assertEquals(List.of("due"), names(provider.getTimersToExecute()));

        // Once the timer is deleted, clearing flags cannot bring it back.
        provider.clearTimer(taken.get(0).getTimerId());
        provider.clearTimersIgnore();
        assertTrue(provider.getTimersToExecute().isEmpty());
    }

    @Test
    public void registeringAgainOverridesTheTimeUnlessAskedNotTo() {
        provider.registerTimer(processId, "remind", future, false);
        // true keeps the existing time of a timer with the same name, so future stays, while false
        // below replaces it with past.
        provider.registerTimer(processId, "remind", past, true);
        assertEquals(future, provider.getCloseExecutionDateTime());
        provider.registerTimer(processId, "remind", past, false);
        assertEquals(past, provider.getCloseExecutionDateTime());
    }

    @Test
    public void clearTimersKeepsOnlyTheNamedOnesOfThatProcess() {
        UUID otherProcess = UUID.randomUUID();
        provider.registerTimer(processId, "keep", past, false);
        provider.registerTimer(processId, "drop", past, false);
        provider.registerTimer(processId, "drop too", past, false);
        provider.registerTimer(otherProcess, "other", future, false);

        // Removes this process's timers whose names are not listed. A listed name with no timer
        // does no harm, and otherProcess's timer stays.
        provider.clearTimers(processId, List.of("keep", "also kept"));
        assertEquals(List.of("keep"), names(provider.getTimersToExecute()));

        // An empty list removes every timer of the process, leaving only otherProcess's future
        // timer.
        provider.clearTimers(processId, List.of());
        provider.clearTimersIgnore();
        assertTrue(provider.getTimersToExecute().isEmpty());
        assertEquals(future, provider.getCloseExecutionDateTime());
    }
}
