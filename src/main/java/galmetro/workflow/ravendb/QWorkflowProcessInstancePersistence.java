/*
 * Querydsl query type for WorkflowProcessInstancePersistence entries, giving RavenString paths for
 * their parameterName and value properties. QWorkflowProcessInstance names this class as the
 * element query type of its persistence list, so these paths describe the entries nested in each
 * process instance.
 */
package galmetro.workflow.ravendb;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.EntityPathBase;

import net.ravendb.querydsl.RavenString;

/**
 * QWorkflowProcessInstancePersistence is a Querydsl query type for WorkflowProcessInstancePersistence
 */
public class QWorkflowProcessInstancePersistence extends EntityPathBase<WorkflowProcessInstancePersistence> {

    private static final long serialVersionUID = 797763786;

    /**
     * Default root instance; its variable name matches the field name.
     */
    public static final QWorkflowProcessInstancePersistence workflowProcessInstancePersistence = new QWorkflowProcessInstancePersistence("workflowProcessInstancePersistence");

    public final RavenString parameterName = new RavenString(forProperty("parameterName"));

    public final RavenString value = new RavenString(forProperty("value"));

    public QWorkflowProcessInstancePersistence(String variable) {
        super(WorkflowProcessInstancePersistence.class, PathMetadataFactory.forVariable(variable));
    }

    public QWorkflowProcessInstancePersistence(Path<? extends WorkflowProcessInstancePersistence> path) {
        super(path.getType(), path.getMetadata());
    }

    /**
     * The metadata constructor binds to the PathMetadata it is given, for example a property path
     * under a parent, while keeping WorkflowProcessInstancePersistence as the type.
     */
    public QWorkflowProcessInstancePersistence(PathMetadata<?> metadata) {
        super(WorkflowProcessInstancePersistence.class, metadata);
    }

}
