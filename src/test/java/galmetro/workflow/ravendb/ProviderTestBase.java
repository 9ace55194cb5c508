/*
 * Each test gets its own server and store, so no data carries over from one test to the next.
 * Subclasses create stored processes through newProcess and share the AMOUNT, COMMENT and SCHEME
 * definitions. The store is closed before the server is stopped.
 */
package galmetro.workflow.ravendb;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.ravendb.abstractions.closure.Functions;
import net.ravendb.client.document.DocumentStore;
import net.ravendb.client.document.FailoverBehavior;
import net.ravendb.client.document.FailoverBehaviorSet;

import org.junit.After;
import org.junit.Before;

import galmetro.workflow.core.model.ActivityDefinition;
import galmetro.workflow.core.model.ParameterDefinition;
import galmetro.workflow.core.model.ParameterPurpose;
import galmetro.workflow.core.model.ProcessDefinition;
import galmetro.workflow.core.model.ProcessInstance;
import galmetro.workflow.core.runtime.WorkflowRuntime;
import ravendbstub.RavenDbServerStub;

/**
 * Starts the RavenDB stand-in on a free loopback port for each test and opens the provider on it,
 * with a runtime whose clock the test sets.
 */
public abstract class ProviderTestBase {

    /**
     * AMOUNT and COMMENT are the two Persistence parameters of SCHEME, whose initial activity is
     * Draft in state Created.
     */
    protected static final ParameterDefinition AMOUNT = ParameterDefinition.create("Amount", Integer.class, ParameterPurpose.Persistence);
    protected static final ParameterDefinition COMMENT = ParameterDefinition.create("Comment", String.class, ParameterPurpose.Persistence);
    protected static final ProcessDefinition SCHEME = new ProcessDefinition("Invoice",
            new ActivityDefinition("Draft", "Created", false), List.of(AMOUNT, COMMENT));

    protected RavenDbServerStub server;
    protected DocumentStore store;
    protected RavenDbProvider provider;
    /**
     * A fixed instant, so timer and history times can be compared exactly. The runtime below reads
     * this field on every call, so reassigning it moves the clock.
     */
    protected Date now = new Date(1_800_000_000_000L);

    @Before
    public void openProvider() throws IOException {
        server = new RavenDbServerStub(0);
        store = new DocumentStore("http://127.0.0.1:" + server.getPort());
        // Requests fail at once instead of trying other servers, so a server error surfaces
        // directly in the test.
        store.getConventions().setFailoverBehavior(FailoverBehaviorSet.of(FailoverBehavior.FAIL_IMMEDIATELY));
        provider = new RavenDbProvider(store);
        provider.init(new WorkflowRuntime() {
            @Override
            public Date getRuntimeDateTimeNow() {
                return now;
            }
        });
    }

    @After
    public void closeProvider() throws Exception {
        store.close();
        server.stop();
    }

    protected ProcessInstance newProcess() {
        // Uses random process and scheme ids and leaves the last two arguments null, then stores
        // the instance.
        ProcessInstance process = new ProcessInstance(UUID.randomUUID(), UUID.randomUUID(), SCHEME, null, null);
        provider.initializeProcess(process);
        return process;
    }
}
