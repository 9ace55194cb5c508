/*
 * Querydsl query type for WorkflowProcessInstance documents, exposing each stored property as a
 * typed path for building RavenDB queries. String properties use RavenString, the UUID properties
 * use comparable paths, the flag uses a Boolean path, and the nested persistence list is a
 * RavenList whose elements use QWorkflowProcessInstancePersistence. The createList override at the
 * end is what lets the persistence field be declared as a RavenList rather than a plain Querydsl
 * list path.
 */
package galmetro.workflow.ravendb;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.expr.SimpleExpression;
import com.mysema.query.types.path.BooleanPath;
import com.mysema.query.types.path.ComparablePath;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.PathInits;

import java.util.UUID;

import net.ravendb.querydsl.RavenList;
import net.ravendb.querydsl.RavenString;

/**
 * QWorkflowProcessInstance is a Querydsl query type for
 * WorkflowProcessInstance
 */
public class QWorkflowProcessInstance extends EntityPathBase<WorkflowProcessInstance> {

    private static final long serialVersionUID = 2056454805;

    /**
     * Shared root instance whose variable name equals the field name; code that needs two
     * independent aliases of this type in one query builds a second instance with a different
     * variable.
     */
    public static final QWorkflowProcessInstance workflowProcessInstance = new QWorkflowProcessInstance(
	    "workflowProcessInstance");

    public final RavenString activityName = new RavenString(forProperty("activityName"));

    public final BooleanPath determiningParametersChanged = createBoolean("determiningParametersChanged");

    public final ComparablePath<UUID> id = createComparable("id", UUID.class);

    /**
     * parentProcessId and rootProcessId are separate comparable UUID paths, one for each of the
     * entity's two UUID fields with those names.
     */
    public final ComparablePath<UUID> parentProcessId = createComparable("parentProcessId", UUID.class);

    /**
     * This field initializer runs after the EntityPathBase constructor and dispatches to the
     * overriding createList below. The second type argument names
     * QWorkflowProcessInstancePersistence as the query type for each element.
     */
    public final RavenList<WorkflowProcessInstancePersistence, QWorkflowProcessInstancePersistence> persistence = this
	    .<WorkflowProcessInstancePersistence, QWorkflowProcessInstancePersistence> createList("persistence",
		    WorkflowProcessInstancePersistence.class, QWorkflowProcessInstancePersistence.class, PathInits.DIRECT2);

    public final RavenString previousActivity = new RavenString(forProperty("previousActivity"));

    public final RavenString previousActivityForDirect = new RavenString(forProperty("previousActivityForDirect"));

    public final RavenString previousActivityForReverse = new RavenString(forProperty("previousActivityForReverse"));

    public final RavenString previousState = new RavenString(forProperty("previousState"));

    public final RavenString previousStateForDirect = new RavenString(forProperty("previousStateForDirect"));

    public final RavenString previousStateForReverse = new RavenString(forProperty("previousStateForReverse"));

    public final ComparablePath<UUID> rootProcessId = createComparable("rootProcessId", UUID.class);

    public final ComparablePath<UUID> schemeId = createComparable("schemeId", UUID.class);

    public final RavenString stateName = new RavenString(forProperty("stateName"));

    public QWorkflowProcessInstance(String variable) {
	super(WorkflowProcessInstance.class, PathMetadataFactory.forVariable(variable));
    }

    public QWorkflowProcessInstance(Path<? extends WorkflowProcessInstance> path) {
	super(path.getType(), path.getMetadata());
    }

    public QWorkflowProcessInstance(PathMetadata<?> metadata) {
	super(WorkflowProcessInstance.class, metadata);
    }

    /**
     * Overrides Querydsl's createList so that it returns a RavenList. The raw Class cast widens
     * the Class<? super E> argument to fit RavenList's constructor, and add returns that same list
     * as the result. The parameter named type is passed on as the element class.
     */
    @Override
    protected <A, E extends SimpleExpression<? super A>> RavenList<A, E> createList(final String property,
	    final Class<? super A> type, final Class<? super E> queryType, final PathInits inits) {
	return add(new RavenList<A, E>(type, (Class)queryType, forProperty(property), inits));
    }

}
