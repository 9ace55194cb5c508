/*
 * Querydsl query type for WorkflowProcessInstanceStatus that mirrors its three fields: the id and
 * lock UUIDs as comparable paths and status as a numeric Byte path. Queries use these paths to
 * filter status records by id, by lock value or by numeric status.
 */
package galmetro.workflow.ravendb;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.ComparablePath;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.NumberPath;

import java.util.UUID;

/**
 * QWorkflowProcessInstanceStatus is a Querydsl query type for
 * WorkflowProcessInstanceStatus
 */
public class QWorkflowProcessInstanceStatus extends EntityPathBase<WorkflowProcessInstanceStatus> {

    private static final long serialVersionUID = 721205991;

    public static final QWorkflowProcessInstanceStatus workflowProcessInstanceStatus = new QWorkflowProcessInstanceStatus(
	    "workflowProcessInstanceStatus");

    public final ComparablePath<UUID> id = createComparable("id", UUID.class);

    public final ComparablePath<UUID> lock = createComparable("lock", UUID.class);

    /**
     * The NumberPath<Byte> matches the entity's primitive byte field, so eq needs a Byte operand
     * and an int literal must be cast, as in eq((byte) 1).
     */
    public final NumberPath<Byte> status = createNumber("status", Byte.class);

    public QWorkflowProcessInstanceStatus(String variable) {
	super(WorkflowProcessInstanceStatus.class, PathMetadataFactory.forVariable(variable));
    }

    public QWorkflowProcessInstanceStatus(Path<? extends WorkflowProcessInstanceStatus> path) {
	super(path.getType(), path.getMetadata());
    }

    public QWorkflowProcessInstanceStatus(PathMetadata<?> metadata) {
	super(WorkflowProcessInstanceStatus.class, metadata);
    }

}
