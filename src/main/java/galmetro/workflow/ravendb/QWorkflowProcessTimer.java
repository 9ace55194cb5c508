/*
 * Querydsl query type for WorkflowProcessTimer, with paths for its id and processId UUIDs, the
 * ignore flag, the name string and nextExecutionDateTime. Conditions built from these paths, such
 * as a time comparison on nextExecutionDateTime combined with a test of the ignore flag, make up
 * RavenDB queries over timer documents.
 */
package galmetro.workflow.ravendb;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.BooleanPath;
import com.mysema.query.types.path.ComparablePath;
import com.mysema.query.types.path.DateTimePath;
import com.mysema.query.types.path.EntityPathBase;

import net.ravendb.querydsl.RavenString;

/**
 * QWorkflowProcessTimer is a Querydsl query type for
 * WorkflowProcessTimer
 */
public class QWorkflowProcessTimer extends EntityPathBase<WorkflowProcessTimer> {

	private static final long serialVersionUID = 773740869;

	public static final QWorkflowProcessTimer workflowProcessTimer = new QWorkflowProcessTimer("workflowProcessTimer");

	public final ComparablePath<java.util.UUID> id = createComparable("id", java.util.UUID.class);

	public final BooleanPath ignore = createBoolean("ignore");

	public final RavenString name = new RavenString(forProperty("name"));

	/**
	 * A DateTimePath over java.util.Date supports before, after, loe and goe, so a query can
	 * select timers whose time lies before or after a given Date.
	 */
	public final DateTimePath<java.util.Date> nextExecutionDateTime = createDateTime("nextExecutionDateTime", java.util.Date.class);

	public final ComparablePath<java.util.UUID> processId = createComparable("processId", java.util.UUID.class);

	public QWorkflowProcessTimer(String variable) {
		super(WorkflowProcessTimer.class, PathMetadataFactory.forVariable(variable));
	}

	public QWorkflowProcessTimer(Path<? extends WorkflowProcessTimer> path) {
		super(path.getType(), path.getMetadata());
	}

	public QWorkflowProcessTimer(PathMetadata<?> metadata) {
		super(WorkflowProcessTimer.class, metadata);
	}

}
