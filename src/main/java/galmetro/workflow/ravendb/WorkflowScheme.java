package galmetro.workflow.ravendb;

import com.mysema.query.annotations.QueryEntity;

/**
 * A scheme document as XML text. Its id is the scheme code itself.
 */
@QueryEntity
public class WorkflowScheme {

    private String id;
    private String code;
    private String scheme;

    public String getId() {
	return id;
    }

    public String getCode() {
	return code;
    }

    public String getScheme() {
	return scheme;
    }

    public void setId(String id) {
	this.id = id;
    }

    public void setCode(String code) {
	this.code = code;
    }

    public void setScheme(String scheme) {
	this.scheme = scheme;
    }

}
