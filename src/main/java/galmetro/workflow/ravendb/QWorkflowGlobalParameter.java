/*
 * Querydsl query type that lets RavenDB queries refer to the id, name, type and value properties
 * of WorkflowGlobalParameter documents as typed paths. A query starts from the shared static
 * instance, or from a new instance built from a variable name, an existing path or path metadata,
 * and its conditions are formed from the public path fields.
 */
package galmetro.workflow.ravendb;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.ComparablePath;
import com.mysema.query.types.path.EntityPathBase;

import net.ravendb.querydsl.RavenString;

/**
 * QWorkflowGlobalParameter is a Querydsl query type for WorkflowGlobalParameter
 */
public class QWorkflowGlobalParameter extends EntityPathBase<WorkflowGlobalParameter> {

	private static final long serialVersionUID = 698679735;

	public static final QWorkflowGlobalParameter workflowGlobalParameter = new QWorkflowGlobalParameter(
			"workflowGlobalParameter");

	/**
	 * The id path is comparable, so ordering and range conditions, not only equality, can be
	 * applied to UUID values.
	 */
	public final ComparablePath<java.util.UUID> id = createComparable("id", java.util.UUID.class);
	
	/**
	 * name, type and value are RavenString paths built with forProperty, so each condition targets
	 * the stored property of exactly that name.
	 */
	public final RavenString name = new RavenString(forProperty("name"));

	public final RavenString type = new RavenString(forProperty("type"));

	public final RavenString value = new RavenString(forProperty("value"));

	public QWorkflowGlobalParameter(String variable) {
		super(WorkflowGlobalParameter.class, PathMetadataFactory.forVariable(variable));
	}

	public QWorkflowGlobalParameter(Path<? extends WorkflowGlobalParameter> path) {
		super(path.getType(), path.getMetadata());
	}

	public QWorkflowGlobalParameter(PathMetadata<?> metadata) {
		super(WorkflowGlobalParameter.class, metadata);
	}

}
