/*
 * Querydsl query type for WorkflowScheme with RavenString paths for code, id and scheme. Unlike
 * the other query types here that have an id, this one treats id as a string path rather than a
 * comparable UUID path, so conditions on it take String values.
 */
package galmetro.workflow.ravendb;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.EntityPathBase;

import net.ravendb.querydsl.RavenString;

/**
 * QWorkflowScheme is a Querydsl query type for WorkflowScheme
 */
public class QWorkflowScheme extends EntityPathBase<WorkflowScheme> {

	private static final long serialVersionUID = 639940628;

	/**
	 * Shared default instance; its variable name equals the field name.
	 */
	public static final QWorkflowScheme workflowScheme = new QWorkflowScheme("workflowScheme");

	public final RavenString code = new RavenString(forProperty("code"));

	public final RavenString id = new RavenString(forProperty("id"));

	public final RavenString scheme = new RavenString(forProperty("scheme"));

	public QWorkflowScheme(String variable) {
		super(WorkflowScheme.class, PathMetadataFactory.forVariable(variable));
	}

	public QWorkflowScheme(Path<? extends WorkflowScheme> path) {
		super(path.getType(), path.getMetadata());
	}

	public QWorkflowScheme(PathMetadata<?> metadata) {
		super(WorkflowScheme.class, metadata);
	}

}
