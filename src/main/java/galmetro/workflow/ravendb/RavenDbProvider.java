/*
 * Persists workflow state in RavenDB. The stored data is process instance documents with their
 * persisted parameters, one status document per process, transition history, timers, process
 * schemes looked up by code and a hash of their defining parameters, raw schemes by code, and
 * global parameters held as JSON text. Each store access opens its own session from the shared
 * document store inside try-with-resources, loads or queries, changes the tracked documents and
 * calls saveChanges, so no session outlives a call. Bulk updates and deletes run in loops that
 * re-query with waitForNonStaleResultsAsOfNow until a round finds nothing. init must supply the
 * runtime before history or timer methods run. setWorkflowInitialized must create the status
 * document before any other status setter is used.
 */
package galmetro.workflow.ravendb;

import com.fasterxml.jackson.core.type.TypeReference;
import com.mysema.query.types.expr.BooleanExpression;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.ravendb.client.IDocumentSession;
import net.ravendb.client.document.DocumentQueryCustomizationFactory;
import net.ravendb.client.document.DocumentStore;

import galmetro.workflow.core.DefiningParametersSerializer;
import galmetro.workflow.core.HashHelper;
import galmetro.workflow.core.fault.ImpossibleToSetStatusException;
import galmetro.workflow.core.fault.ProcessAlreadyExistsException;
import galmetro.workflow.core.fault.ProcessNotFoundException;
import galmetro.workflow.core.fault.SchemeAlreadyExistsException;
import galmetro.workflow.core.fault.SchemeLocation;
import galmetro.workflow.core.fault.SchemeNotFoundException;
import galmetro.workflow.core.fault.StatusNotDefinedException;
import galmetro.workflow.core.model.DefaultDefinitions;
import galmetro.workflow.core.model.ParameterDefinition;
import galmetro.workflow.core.model.ParameterDefinitionWithValue;
import galmetro.workflow.core.model.ParameterPurpose;
import galmetro.workflow.core.model.ProcessDefinition;
import galmetro.workflow.core.model.ProcessInstance;
import galmetro.workflow.core.model.SchemeDefinition;
import galmetro.workflow.core.model.TransitionClassifier;
import galmetro.workflow.core.model.TransitionDefinition;
import galmetro.workflow.core.model.UnknownParameterType;
import galmetro.workflow.core.persistence.ErrorLevel;
import galmetro.workflow.core.persistence.ProcessStatus;
import galmetro.workflow.core.provider.WorkflowDocumentProvider;
import galmetro.workflow.core.runtime.ParametersSerializer;
import galmetro.workflow.core.runtime.ProcessHistoryItem;
import galmetro.workflow.core.runtime.TimerToExecute;
import galmetro.workflow.core.runtime.WorkflowRuntime;
import galmetro.workflow.core.util.CollectionUtil;
import galmetro.workflow.core.util.DocumentUtil;
import galmetro.workflow.core.util.JsonConvert;
import galmetro.workflow.core.util.StringUtil;

import org.w3c.dom.Document;

/**
 * Workflow provider that stores processes, timers, schemes and global parameters in RavenDB.
 */
public class RavenDbProvider implements WorkflowDocumentProvider {
    /**
     * All sessions in this class are opened from this one store; it is initialized in the
     * constructor and handed out by getDocumentStore.
     */
    private final DocumentStore documentStore;

    /**
     * Set only by init, not by the constructor. updatePersistenceState and getTimersToExecute read
     * the current time from it, so init has to run before either of them.
     */
    private WorkflowRuntime runtime;

    /**
     * Creates the provider and initializes the given document store.
     *
     * @param documentStore
     */
    public RavenDbProvider(DocumentStore documentStore) {
        this.documentStore = documentStore;
        // Initializing here means every later openSession call in this class runs against an
        // already initialized store.
        this.documentStore.initialize();
    }

    /**
     * Sets the runtime used by this provider.
     *
     * @param runtime
     */
    public void init(WorkflowRuntime runtime) {
        this.runtime = runtime;
    }

    /**
     * Creates the instance document keyed by the process id, at the scheme's initial activity and
     * its state. It throws ProcessAlreadyExistsException when a document with that id is already
     * stored. No status document is created; setWorkflowInitialized does that as a separate step.
     */
    public void initializeProcess(ProcessInstance processInstance) {
        try(IDocumentSession session = this.documentStore.openSession())
        {

            WorkflowProcessInstance oldProcess = session.load(WorkflowProcessInstance.class, processInstance.getProcessId());
            if (oldProcess != null)
                throw new ProcessAlreadyExistsException(processInstance.getProcessId());

            WorkflowProcessInstance newProcess = new WorkflowProcessInstance();
            newProcess.setId(processInstance.getProcessId());
            newProcess.setSchemeId(processInstance.getSchemeId());
            newProcess.setActivityName(processInstance.getProcessScheme().getInitialActivity().getName());
            newProcess.setStateName(processInstance.getProcessScheme().getInitialActivity().getState());
            newProcess.setRootProcessId(processInstance.getRootProcessId());
            newProcess.setParentProcessId(processInstance.getParentProcessId());
            // An empty list rather than null, because savePersistenceParameters writes nothing
            // when this list is null.
            newProcess.setPersistence(new ArrayList<>());

            session.store(newProcess);
            session.saveChanges();
        }
    }

    /**
     * Rebinds without touching the stored determining-parameters-changed flag.
     */
    public void bindProcessToNewScheme(ProcessInstance processInstance) throws ProcessNotFoundException {

        bindProcessToNewScheme(processInstance, false);
    }

    /**
     * Binds the process to the scheme of the given instance.
     *
     * @param processInstance
     * @param resetIsDeterminingParametersChanged
     * @throws ProcessNotFoundException
     */
    public void bindProcessToNewScheme(ProcessInstance processInstance, boolean resetIsDeterminingParametersChanged) throws ProcessNotFoundException {
        try(IDocumentSession session = this.documentStore.openSession())
        {
            WorkflowProcessInstance oldProcess = session.load(WorkflowProcessInstance.class, processInstance.getProcessId());
            if (oldProcess == null) {
                throw new ProcessNotFoundException(processInstance.getProcessId());
            }
            // Only the scheme id changes; activity, state and persisted parameters keep their
            // stored values. The changed flag is cleared only when
            // resetIsDeterminingParametersChanged is true.
            oldProcess.setSchemeId(processInstance.getSchemeId());
            if (resetIsDeterminingParametersChanged) {
                oldProcess.setDeterminingParametersChanged(false);
            }
            session.saveChanges();
        }
    }

    /**
     * Adds persisted and then system parameters read from the store. The system part throws
     * ProcessNotFoundException when no instance document exists.
     */
    public void fillProcessParameters(ProcessInstance processInstance) {
        processInstance.addParameters(getProcessParameters(processInstance.getProcessId(), processInstance.getProcessScheme()));
    }

    /**
     * Adds only the Persistence-purpose values stored on the instance document; yields nothing
     * when the document or its list is missing.
     */
    public void fillPersistedProcessParameters(ProcessInstance processInstance) {
        processInstance.addParameters(getPersistedProcessParameters(processInstance.getProcessId(), processInstance.getProcessScheme()));
    }

    /**
     * Adds the fourteen system values built from the stored instance document and the scheme.
     */
    public void fillSystemProcessParameters(ProcessInstance processInstance) {
        processInstance.addParameters(getSystemProcessParameters(processInstance.getProcessId(), processInstance.getProcessScheme()));
    }

    /**
     * Collects the instance's Persistence-purpose parameters as text, then merges them into the
     * stored persistence list by parameter name. The whole merge is saved in a single saveChanges
     * call.
     */
    public void savePersistenceParameters(ProcessInstance processInstance) {
        List<ParameterDefinitionWithValue> parametersToPersistList = new ArrayList<>();
        processInstance
                .getProcessParameters()
                .forEach(processParameter ->
                {
                    if (processParameter.getPurpose() == ParameterPurpose.Persistence) {
                        ParameterDefinitionWithValue parameterDefinitionWithValue = new ParameterDefinitionWithValue();
                        parameterDefinitionWithValue.setParameterDefinition(processParameter);

                        // Parameters of UnknownParameterType hold the raw stored text that
                        // getPersistedProcessParameters put there, so they are written back
                        // unchanged instead of being serialized a second time.
                        if (processParameter.getType().equals(UnknownParameterType.class)) {
                            parameterDefinitionWithValue.setValue(processParameter.getValue());
                        } else {
                            parameterDefinitionWithValue.setValue(ParametersSerializer.serialize(processParameter.getValue()));
                        }
                        parametersToPersistList.add(parameterDefinitionWithValue);
                    }
                });
        try(IDocumentSession session = this.documentStore.openSession())
        {
            WorkflowProcessInstance process = session.load(WorkflowProcessInstance.class, processInstance.getProcessId());
            // When the instance document is missing or its persistence list is null, nothing is
            // written and the collected values are dropped without an error.
            if (process != null && process.getPersistence() != null) {
                List<WorkflowProcessInstancePersistence>  persistedParameters= process.getPersistence();
                for (ParameterDefinitionWithValue parameterDefinitionWithValue : parametersToPersistList) {

                    WorkflowProcessInstancePersistence persistence = CollectionUtil.singleOrDefault(persistedParameters, new CollectionUtil.ItemCondition<WorkflowProcessInstancePersistence>()
                    {
                        @Override
                        public boolean check(WorkflowProcessInstancePersistence pp) {
                            return pp.getParameterName().equals(parameterDefinitionWithValue.getName());
                        }
                    });

                    // Merge rules per name: no stored entry and a String value appends an entry; a
                    // stored entry and a String value overwrites it; a stored entry and a
                    // non-String value removes it (null counts, since instanceof is false for
                    // null); no entry and a non-String value is skipped. For example, Amount="42"
                    // with no stored entry appends Amount=42.
                    if (persistence == null) {
                        if (parameterDefinitionWithValue.getValue() instanceof String) {
                            persistence = new WorkflowProcessInstancePersistence();
                            persistence.setParameterName(parameterDefinitionWithValue.getName());
                            persistence.setValue((String) parameterDefinitionWithValue.getValue());
                            process.getPersistence().add(persistence);
                        }
                    } else {
                        if (parameterDefinitionWithValue.getValue() instanceof String)
                            persistence.setValue((String) parameterDefinitionWithValue.getValue());
                        else
                            process.getPersistence().remove(persistence);
                    }
                }
                // The document is already tracked from load, so saveChanges would also pick up the
                // list changes.
                session.store(process);
                session.saveChanges();
            }
        }
    }

    /**
     * On the first call, creates the status document with a fresh random lock. Later calls only
     * reset the status to Initialized and keep the existing lock. setWorkflowRunning and
     * setCustomStatus throw StatusNotDefinedException until this has run once.
     */
    public void setWorkflowInitialized(ProcessInstance processInstance) {
        try (IDocumentSession session = this.documentStore.openSession())
        {

            WorkflowProcessInstanceStatus instanceStatus = session.load(WorkflowProcessInstanceStatus.class, processInstance.getProcessId());
            if (instanceStatus == null) {
                instanceStatus = new WorkflowProcessInstanceStatus();
                instanceStatus.setId(processInstance.getProcessId());
                instanceStatus.setLock(UUID.randomUUID());
                instanceStatus.setStatus(ProcessStatus.Initialized.getId());
                session.store(instanceStatus);
            } else {
                instanceStatus.setStatus(ProcessStatus.Initialized.getId());
                session.store(instanceStatus);
            }
            session.saveChanges();
        }
    }

    /**
     * Goes through setCustomStatus, which needs an existing status document and applies no
     * transition rule.
     */
    public void setWorkflowIdled(ProcessInstance processInstance) {
        setCustomStatus(processInstance.getProcessId(), ProcessStatus.Idled);
    }

    /**
     * Unlike setCustomStatus, this setter checks the transition. It throws
     * StatusNotDefinedException when no status document exists and ImpossibleToSetStatusException
     * when the process is already Running. Each successful call replaces the lock with a new
     * random UUID.
     */
    public void setWorkflowRunning(ProcessInstance processInstance) {
        try(IDocumentSession session = this.documentStore.openSession())
        {
            WorkflowProcessInstanceStatus instanceStatus = session.load(WorkflowProcessInstanceStatus.class, processInstance.getProcessId());
            if (instanceStatus == null) {
                throw new StatusNotDefinedException();
            }
            if (instanceStatus.getStatus() == ProcessStatus.Running.getId()) {
                throw new ImpossibleToSetStatusException();
            }
            instanceStatus.setLock(UUID.randomUUID());
            instanceStatus.setStatus(ProcessStatus.Running.getId());
            session.store(instanceStatus);

            session.saveChanges();

        }
    }

    public void setWorkflowFinalized(ProcessInstance processInstance) {
        setCustomStatus(processInstance.getProcessId(), ProcessStatus.Finalized);
    }

    /**
     * Only the Terminated status is written, through setCustomStatus.
     */
    public void setWorkflowTerminated(ProcessInstance processInstance, ErrorLevel level, String errorMessage) {
        setCustomStatus(processInstance.getProcessId(), ProcessStatus.Terminated);
    }

    /**
     * Sets all running processes to the idled status.
     */
    public void resetWorkflowRunning() {
        // Each round queries Running statuses with a wait for non-stale results, sets them to
        // Idled and saves, in a fresh session. The loop ends when a round finds none, which also
        // covers Running documents that one query result did not include.
        while (true) {
            try(IDocumentSession session = this.documentStore.openSession())
            {
                QWorkflowProcessInstanceStatus qWorkflowProcessInstanceStatus = QWorkflowProcessInstanceStatus.workflowProcessInstanceStatus;
                List<WorkflowProcessInstanceStatus> instanceStatusList = session.query(WorkflowProcessInstanceStatus.class).
                        customize(new DocumentQueryCustomizationFactory().waitForNonStaleResultsAsOfNow()).
                        where(qWorkflowProcessInstanceStatus.status.eq(ProcessStatus.Running.getId())).
                        toList();

                // The break leaves the try block, so the session is closed before the method
                // returns.
                if (instanceStatusList.isEmpty())
                    break;

                for (WorkflowProcessInstanceStatus workflowProcessInstanceStatus : instanceStatusList) {
                    workflowProcessInstanceStatus.setStatus(ProcessStatus.Idled.getId());
                }
                session.saveChanges();
            }

        }
    }

    /**
     * Moves the stored instance to the transition's target activity and records a history entry.
     * The history entry is written even when no instance document exists; only the instance
     * updates are skipped then.
     */
    public void updatePersistenceState(ProcessInstance processInstance, TransitionDefinition transition) {
        ParameterDefinitionWithValue paramIdentityId = processInstance.getParameter(DefaultDefinitions.PARAMETER_IDENTITY_ID);
        ParameterDefinitionWithValue paramImpIdentityId = processInstance.getParameter(DefaultDefinitions.PARAMETER_IMPERSONATED_IDENTITY_ID);
        // Identity fallbacks: a missing identity parameter gives "", and a missing impersonated
        // identity falls back to the identity. For example, identity "u1" with no impersonation
        // makes both actor and executor "u1"; adding impersonated "u2" makes the actor "u2" and
        // the executor "u1".
        String identityId = paramIdentityId == null ? "" : (String) paramIdentityId.getValue();
        String impIdentityId = paramImpIdentityId == null ? identityId : (String) paramImpIdentityId.getValue();
        try(IDocumentSession session = this.documentStore.openSession())
        {

            WorkflowProcessInstance instance = session.load(WorkflowProcessInstance.class, processInstance.getProcessId());
            if (instance != null) {
                // The target state overwrites the stored state only when it is non-empty. An
                // activity without a state therefore keeps the last state name, while the activity
                // name always changes.
                if (!StringUtil.isNullOrEmpty(transition.getTo().getState()))
                    instance.setStateName(transition.getTo().getState());

                instance.setActivityName(transition.getTo().getName());
                instance.setPreviousActivity(transition.getFrom().getName());

                if (!StringUtil.isNullOrEmpty(transition.getFrom().getState()))
                    instance.setPreviousState(transition.getFrom().getState());

                // Direct and Reverse transitions each keep their own previous activity and state.
                // Other classifiers update only the general previous fields set above.
                if (transition.getClassifier() == TransitionClassifier.Direct) {
                    instance.setPreviousActivityForDirect(transition.getFrom().getName());
                    if (!StringUtil.isNullOrEmpty(transition.getFrom().getState())) {
                        instance.setPreviousStateForDirect(transition.getFrom().getState());
                    }
                } else {
                    if (transition.getClassifier() == TransitionClassifier.Reverse) {
                        instance.setPreviousActivityForReverse(transition.getFrom().getName());
                        if (!StringUtil.isNullOrEmpty(transition.getFrom().getState())) {
                            instance.setPreviousStateForReverse(transition.getFrom().getState());
                        }
                    }
                }

                // Parent and root ids are copied from the in-memory instance on every transition,
                // overwriting what initializeProcess stored.
                instance.setParentProcessId(processInstance.getParentProcessId());
                instance.setRootProcessId(processInstance.getRootProcessId());
            }

            WorkflowProcessTransitionHistory history = new WorkflowProcessTransitionHistory();
            history.setActorIdentityId(impIdentityId);
            history.setExecutorIdentityId(identityId);
            history.setId(UUID.randomUUID());
            history.setFinalised(transition.getTo().isFinalActivity());
            history.setProcessId(processInstance.getProcessId());
            history.setFromActivityName(transition.getFrom().getName());
            history.setFromStateName(transition.getFrom().getState());
            history.setToActivityName(transition.getTo().getName());
            history.setToStateName(transition.getTo().getState());
            // Stored as text; getProcessHistory parses this text back into the classifier, so the
            // two must stay in step.
            history.setTransitionClassifier(transition.getClassifier().toString());
            // Uses the runtime clock rather than the system clock, so init must have supplied the
            // runtime.
            history.setTransitionTime(runtime.getRuntimeDateTimeNow());
            // The trigger is the executed timer's name when it is non-empty; otherwise it is the
            // current command.
            history.setTriggerName(StringUtil.isNullOrEmpty(processInstance.getExecutedTimer()) ? processInstance.getCurrentCommand() : processInstance.getExecutedTimer());

            session.store(history);
            session.saveChanges();
        }

    }

    public boolean isProcessExists(UUID processId) {
        try(IDocumentSession session = this.documentStore.openSession())
        {
            // Checks only the instance document; a process that has just a status document counts
            // as not existing.
            return session.load(WorkflowProcessInstance.class, processId) != null;
        }
    }

    /**
     * Returns the status of the process.
     *
     * @param processId
     * @return Workflow process status.
     */
    public ProcessStatus getInstanceStatus(UUID processId) {
        try(IDocumentSession session = this.documentStore.openSession())
        {
            WorkflowProcessInstanceStatus instance = session.load(WorkflowProcessInstanceStatus.class, processId);
            // A missing status document yields NotFound rather than an exception, unlike the
            // status setters.
            if (instance == null)
                return ProcessStatus.NotFound;
            // Maps the stored numeric id back to the enum through ProcessStatus.getById.
            return ProcessStatus.getById(instance.getStatus());
        }
    }

    /**
     * Updates the information about a custom status of the process.
     *
     * @param processId
     * @param status
     */
    private void setCustomStatus(UUID processId, ProcessStatus status) {
        // Shared by the Idled, Finalized and Terminated setters. It requires the status document
        // to exist but checks no current status, and it leaves the lock unchanged.
        try(IDocumentSession session = this.documentStore.openSession())
        {
            WorkflowProcessInstanceStatus instanceStatus = session.load(WorkflowProcessInstanceStatus.class, processId);
            if (instanceStatus == null) {
                throw new StatusNotDefinedException();
            }
            instanceStatus.setStatus(status.getId());
            session.store(instanceStatus);
            session.saveChanges();
        }
    }

    /**
     * Returns all process parameters.
     *
     * @param processId
     * @param processDefinition
     */
    private Collection<ParameterDefinitionWithValue> getProcessParameters(UUID processId, ProcessDefinition processDefinition) {
        // Sized from the definition's parameter count as a capacity hint only. Persisted values
        // come first, then system values, each read in its own session.
        List<ParameterDefinitionWithValue> parameters = new ArrayList<>(processDefinition.getParameters().size());

        parameters.addAll(getPersistedProcessParameters(processId, processDefinition));
        parameters.addAll(getSystemProcessParameters(processId, processDefinition));
        return parameters;
    }

    /**
     * Returns system parameters of the process.
     *
     * @param processId
     * @param processDefinition
     */
    private Collection<ParameterDefinitionWithValue> getSystemProcessParameters(UUID processId, ProcessDefinition processDefinition) {
        // Throws ProcessNotFoundException when no instance document exists, unlike the
        // persisted-parameter read, which returns an empty list.
        WorkflowProcessInstance processInstance = getProcessInstance(processId);
        // Narrows the scheme's parameters to System purpose; each createSystemParameter call below
        // searches only this subset.
        Collection<ParameterDefinition> systemParameters = CollectionUtil.where(processDefinition.getParameters(), new CollectionUtil.ItemCondition<ParameterDefinition>()
        {
            @Override
            public boolean check(ParameterDefinition p) {
                return p.getPurpose() == ParameterPurpose.System;
            }
        });
        List<ParameterDefinitionWithValue> parameters = new ArrayList<>(systemParameters.size());
        // Fourteen values in a fixed order. Each DefaultDefinitions constant supplies only a name,
        // and the attached definition is the scheme's own System parameter of that name. State and
        // activity values are the ones updatePersistenceState stored.
        parameters.add(createSystemParameter(systemParameters, DefaultDefinitions.PARAMETER_PROCESS_ID, processId));
        parameters.add(createSystemParameter(systemParameters, DefaultDefinitions.PARAMETER_PREVIOUS_STATE, processInstance.getPreviousState()));
        parameters.add(createSystemParameter(systemParameters, DefaultDefinitions.PARAMETER_CURRENT_STATE, processInstance.getStateName()));
        parameters.add(createSystemParameter(systemParameters, DefaultDefinitions.PARAMETER_PREVIOUS_STATE_FOR_DIRECT, processInstance.getPreviousStateForDirect()));
        parameters.add(createSystemParameter(systemParameters, DefaultDefinitions.PARAMETER_PREVIOUS_STATE_FOR_REVERSE, processInstance.getPreviousStateForReverse()));
        parameters.add(createSystemParameter(systemParameters, DefaultDefinitions.PARAMETER_PREVIOUS_ACTIVITY, processInstance.getPreviousActivity()));
        parameters.add(createSystemParameter(systemParameters, DefaultDefinitions.PARAMETER_CURRENT_ACTIVITY, processInstance.getActivityName()));
        parameters.add(createSystemParameter(systemParameters, DefaultDefinitions.PARAMETER_PREVIOUS_ACTIVITY_FOR_DIRECT, processInstance.getPreviousActivityForDirect()));
        parameters.add(createSystemParameter(systemParameters, DefaultDefinitions.PARAMETER_PREVIOUS_ACTIVITY_FOR_REVERSE, processInstance.getPreviousActivityForReverse()));
        // The scheme code comes from the process definition's name, not from any field of the
        // stored instance.
        parameters.add(createSystemParameter(systemParameters, DefaultDefinitions.PARAMETER_SCHEME_CODE, processDefinition.getName()));
        parameters.add(createSystemParameter(systemParameters, DefaultDefinitions.PARAMETER_SCHEME_ID, processInstance.getSchemeId()));
        // Values read back from the store are never pre-execution, so this is fixed to FALSE.
        parameters.add(createSystemParameter(systemParameters, DefaultDefinitions.PARAMETER_IS_PRE_EXECUTION, Boolean.FALSE));
        parameters.add(createSystemParameter(systemParameters, DefaultDefinitions.PARAMETER_PARENT_PROCESS_ID, processInstance.getParentProcessId()));
        parameters.add(createSystemParameter(systemParameters, DefaultDefinitions.PARAMETER_ROOT_PROCESS_ID, processInstance.getRootProcessId()));

        return parameters;
    }

    /**
     * Creates a system parameter value for the definition with the given name.
     *
     * @param systemParameters
     * @param definition
     * @param value
     */
    private ParameterDefinitionWithValue createSystemParameter(Collection<ParameterDefinition> systemParameters, ParameterDefinition definition, Object value) {
        // Matches on name only, so the returned definition object comes from the scheme, and the
        // passed definition serves just as the source of the name.
        ParameterDefinition parameterDefinition = CollectionUtil.single(systemParameters, new CollectionUtil.ItemCondition<ParameterDefinition>()
        {
           @Override
           public boolean check(ParameterDefinition sp) {
                return sp.getName().equals(definition.getName());
            }
        });
        return ParameterDefinitionWithValue.create(parameterDefinition, value);
    }

    /**
     * Returns process parameters that must be stored in persistence storage.
     *
     * @param processId
     * @param processDefinition
     */
    private Collection<ParameterDefinitionWithValue> getPersistedProcessParameters(UUID processId, ProcessDefinition processDefinition) {
        // Reads the stored name/text pairs and turns them into typed values, using the scheme's
        // Persistence definitions to choose each target type.
        Collection<ParameterDefinition> persistenceParameters = processDefinition.getPersistenceParameters();
        Collection<WorkflowProcessInstancePersistence> persistedParameters;
        List<ParameterDefinitionWithValue> parameters = new ArrayList<>();

        try(IDocumentSession session = this.documentStore.openSession())
        {
            WorkflowProcessInstance process = session.load(WorkflowProcessInstance.class, processId);
            // A missing instance document or a null list yields an empty result instead of an
            // exception.
            if (process == null || process.getPersistence() == null) {
                return parameters;
            }
            // The loaded list is kept after the session closes; the loop below works on these
            // already loaded entries and makes no further store calls.
            persistedParameters = process.getPersistence();
        }

        for (WorkflowProcessInstancePersistence persistedParameter : persistedParameters) {
            ParameterDefinition parameterDefinition = CollectionUtil.firstOrDefault(persistenceParameters, new CollectionUtil.ItemCondition<ParameterDefinition>()
            {
                @Override
                public boolean check(ParameterDefinition p) {
                    return p.getName().equals(persistedParameter.getParameterName());
                }
            });

            // Stored names with no matching definition in the scheme come back as
            // UnknownParameterType carrying the raw text. savePersistenceParameters can then write
            // them back unchanged rather than deserializing them.
            if (parameterDefinition == null) {
                parameterDefinition = ParameterDefinition.create(persistedParameter.getParameterName(), UnknownParameterType.class, ParameterPurpose.Persistence);
                parameters.add(ParameterDefinitionWithValue.create(parameterDefinition, persistedParameter.getValue()));
                continue;
            }

            // Known names are deserialized into the definition's type, the reverse of the
            // ParametersSerializer.serialize step in savePersistenceParameters.
            parameters.add(ParameterDefinitionWithValue.create(parameterDefinition, ParametersSerializer.deserialize(persistedParameter.getValue(), parameterDefinition.getType())));
        }
        return parameters;
    }

    /**
     * Returns detailed information about the process.
     *
     * @param processId
     * @return Workflow process instance.
     */
    private WorkflowProcessInstance getProcessInstance(UUID processId) throws ProcessNotFoundException {


        try(IDocumentSession session = this.documentStore.openSession())
        {
            // Loading by id needs no index, so a freshly stored instance is found without waiting
            // for non-stale results.
            WorkflowProcessInstance processInstance = session.load(WorkflowProcessInstance.class, processId);
            if (processInstance == null) {
                throw new ProcessNotFoundException(processId);
            }
            return processInstance;
        }
    }

    /**
     * Deletes the ids one after another, each with its own sessions. If one deletion throws, the
     * ids before it stay deleted.
     */
    public void deleteProcess(UUID[] processIds) {
        for (UUID id : processIds)
            deleteProcess(id);
    }

    /**
     * Upserts by the (type, name) pair rather than by document id; a new document gets a random
     * UUID id. The value is stored as JSON text produced by JsonConvert.
     */
    public <T> void saveGlobalParameter(String type, String name, T value) {
        try(IDocumentSession session = this.documentStore.openSession())
        {
            QWorkflowGlobalParameter qWorkflowGlobalParameter = QWorkflowGlobalParameter.workflowGlobalParameter;
            // Waiting for non-stale results lets a parameter saved just before be found. Without
            // the wait, the query could miss it and a duplicate could be stored.
            WorkflowGlobalParameter parameter = session.query(WorkflowGlobalParameter.class).
                    customize(new DocumentQueryCustomizationFactory().waitForNonStaleResultsAsOfNow()).
                    where(qWorkflowGlobalParameter.type.eq(type).and(qWorkflowGlobalParameter.name.eq(name))).
                    firstOrDefault();

            if(parameter == null) {
                parameter = new WorkflowGlobalParameter();
                parameter.setId(UUID.randomUUID());
                parameter.setType(type);
                parameter.setName(name);
                parameter.setValue(JsonConvert.serializeObject(value));
                session.store(parameter);

            }
            else {
                parameter.setValue(JsonConvert.serializeObject(value));
            }

            session.saveChanges();
        }
    }

    /**
     * Returns null when no parameter matches; otherwise the first match's JSON is deserialized
     * into cls.
     */
    public <T> T loadGlobalParameter(String type, String name, Class<T> cls) {
        try(IDocumentSession session = this.documentStore.openSession())
        {
            QWorkflowGlobalParameter qWorkflowGlobalParameter = QWorkflowGlobalParameter.workflowGlobalParameter;
            WorkflowGlobalParameter parameter = session.query(WorkflowGlobalParameter.class).
                    customize(new DocumentQueryCustomizationFactory().waitForNonStaleResultsAsOfNow()).
                    where(qWorkflowGlobalParameter.type.eq(type).and(qWorkflowGlobalParameter.name.eq(name))).
                    firstOrDefault();

            if (parameter == null)
                return null;
            return JsonConvert.deserializeObject(parameter.getValue(), cls);

        }
    }

    /**
     * Same lookup as the Class overload, but deserializes through a TypeReference so that generic
     * types such as lists keep their element type.
     */
    public <T> T loadGlobalParameter(String type, String name, TypeReference<T> typeReference) {

        try(IDocumentSession session = this.documentStore.openSession())
        {
            QWorkflowGlobalParameter qWorkflowGlobalParameter = QWorkflowGlobalParameter.workflowGlobalParameter;
            WorkflowGlobalParameter parameter = session.query(WorkflowGlobalParameter.class).
                    customize(new DocumentQueryCustomizationFactory().waitForNonStaleResultsAsOfNow()).
                    where(qWorkflowGlobalParameter.type.eq(type).and(qWorkflowGlobalParameter.name.eq(name))).
                    firstOrDefault();

            if (parameter == null)
                return null;
            return JsonConvert.deserializeTypeObject(parameter.getValue(), typeReference);

        }
    }

    /**
     * Pages through every parameter of the type in one session. Both the page size and the skip
     * step equal getMaxNumberOfRequestsPerSession: if that were 30, queries would skip 0, 30, 60
     * and so on until a page comes back empty.
     */
    public <T> Collection<T> loadGlobalParameters(String type, Class<T> cls) {
        Collection<T> result = new ArrayList<>();
        int skip = 0;

        try(IDocumentSession session = this.documentStore.openSession())
        {
            while (true) {
                QWorkflowGlobalParameter qWorkflowGlobalParameter = QWorkflowGlobalParameter.workflowGlobalParameter;
                List<WorkflowGlobalParameter> parameters = session.query(WorkflowGlobalParameter.class).
                        customize(new DocumentQueryCustomizationFactory().waitForNonStaleResultsAsOfNow()).
                        where(qWorkflowGlobalParameter.type.eq(type)).
                        skip(skip).
                        take(session.advanced().getMaxNumberOfRequestsPerSession()).
                        toList();

                result.addAll(CollectionUtil.select(parameters, new CollectionUtil.ItemTransformer<WorkflowGlobalParameter, T>()
                {
                    @Override
                    public T transform(WorkflowGlobalParameter p) {
                        return JsonConvert.deserializeObject(p.getValue(), cls);
                    }
                }));

                // The empty check comes after addAll; an empty page adds nothing, so the result
                // holds every non-empty page read before it.
                if (parameters.isEmpty())
                    return result;
                skip += session.advanced().getMaxNumberOfRequestsPerSession();
            }
        }
    }

    public void deleteGlobalParameters(String type)
    {
        // A null name tells the two-argument overload to delete every parameter of the type.
        deleteGlobalParameters(type, null);
    }

    public void deleteGlobalParameters(String type, String name)
    {
        while (true)
        {
            List<WorkflowGlobalParameter> globalParameterList;
            try(IDocumentSession session = this.documentStore.openSession())
            {
                QWorkflowGlobalParameter qWorkflowGlobalParameter = QWorkflowGlobalParameter.workflowGlobalParameter;
                // A null or empty name selects every parameter of the type; otherwise only
                // parameters whose name matches exactly are selected.
                if(StringUtil.isNullOrEmpty(name))
                    globalParameterList = session.query(WorkflowGlobalParameter.class).
                            customize(new DocumentQueryCustomizationFactory().waitForNonStaleResultsAsOfNow()).
                            where(qWorkflowGlobalParameter.type.eq(type)).
                            toList();
                else
                    globalParameterList = session.query(WorkflowGlobalParameter.class).
                            customize(new DocumentQueryCustomizationFactory().waitForNonStaleResultsAsOfNow()).
                            where(qWorkflowGlobalParameter.type.eq(type).and(qWorkflowGlobalParameter.name.eq(name))).
                            toList();

                for (WorkflowGlobalParameter workflowGlobalParameter : globalParameterList) {
                    session.delete(workflowGlobalParameter);
                }
                session.saveChanges();
            }

            // Checked after saving, so the loop ends only when a whole round found nothing; that
            // last round deletes nothing.
            if (globalParameterList.isEmpty())
                break;
        }
    }

    /**
     * Deletes the instance and status documents together in one save, then the transition history
     * and timers in repeated rounds. Missing documents are skipped, so deleting an unknown id runs
     * through without error.
     */
    public void deleteProcess(UUID processId) {
        WorkflowProcessInstance workflowProcessInstance;
        WorkflowProcessInstanceStatus instanceStatus;
        List<WorkflowProcessTransitionHistory> transitionHistories;
        List<WorkflowProcessTimer> timers;

        try (IDocumentSession session = this.documentStore.openSession())
        {
            workflowProcessInstance = session.load(WorkflowProcessInstance.class, processId);
            if (workflowProcessInstance != null) {
                session.delete(workflowProcessInstance);
            }

            instanceStatus = session.load(WorkflowProcessInstanceStatus.class, processId);
            if (instanceStatus != null) {
                session.delete(instanceStatus);
            }
            session.saveChanges();
        }

        // Each round opens a new session, deletes what the query returns and stops after a round
        // finds no history entries.
        while (true)
        {
            try(IDocumentSession session = this.documentStore.openSession())
            {
                QWorkflowProcessTransitionHistory qWorkflowProcessTransitionHistory = QWorkflowProcessTransitionHistory.workflowProcessTransitionHistory;
                transitionHistories = session.query(WorkflowProcessTransitionHistory.class).
                        customize(new DocumentQueryCustomizationFactory().waitForNonStaleResultsAsOfNow()).
                        where(qWorkflowProcessTransitionHistory.processId.eq(processId)).
                        toList();

                for (WorkflowProcessTransitionHistory history : transitionHistories) {
                    session.delete(history);
                }

                session.saveChanges();
            }

            if (transitionHistories.isEmpty())
                break;
        }

        // Timers are removed the same way as history, so the timer queries no longer find timers
        // for a deleted process.
        while (true)
        {
            try(IDocumentSession session = this.documentStore.openSession())
            {
                QWorkflowProcessTimer qWorkflowProcessTimer = QWorkflowProcessTimer.workflowProcessTimer;
                timers = session.query(WorkflowProcessTimer.class).
                        customize(new DocumentQueryCustomizationFactory().waitForNonStaleResultsAsOfNow()).
                        where(qWorkflowProcessTimer.processId.eq(processId)).
                        toList();

                for (WorkflowProcessTimer timer : timers) {
                    session.delete(timer);
                }

                session.saveChanges();
            }

            if (timers.isEmpty())
                break;
        }
    }

    /**
     * Upserts a timer by (process id, name); a new timer starts with ignore false. For an existing
     * timer, the date is replaced unless notOverrideIfExists is true, and its ignore flag is not
     * touched. For example, a timer at 10:00 re-registered for 11:00 stays at 10:00 when
     * notOverrideIfExists is true and moves to 11:00 when it is false.
     */
    public void registerTimer(UUID processId, String name, Date nextExecutionDateTime, boolean notOverrideIfExists) {

        try(IDocumentSession session = this.documentStore.openSession())
        {
            QWorkflowProcessTimer qWorkflowProcessTimer = QWorkflowProcessTimer.workflowProcessTimer;
            WorkflowProcessTimer timer = session.query(WorkflowProcessTimer.class).
                    customize(new DocumentQueryCustomizationFactory().waitForNonStaleResultsAsOfNow()).
                    where(qWorkflowProcessTimer.processId.eq(processId).and(qWorkflowProcessTimer.name.eq(name))).
                    firstOrDefault();
            if (timer == null) {
                timer = new WorkflowProcessTimer();
                timer.setId(UUID.randomUUID());
                timer.setName(name);
                timer.setNextExecutionDateTime(nextExecutionDateTime);
                timer.setProcessId(processId);
                timer.setIgnore(false);
                session.store(timer);
            } else if (!notOverrideIfExists) {
                timer.setNextExecutionDateTime(nextExecutionDateTime);
            }
            session.saveChanges();
        }

    }

    /**
     * Deletes the process's timers whose names are not in timersIgnoreList, repeating rounds until
     * one finds nothing to delete.
     */
    public void clearTimers(UUID processId, Collection<String> timersIgnoreList) {

        while (true)
        {
            try(IDocumentSession session = this.documentStore.openSession())
            {
                QWorkflowProcessTimer qWorkflowProcessTimer = QWorkflowProcessTimer.workflowProcessTimer;
                List<WorkflowProcessTimer> workflowProcessTimers = session.query(WorkflowProcessTimer.class).
                        customize(new DocumentQueryCustomizationFactory().waitForNonStaleResultsAsOfNow()).
                        where(qWorkflowProcessTimer.processId.eq(processId).and(qWorkflowProcessTimer.name.notIn(timersIgnoreList))).
                        toList();

                for (WorkflowProcessTimer timer : workflowProcessTimers) {
                    session.delete(timer);
                }

                session.saveChanges();

                // Returning inside the try closes this round's session; otherwise the next round
                // opens a new one.
                if (workflowProcessTimers.isEmpty())
                    return;
            }
        }

    }

    /**
     * Clears the ignore flag on every ignored timer of every process. Timers already claimed by
     * getTimersToExecute become due again for the next query.
     */
    public void clearTimersIgnore() {

        while (true)
        {
            try(IDocumentSession session = this.documentStore.openSession())
            {
                QWorkflowProcessTimer qWorkflowProcessTimer = QWorkflowProcessTimer.workflowProcessTimer;
                List<WorkflowProcessTimer> workflowProcessTimers = session.query(WorkflowProcessTimer.class).
                        customize(new DocumentQueryCustomizationFactory().waitForNonStaleResultsAsOfNow()).
                        where(qWorkflowProcessTimer.ignore.eq(true)).
                        toList();

                for (WorkflowProcessTimer timer : workflowProcessTimers) {
                    timer.setIgnore(false);
                }

                session.saveChanges();

                if (workflowProcessTimers.isEmpty())
                    return;
            }
        }

    }

    /**
     * Works by timer id; a missing timer is a no-op, and saveChanges runs only when the timer was
     * found.
     */
    public void clearTimerIgnore(UUID timerId) {

        try(IDocumentSession session = this.documentStore.openSession())
        {
            WorkflowProcessTimer timer = session.load(WorkflowProcessTimer.class, timerId);
            if (timer != null) {
                timer.setIgnore(false);
                session.saveChanges();
            }
        }

    }

    /**
     * Removes one timer by id; an unknown id does nothing.
     */
    public void clearTimer(UUID timerId) {

        try(IDocumentSession session = this.documentStore.openSession())
        {
            WorkflowProcessTimer timer = session.load(WorkflowProcessTimer.class, timerId);
            if (timer != null) {
                session.delete(timer);
                session.saveChanges();
            }
        }

    }

    /**
     * Returns the earliest next execution time among non-ignored timers, which may already be in
     * the past, or null when there are none. Timers claimed by getTimersToExecute are excluded
     * until their ignore flag is cleared.
     */
    public Date getCloseExecutionDateTime() {

        try(IDocumentSession session = this.documentStore.openSession())
        {
            QWorkflowProcessTimer qWorkflowProcessTimer = QWorkflowProcessTimer.workflowProcessTimer;
            WorkflowProcessTimer timer = session.query(WorkflowProcessTimer.class).
                    customize(new DocumentQueryCustomizationFactory().waitForNonStaleResultsAsOfNow()).
                    where(qWorkflowProcessTimer.ignore.eq(false)).
                    orderBy(qWorkflowProcessTimer.nextExecutionDateTime.asc()).
                    firstOrDefault();

            if (timer == null)
                return null;

            return timer.getNextExecutionDateTime();

        }
    }

    @Override
    public List<TimerToExecute> getTimersToExecute() {
        // The time is read once, so every round uses the same cutoff. A timer that becomes due
        // while the loop runs is left for a later call.
        Date now = runtime.getRuntimeDateTimeNow();
        List<WorkflowProcessTimer> timers = new ArrayList<>();

        while (true) {
            try (IDocumentSession session = this.documentStore.openSession())
            {
                QWorkflowProcessTimer qWorkflowProcessTimer = QWorkflowProcessTimer.workflowProcessTimer;
                List<WorkflowProcessTimer> workflowProcessTimers = session.query(WorkflowProcessTimer.class).
                        customize(new DocumentQueryCustomizationFactory().waitForNonStaleResultsAsOfNow()).
                        where(qWorkflowProcessTimer.ignore.eq(false).
                                and(qWorkflowProcessTimer.nextExecutionDateTime.loe(now))).
                        toList();

                // Due timers are marked as ignored so the next query skips them
                for (WorkflowProcessTimer workflowProcessTimer : workflowProcessTimers) {
                    workflowProcessTimer.setIgnore(true);
                }

                // Timers gather across rounds. saveChanges persists the ignore flags, and those
                // flags are what keep the next round's query from returning the same timers.
                timers.addAll(workflowProcessTimers);
                session.saveChanges();
                if (workflowProcessTimers.isEmpty())
                    break;
            }
        }

        // Only the name, process id and timer id are mapped. The stored timer stays with ignore
        // true, and clearTimer or clearTimerIgnore afterwards either removes it or makes it due
        // again.
        Collection<TimerToExecute> result = CollectionUtil.select(timers, new CollectionUtil.ItemTransformer<WorkflowProcessTimer, TimerToExecute>() {
            @Override
            public TimerToExecute transform(WorkflowProcessTimer t) {
                TimerToExecute timerToExecute = new TimerToExecute();
                timerToExecute.setName(t.getName());
                timerToExecute.setProcessId(t.getProcessId());
                timerToExecute.setTimerId(t.getId());
                return timerToExecute;
            }
        });

        return new ArrayList<>(result);
    }

    /**
     * Pages through the process's transition history with the same skip and take scheme as
     * loadGlobalParameters. The query sets no sort order, so items come back in the order the
     * store returns them.
     */
    public List<ProcessHistoryItem> getProcessHistory(UUID processId) {

        List<ProcessHistoryItem> result = new ArrayList<>();
        int skip = 0;

        try(IDocumentSession session = this.documentStore.openSession())
        {
            while (true) {
                QWorkflowProcessTransitionHistory qWorkflowProcessTransitionHistory = QWorkflowProcessTransitionHistory.workflowProcessTransitionHistory;
                List<WorkflowProcessTransitionHistory> transitionHistories = session.query(WorkflowProcessTransitionHistory.class).
                        customize(new DocumentQueryCustomizationFactory().waitForNonStaleResultsAsOfNow()).
                        where(qWorkflowProcessTransitionHistory.processId.eq(processId)).
                        skip(skip).
                        take(session.advanced().getMaxNumberOfRequestsPerSession()).
                        toList();
                for (WorkflowProcessTransitionHistory item : transitionHistories) {
                    ProcessHistoryItem processHistoryItem = new ProcessHistoryItem();
                    processHistoryItem.setActorIdentityId(item.getActorIdentityId());
                    processHistoryItem.setExecutorIdentityId(item.getExecutorIdentityId());
                    processHistoryItem.setFromActivityName(item.getFromActivityName());
                    processHistoryItem.setFromStateName(item.getFromStateName());
                    processHistoryItem.setFinalised(item.isFinalised());
                    processHistoryItem.setProcessId(item.getProcessId());
                    processHistoryItem.setToActivityName(item.getToActivityName());
                    processHistoryItem.setToStateName(item.getToStateName());
                    // Parses the classifier text that updatePersistenceState stored with toString
                    // back into the classifier value.
                    processHistoryItem.setTransitionClassifier(TransitionClassifier.valueOf(item.getTransitionClassifier()));
                    processHistoryItem.setTransitionTime(item.getTransitionTime());
                    processHistoryItem.setTriggerName(item.getTriggerName());
                    result.add(processHistoryItem);
                }
                // Returning from inside the loop also closes the single session that all pages
                // were read with.
                if (transitionHistories.isEmpty()) {
                    return result;
                }
                skip += session.advanced().getMaxNumberOfRequestsPerSession();
            }
        }

    }

    /**
     * Resolves the process's scheme through its instance document. It throws
     * ProcessNotFoundException for an unknown process and SchemeNotFoundException when the
     * instance has no scheme id.
     */
    public SchemeDefinition<Document> getProcessSchemeByProcessId(UUID processId) {

        try(IDocumentSession session = this.documentStore.openSession())
        {
            WorkflowProcessInstance processInstance = session.load(WorkflowProcessInstance.class, processId);
            if (processInstance == null)
                throw new ProcessNotFoundException(processId);
            if (processInstance.getSchemeId() == null)
                throw new SchemeNotFoundException(processId, SchemeLocation.WorkflowProcessInstance);

            SchemeDefinition<Document> schemeDefinition = getProcessSchemeBySchemeId(processInstance.getSchemeId());
            // convertToSchemeDefinition does not take this flag from the instance, so it is copied
            // from the instance document here.
            schemeDefinition.setDeterminingParametersChanged(processInstance.isDeterminingParametersChanged());
            return schemeDefinition;
        }
    }

    public SchemeDefinition<Document> getProcessSchemeBySchemeId(UUID schemeId) {
        try(IDocumentSession session = this.documentStore.openSession())
        {
            WorkflowProcessScheme processScheme = session.load(WorkflowProcessScheme.class, schemeId);
            // A stored scheme with empty text is treated the same as a missing one.
            if (processScheme == null || StringUtil.isNullOrEmpty(processScheme.getScheme()))
                throw new SchemeNotFoundException(schemeId, SchemeLocation.WorkflowProcessScheme);

            return convertToSchemeDefinition(processScheme);
        }
    }

    /**
     * Finds a process scheme by code, by a hash of the defining-parameters string and by root
     * scheme id, optionally skipping obsolete schemes. The hash narrows the query, and the exact
     * string settles ties.
     */
    public SchemeDefinition<Document> getProcessSchemeWithParameters(String schemeCode, String definingParameters, UUID rootSchemeId, boolean ignoreObsolete) {
        String hash = HashHelper.generateStringHash(definingParameters);
        Collection<WorkflowProcessScheme> processSchemes;

        try(IDocumentSession session = this.documentStore.openSession())
        {
            QWorkflowProcessScheme qWorkflowProcessScheme = QWorkflowProcessScheme.workflowProcessScheme;

            // A null rootSchemeId matches only schemes stored without a root; otherwise the root
            // id must be equal.
            BooleanExpression rootSchemeCondition = rootSchemeId == null ? qWorkflowProcessScheme.rootSchemeId.isNull() : qWorkflowProcessScheme.rootSchemeId.eq(rootSchemeId);

            if(ignoreObsolete)
            {
                processSchemes = session.query(WorkflowProcessScheme.class).
                        customize(new DocumentQueryCustomizationFactory().waitForNonStaleResultsAsOfNow()).
                        where(qWorkflowProcessScheme.schemeCode.eq(schemeCode).
                                and(qWorkflowProcessScheme.definingParametersHash.eq(hash).
                                        and(rootSchemeCondition.
                                                and(qWorkflowProcessScheme.obsolete.eq(false))))).
                        toList();
            }
            else
            {
                processSchemes = session.query(WorkflowProcessScheme.class).
                        customize(new DocumentQueryCustomizationFactory().waitForNonStaleResultsAsOfNow()).
                        where(qWorkflowProcessScheme.schemeCode.eq(schemeCode).
                                and(qWorkflowProcessScheme.definingParametersHash.eq(hash).
                                        and(rootSchemeCondition))).
                        toList();
            }
        }

        // The query runs inside the session, but the result handling below needs only the loaded
        // documents.
        if (processSchemes.isEmpty())
            throw new SchemeNotFoundException(schemeCode, SchemeLocation.WorkflowProcessScheme, definingParameters);

        // A single hash match is returned without comparing the full string. When there are
        // several matches, the exact defining-parameters string must equal one of them, or
        // SchemeNotFoundException is thrown.
        if (processSchemes.size() == 1) {
            return convertToSchemeDefinition(CollectionUtil.first(processSchemes));
        }

        for (WorkflowProcessScheme processScheme : processSchemes) {
            if (processScheme.getDefiningParameters().equals(definingParameters))
                return convertToSchemeDefinition(processScheme);
        }

        throw new SchemeNotFoundException(schemeCode, SchemeLocation.WorkflowProcessScheme, definingParameters);


    }

    /**
     * Serializes the parameter map and hashes it the same way saveScheme and
     * getProcessSchemeWithParameters do, so the hashes match. It then marks as obsolete every
     * non-obsolete scheme whose code or root code equals schemeCode and whose hash matches.
     */
    public void setSchemeIsObsolete(String schemeCode, Map<String, Object> parameters) {

        String definingParameters = DefiningParametersSerializer.serialize(parameters);
        String definingParametersHash = HashHelper.generateStringHash(definingParameters);

        while (true)
        {
            try(IDocumentSession session = this.documentStore.openSession())
            {
                QWorkflowProcessScheme qWorkflowProcessScheme = QWorkflowProcessScheme.workflowProcessScheme;
                // The where clause reads (code matches OR root code matches) AND not obsolete AND
                // hash matches.
                List<WorkflowProcessScheme> oldSchemes = session.query(WorkflowProcessScheme.class).
                        customize(new DocumentQueryCustomizationFactory().waitForNonStaleResultsAsOfNow()).
                        where(qWorkflowProcessScheme.schemeCode.eq(schemeCode).
                                or(qWorkflowProcessScheme.rootSchemeCode.eq(schemeCode)).
                                and(qWorkflowProcessScheme.obsolete.eq(false).
                                        and(qWorkflowProcessScheme.definingParametersHash.eq(definingParametersHash)))).
                        toList();


                if (oldSchemes.isEmpty()) {
                    return;
                }

                for (WorkflowProcessScheme scheme : oldSchemes) {
                    // Setting obsolete makes these schemes drop out of the next query, so a
                    // repeated round sees only schemes not yet marked.
                    scheme.setObsolete(true);
                }
                session.saveChanges();

                // Continue in a new session only when this one is close to its request limit
                if (session.advanced().getNumberOfRequests() >= session.advanced().getMaxNumberOfRequestsPerSession() - 2)
                    continue;
                return;
            }
        }
    }

    /**
     * Same as the overload with parameters, but marks schemes for every set of defining
     * parameters.
     */
    public void setSchemeIsObsolete(String schemeCode) {

        while (true) {
            try (IDocumentSession session = this.documentStore.openSession())
            {

                QWorkflowProcessScheme qWorkflowProcessScheme = QWorkflowProcessScheme.workflowProcessScheme;
                List<WorkflowProcessScheme> oldSchemes = session.query(WorkflowProcessScheme.class).
                        customize(new DocumentQueryCustomizationFactory().waitForNonStaleResultsAsOfNow()).
                        where(qWorkflowProcessScheme.schemeCode.eq(schemeCode).
                                or(qWorkflowProcessScheme.rootSchemeCode.eq(schemeCode)).
                                and(qWorkflowProcessScheme.obsolete.eq(false))).
                        toList();
                if (oldSchemes.isEmpty()) {
                    return;
                }

                for (WorkflowProcessScheme scheme : oldSchemes) {
                    scheme.setObsolete(true);
                }
                session.saveChanges();

                // Continue in a new session only when this one is close to its request limit
                if (session.advanced().getNumberOfRequests() >= session.advanced().getMaxNumberOfRequestsPerSession() - 2)
                    continue;
                return;
            }
        }
    }

    /**
     * Stores a new process scheme. It throws SchemeAlreadyExistsException when a scheme with the
     * same code, obsolete flag and exact defining-parameters string is already stored.
     */
    public void saveScheme(SchemeDefinition<Document> scheme) {
        String definingParameters = scheme.getDefiningParameters();
        String definingParametersHash = HashHelper.generateStringHash(definingParameters);

        try(IDocumentSession session = this.documentStore.openSession())
        {
            QWorkflowProcessScheme qWorkflowProcessScheme = QWorkflowProcessScheme.workflowProcessScheme;
            // Candidates share the hash, code and obsolete flag of the new scheme. An obsolete
            // stored copy therefore does not block saving a non-obsolete one with the same
            // parameters.
            List<WorkflowProcessScheme> oldSchemes = session.query(WorkflowProcessScheme.class).
                    customize(new DocumentQueryCustomizationFactory().waitForNonStaleResultsAsOfNow()).
                    where(qWorkflowProcessScheme.definingParametersHash.eq(definingParametersHash).
                            and(qWorkflowProcessScheme.schemeCode.eq(scheme.getSchemeCode()).
                                    and(qWorkflowProcessScheme.obsolete.eq(scheme.isObsolete())))).
                    toList();

            // Comparing full strings among the hash matches keeps a scheme whose parameters differ
            // but whose hash is equal from being rejected as a duplicate.
            boolean any = CollectionUtil.any(oldSchemes, new CollectionUtil.ItemCondition<WorkflowProcessScheme>()
            {
                @Override
                public boolean check(WorkflowProcessScheme oldScheme) {
                    return oldScheme.getDefiningParameters().equals(definingParameters);
                }
            });

            if (any)
                throw new SchemeAlreadyExistsException(scheme.getSchemeCode(), SchemeLocation.WorkflowProcessScheme, scheme.getDefiningParameters());

            WorkflowProcessScheme newProcessScheme = new WorkflowProcessScheme();
            // The id comes from the SchemeDefinition, so the caller chooses it. The hash is stored
            // next to the full string so that lookups can query on it.
            newProcessScheme.setId(scheme.getId());
            newProcessScheme.setDefiningParameters(definingParameters);
            newProcessScheme.setDefiningParametersHash(definingParametersHash);
            // The XML document is stored as serialized text and parsed back by
            // convertToSchemeDefinition.
            newProcessScheme.setScheme(DocumentUtil.serialize(scheme.getScheme()));
            newProcessScheme.setSchemeCode(scheme.getSchemeCode());
            newProcessScheme.setRootSchemeCode(scheme.getRootSchemeCode());
            newProcessScheme.setRootSchemeId(scheme.getRootSchemeId());
            newProcessScheme.setAllowedActivities(scheme.getAllowedActivities());
            newProcessScheme.setStartingTransition(scheme.getStartingTransition());
            newProcessScheme.setObsolete(scheme.isObsolete());

            session.store(newProcessScheme);
            session.saveChanges();
        }
    }

    /**
     * Upserts raw scheme text by code. A new document's id is the code itself, while the lookup
     * queries the code field.
     */
    public void saveScheme(String schemeCode, String scheme) {
        try(IDocumentSession session = this.documentStore.openSession())
        {
            QWorkflowScheme qWorkflowScheme = QWorkflowScheme.workflowScheme;
            WorkflowScheme wfScheme = session.query(WorkflowScheme.class).
                    customize(new DocumentQueryCustomizationFactory().waitForNonStaleResultsAsOfNow()).
                    firstOrDefault(qWorkflowScheme.code.eq(schemeCode));
            if (wfScheme == null) {
                wfScheme = new WorkflowScheme();
                wfScheme.setId(schemeCode);
                wfScheme.setCode(schemeCode);
                wfScheme.setScheme(scheme);
                session.store(wfScheme);
            } else {
                wfScheme.setScheme(scheme);
            }
            session.saveChanges();
        }

    }

    @Override
    public Document getScheme(String code) {
        // Returns the raw scheme stored by code and parsed into a DOM Document. It throws
        // SchemeNotFoundException when none is stored or the text is empty.
        try(IDocumentSession session = this.documentStore.openSession())
        {
            QWorkflowScheme qWorkflowScheme = QWorkflowScheme.workflowScheme;
            WorkflowScheme scheme = session.query(WorkflowScheme.class).
                    customize(new DocumentQueryCustomizationFactory().waitForNonStaleResultsAsOfNow()).
                    firstOrDefault(qWorkflowScheme.code.eq(code));

            if (scheme == null || StringUtil.isNullOrEmpty(scheme.getScheme()))
                throw new SchemeNotFoundException(code, SchemeLocation.WorkflowScheme);

            return DocumentUtil.parse(scheme.getScheme());
        }
    }

    @Override
    public Document generate(String schemeCode, UUID schemeId, Map<String, Object> parameters) {
        // Only an empty parameter map is accepted; the result is the stored raw scheme for the
        // code.
        if (!parameters.isEmpty()) {
            throw new IllegalArgumentException("Parameters not supported");
        }

        return this.getScheme(schemeCode);
    }

    /**
     * Converts a stored process scheme into a scheme definition.
     *
     * @param workflowProcessScheme
     */
    private SchemeDefinition<Document> convertToSchemeDefinition(
            WorkflowProcessScheme workflowProcessScheme) {
        // Parses the stored XML text and copies the stored fields. The literal false is passed for
        // every converted scheme whatever is stored, and getProcessSchemeByProcessId sets the
        // determining-parameters flag afterwards.
        return new SchemeDefinition<>
                (workflowProcessScheme.getId(),
                        workflowProcessScheme.getRootSchemeId(),
                        workflowProcessScheme.getSchemeCode(),
                        workflowProcessScheme.getRootSchemeCode(),
                        DocumentUtil.parse(workflowProcessScheme.getScheme()),
                        workflowProcessScheme.isObsolete(),
                        false,
                        workflowProcessScheme.getAllowedActivities(),
                        workflowProcessScheme.getStartingTransition(),
                        workflowProcessScheme.getDefiningParameters());
    }

    /**
     * Returns the document store used by this provider.
     */
    public DocumentStore getDocumentStore() {
        return documentStore;
    }
}
