/*
 * Holds the parameter definitions shared by every process: fourteen System parameters, which
 * SYSTEM_PARAMETERS lists and ProcessDefinition puts ahead of each definition's own parameters,
 * and two Temporary identity parameters that the list leaves out. All fields are static finals
 * built once when the class loads, and the class cannot be instantiated.
 */
package galmetro.workflow.core.model;

import java.util.List;
import java.util.UUID;

/**
 * The parameters that every process has.
 */
public final class DefaultDefinitions {

    /**
     * These fields must stay above SYSTEM_PARAMETERS, because static initialisers run from top to
     * bottom; a field declared below the list would still be null when the list is built.
     */
    public static final ParameterDefinition PARAMETER_PROCESS_ID = system("ProcessId", UUID.class);
    public static final ParameterDefinition PARAMETER_PREVIOUS_STATE = system("PreviousState", String.class);
    public static final ParameterDefinition PARAMETER_CURRENT_STATE = system("CurrentState", String.class);
    public static final ParameterDefinition PARAMETER_PREVIOUS_STATE_FOR_DIRECT = system("PreviousStateForDirect", String.class);
    public static final ParameterDefinition PARAMETER_PREVIOUS_STATE_FOR_REVERSE = system("PreviousStateForReverse", String.class);
    public static final ParameterDefinition PARAMETER_PREVIOUS_ACTIVITY = system("PreviousActivity", String.class);
    public static final ParameterDefinition PARAMETER_CURRENT_ACTIVITY = system("CurrentActivity", String.class);
    public static final ParameterDefinition PARAMETER_PREVIOUS_ACTIVITY_FOR_DIRECT = system("PreviousActivityForDirect", String.class);
    public static final ParameterDefinition PARAMETER_PREVIOUS_ACTIVITY_FOR_REVERSE = system("PreviousActivityForReverse", String.class);
    public static final ParameterDefinition PARAMETER_SCHEME_CODE = system("SchemeCode", String.class);
    public static final ParameterDefinition PARAMETER_SCHEME_ID = system("SchemeId", UUID.class);
    public static final ParameterDefinition PARAMETER_IS_PRE_EXECUTION = system("IsPreExecution", Boolean.class);
    /**
     * Parent and root process ids are typed UUID, like the parentProcessId and rootProcessId
     * fields of ProcessInstance.
     */
    public static final ParameterDefinition PARAMETER_PARENT_PROCESS_ID = system("ParentProcessId", UUID.class);
    public static final ParameterDefinition PARAMETER_ROOT_PROCESS_ID = system("RootProcessId", UUID.class);

    /** The user who runs a command. */
    public static final ParameterDefinition PARAMETER_IDENTITY_ID = ParameterDefinition.create("IdentityId", String.class, ParameterPurpose.Temporary);
    /** The user on whose behalf a command runs. */
    public static final ParameterDefinition PARAMETER_IMPERSONATED_IDENTITY_ID = ParameterDefinition.create("ImpersonatedIdentityId", String.class, ParameterPurpose.Temporary);

    /**
     * The system parameters, which every process definition holds.
     */
    public static final List<ParameterDefinition> SYSTEM_PARAMETERS = List.of(PARAMETER_PROCESS_ID, PARAMETER_PREVIOUS_STATE,
            PARAMETER_CURRENT_STATE, PARAMETER_PREVIOUS_STATE_FOR_DIRECT, PARAMETER_PREVIOUS_STATE_FOR_REVERSE,
            PARAMETER_PREVIOUS_ACTIVITY, PARAMETER_CURRENT_ACTIVITY, PARAMETER_PREVIOUS_ACTIVITY_FOR_DIRECT,
            PARAMETER_PREVIOUS_ACTIVITY_FOR_REVERSE, PARAMETER_SCHEME_CODE, PARAMETER_SCHEME_ID,
            PARAMETER_IS_PRE_EXECUTION, PARAMETER_PARENT_PROCESS_ID, PARAMETER_ROOT_PROCESS_ID);

    /**
     * Only a holder of constants, so no instances are needed.
     */
    private DefaultDefinitions() {
    }

    /**
     * Fixes the purpose to System, so each of the fourteen fields built through it gets that
     * purpose.
     */
    private static ParameterDefinition system(String name, Class<?> type) {
        return ParameterDefinition.create(name, type, ParameterPurpose.System);
    }
}
