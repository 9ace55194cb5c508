/*
 * Querydsl query type for WorkflowProcessTransitionHistory, with one typed path per stored
 * property of a transition record. The identity ids and the activity, state, classifier and
 * trigger names are RavenString paths, id and processId are comparable UUID paths, finalised is a
 * Boolean path and transitionTime is a Date-time path. The path objects carry no values; they only
 * name properties for conditions and ordering.
 */
package galmetro.workflow.ravendb;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.BooleanPath;
import com.mysema.query.types.path.ComparablePath;
import com.mysema.query.types.path.DateTimePath;
import com.mysema.query.types.path.EntityPathBase;

import java.util.UUID;

import net.ravendb.querydsl.RavenString;

/**
 * QWorkflowProcessTransitionHistory is a Querydsl query type for
 * WorkflowProcessTransitionHistory
 */
public class QWorkflowProcessTransitionHistory
	extends EntityPathBase<WorkflowProcessTransitionHistory> {

    private static final long serialVersionUID = -1218730113;

    public static final QWorkflowProcessTransitionHistory workflowProcessTransitionHistory = new QWorkflowProcessTransitionHistory(
	    "workflowProcessTransitionHistory");

    /**
     * actorIdentityId and executorIdentityId are string paths, not UUID paths, so conditions on
     * them compare text.
     */
    public final RavenString actorIdentityId = new RavenString(forProperty("actorIdentityId"));

    public final RavenString executorIdentityId = new RavenString(forProperty("executorIdentityId"));

    public final BooleanPath finalised = createBoolean("finalised");

    /**
     * The from and to activity and state names each have their own path, so a query can match
     * either end of a transition.
     */
    public final RavenString fromActivityName = new RavenString(forProperty("fromActivityName"));

    public final RavenString fromStateName = new RavenString(forProperty("fromStateName"));

    public final ComparablePath<UUID> id = createComparable("id", UUID.class);

    /**
     * With processId as a comparable UUID path, the history can be narrowed to one process with
     * eq.
     */
    public final ComparablePath<UUID> processId = createComparable("processId", UUID.class);

    public final RavenString toActivityName = new RavenString(forProperty("toActivityName"));

    public final RavenString toStateName = new RavenString(forProperty("toStateName"));

    public final RavenString transitionClassifier = new RavenString(forProperty("transitionClassifier"));

    /**
     * Queries the property by the name "transitionTime", which the entity's public accessors
     * store.
     */
    public final DateTimePath<java.util.Date> transitionTime = createDateTime("transitionTime",
	    java.util.Date.class);

    public final RavenString triggerName = new RavenString(forProperty("triggerName"));

    /**
     * The String constructor creates a root path with that variable name, while the Path
     * constructor reuses the type and metadata of an existing path.
     */
    public QWorkflowProcessTransitionHistory(String variable) {
	super(WorkflowProcessTransitionHistory.class, PathMetadataFactory.forVariable(variable));
    }

    public QWorkflowProcessTransitionHistory(Path<? extends WorkflowProcessTransitionHistory> path) {
	super(path.getType(), path.getMetadata());
    }

    public QWorkflowProcessTransitionHistory(PathMetadata<?> metadata) {
	super(WorkflowProcessTransitionHistory.class, metadata);
    }

}
