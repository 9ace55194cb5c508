package galmetro.workflow.core.runtime;

import java.util.Date;

/**
 * The runtime as the provider sees it: the source of the current time.
 */
public class WorkflowRuntime {

    public Date getRuntimeDateTimeNow() {
        return new Date();
    }
}
