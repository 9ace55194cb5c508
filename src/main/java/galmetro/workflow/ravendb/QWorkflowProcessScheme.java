/*
 * Querydsl query type for WorkflowProcessScheme documents, with one path field per entity
 * property. String properties become RavenString paths, the id and rootSchemeId UUIDs become
 * comparable paths, obsolete becomes a Boolean path, and allowedActivities becomes a RavenList of
 * strings whose elements are themselves RavenString paths. As in QWorkflowProcessInstance, the
 * createList override makes the list field a RavenList.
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
 * QWorkflowProcessScheme is a Querydsl query type for
 * WorkflowProcessScheme
 */
public class QWorkflowProcessScheme extends EntityPathBase<WorkflowProcessScheme> {

    private static final long serialVersionUID = -1818156123;

    public static final QWorkflowProcessScheme workflowProcessScheme = new QWorkflowProcessScheme("workflowProcessScheme");

    /**
     * This field initializer calls the overridden createList. String is the element class and
     * RavenString the element query type, so each activity name in the list is queried as a
     * string.
     */
    public final RavenList<String, RavenString> allowedActivities = this.<String, RavenString> createList("allowedActivities", String.class,
                    RavenString.class, PathInits.DIRECT2);

	public final RavenString definingParameters = new RavenString(forProperty("definingParameters"));

	/**
	 * definingParametersHash has its own path, separate from definingParameters, so queries can
	 * match on the stored hash value directly.
	 */
	public final RavenString definingParametersHash = new RavenString(forProperty("definingParametersHash"));
	
	public final ComparablePath<UUID> id = createComparable("id", UUID.class);

	public final BooleanPath obsolete = createBoolean("obsolete");

	public final RavenString rootSchemeCode = new RavenString(forProperty("rootSchemeCode"));

	public final ComparablePath<UUID> rootSchemeId = createComparable("rootSchemeId", UUID.class);

	public final RavenString scheme = new RavenString(forProperty("scheme"));

	public final RavenString schemeCode = new RavenString(forProperty("schemeCode"));
	
	public final RavenString startingTransition = new RavenString(forProperty("startingTransition"));

	public QWorkflowProcessScheme(String variable) {
		super(WorkflowProcessScheme.class, PathMetadataFactory.forVariable(variable));
	}

	public QWorkflowProcessScheme(Path<? extends WorkflowProcessScheme> path) {
		super(path.getType(), path.getMetadata());
	}

	public QWorkflowProcessScheme(PathMetadata<?> metadata) {
		super(WorkflowProcessScheme.class, metadata);
	}

	/**
	 * Same override as in QWorkflowProcessInstance: it returns a RavenList built on this entity's
	 * property path and passes the raw-cast query type through unchanged.
	 */
	@Override
	protected <A, E extends SimpleExpression<? super A>> RavenList<A, E> createList(final String property,
		    final Class<? super A> type, final Class<? super E> queryType, final PathInits inits) {
		return add(new RavenList<A, E>(type, (Class)queryType, forProperty(property), inits));
	   }
	
}
