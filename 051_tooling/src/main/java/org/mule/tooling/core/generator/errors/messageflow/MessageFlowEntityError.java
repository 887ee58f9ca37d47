package org.mule.tooling.core.generator.errors.messageflow;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.mule.tooling.core.generator.errors.IMuleError;

public class MessageFlowEntityError implements IMuleError {

	private String messageFlowPath;
	private String entityName;
	private String message;
	private int severity;
	private IResource resource;
	private String validatorId;

	/*package*/MessageFlowEntityError(IResource resource) {
		this.resource = resource;
	}

	/**
	 * An error a node generator reports for the entity at path: it names the entity and carries
	 * the message and its IMarker severity, and has no resource of its own.
	 */
	public static MessageFlowEntityError create(String path, String entityName, String message, int severity) {
		MessageFlowEntityError error = new MessageFlowEntityError(null);
		error.setPath(path);
		error.setEntityName(entityName);
		error.setMessage(message);
		error.setSeverity(severity);
		return error;
	}

	/**
	 * The marker type and attribute keys here must match those read back in
	 * MuleErrorFactory.createMessageFlowErrorFromMarker.
	 */
	public void createMarker() throws CoreException {
		IMarker marker = resource.createMarker("org.mule.tooling.core.messageFlowError");
		marker.setAttribute(IMarker.SEVERITY, severity);
		marker.setAttribute(IMarker.MESSAGE, message);
		// The name of the entity which caused the error
		marker.setAttribute(IMarker.LOCATION, entityName);
		// The id of the entity which caused the error
		marker.setAttribute("org.mule.tooling.entity.id", messageFlowPath);

		// createMessageFlowErrorFromMarker does not read this back, so errors rebuilt from markers
		// carry a null validator id.
		marker.setAttribute("org.mule.tooling.validator.id", validatorId);
	}

	public void setValidatorId(String validatorId) {
		this.validatorId = validatorId;
	}

	public void setPath(String entityId) {
		this.messageFlowPath = entityId;
	}

	public String getPath() {
		return messageFlowPath;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getEntityName() {
		return entityName;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getSeverity() {
		return severity;
	}

	public void setSeverity(int severity) {
		this.severity = severity;
	}

	/**
	 * Unset fields print as "null". For example "name (id)  -> message", with two spaces before
	 * the arrow.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(getEntityName());
		sb.append(" (" + getPath() + ") ");
		sb.append(" -> " + getMessage());
		return sb.toString();
	}

}
