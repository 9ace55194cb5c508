package galmetro.workflow.core.model;

/**
 * The direction of a transition.
 */
public enum TransitionClassifier {
    NotSpecified,
    Direct,
    Reverse
}
