/*
 * Mutable bean for a process scheme record that holds the scheme text and code, the defining
 * parameters with their hash, the root scheme id and code, an obsolete flag, the allowed
 * activities and a starting transition. @QueryEntity pairs it with QWorkflowProcessScheme, which
 * exposes the same property names as query paths. The accessors read and write the fields
 * directly, without checks.
 */
package galmetro.workflow.ravendb;

import com.mysema.query.annotations.QueryEntity;

import java.util.List;
import java.util.UUID;

@QueryEntity
public class WorkflowProcessScheme {

    private String definingParameters;
    /**
     * Nothing here derives the hash from definingParameters, so the two values change only when
     * each setter is called.
     */
    private String definingParametersHash;
    private UUID id;
    /**
     * Because this is a primitive, a fresh instance starts with obsolete set to false.
     */
    private boolean obsolete;
    private String schemeCode;
    private String scheme;
    private UUID rootSchemeId;
    private String rootSchemeCode;
    /**
     * getAllowedActivities hands out the stored list itself and setAllowedActivities keeps the
     * caller's list, so both sides share one list object; the field is null until it is set.
     */
    private List<String> allowedActivities;
    private String startingTransition;
    
    public String getDefiningParameters() {
	return definingParameters;
    }

    public String getDefiningParametersHash() {
	return definingParametersHash;
    }

    public UUID getId() {
	return id;
    }

    public boolean isObsolete() {
	return obsolete;
    }

    public String getSchemeCode() {
	return schemeCode;
    }

    public String getScheme() {
	return scheme;
    }

    public UUID getRootSchemeId() {
	return rootSchemeId;
    }

    public String getRootSchemeCode() {
	return rootSchemeCode;
    }

    public List<String> getAllowedActivities() {
	return allowedActivities;
    }

    public String getStartingTransition() {
	return startingTransition;
    }

    public void setDefiningParameters(String definingParameters) {
	this.definingParameters = definingParameters;
    }

    public void setDefiningParametersHash(String definingParametersHash) {
	this.definingParametersHash = definingParametersHash;
    }

    public void setId(UUID id) {
	this.id = id;
    }

    public void setObsolete(boolean obsolete) {
	this.obsolete = obsolete;
    }

    public void setSchemeCode(String schemeCode) {
	this.schemeCode = schemeCode;
    }

    public void setScheme(String scheme) {
	this.scheme = scheme;
    }

    public void setRootSchemeId(UUID rootSchemeId) {
	this.rootSchemeId = rootSchemeId;
    }

    public void setRootSchemeCode(String rootSchemeCode) {
	this.rootSchemeCode = rootSchemeCode;
    }

    public void setAllowedActivities(List<String> allowedActivities) {
	this.allowedActivities = allowedActivities;
    }

    public void setStartingTransition(String startingTransition) {
	this.startingTransition = startingTransition;
    }
}
