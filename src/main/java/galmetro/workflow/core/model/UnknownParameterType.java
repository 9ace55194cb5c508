package galmetro.workflow.core.model;

/**
 * The type of a stored parameter that the scheme does not declare. Its value stays raw text.
 */
public final class UnknownParameterType {

    private UnknownParameterType() {
    }
}
