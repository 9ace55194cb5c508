package galmetro.workflow.core.model;

/**
 * An activity of a scheme: its name, the state it sets, and whether it ends the process.
 */
public class ActivityDefinition {

    private final String name;
    private final String state;
    private final boolean finalActivity;

    public ActivityDefinition(String name, String state, boolean finalActivity) {
        this.name = name;
        this.state = state;
        this.finalActivity = finalActivity;
    }

    public String getName() {
        return name;
    }

    public String getState() {
        return state;
    }

    public boolean isFinalActivity() {
        return finalActivity;
    }
}
