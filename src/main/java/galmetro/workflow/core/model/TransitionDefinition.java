/*
 * Pairs a source and a target activity with a direction; all three are final and stored without
 * checks, so from and to may be the same activity, or null.
 */
package galmetro.workflow.core.model;

/**
 * A transition from one activity to another.
 */
public class TransitionDefinition {

    private final ActivityDefinition from;
    private final ActivityDefinition to;
    private final TransitionClassifier classifier;

    public TransitionDefinition(ActivityDefinition from, ActivityDefinition to, TransitionClassifier classifier) {
        this.from = from;
        this.to = to;
        this.classifier = classifier;
    }

    public ActivityDefinition getFrom() {
        return from;
    }

    public ActivityDefinition getTo() {
        return to;
    }

    public TransitionClassifier getClassifier() {
        return classifier;
    }
}
