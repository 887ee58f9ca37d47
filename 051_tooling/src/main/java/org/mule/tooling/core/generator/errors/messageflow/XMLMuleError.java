/*
 * Holds one XML validation problem taken from a validator IMessage and can write it back as a
 * workspace marker. The constructor copies the line, offset and end position from the message up
 * front, while the message itself stays available through getIMessage. createMarker stores these
 * values, together with the severity, entity name, text and validator id, on a new marker of the
 * type chosen at construction.
 */
package org.mule.tooling.core.generator.errors.messageflow;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.validation.internal.provisional.core.IMessage;
import org.mule.tooling.core.generator.errors.IMuleError;

public class XMLMuleError implements IMuleError {

	private int lineNumber;
	private int charStart;
	private int charEnd;
	private int severity;
	private String message;
	private IResource resource;
	private String entityName;
	private IMessage imessage;
	private String validatorId;
	private boolean visibleInProblemsPane;
	private String markerType;
	/**
	 * The message must not be null, because its position is read here; the marker type decides
	 * which kind of marker createMarker makes.
	 */
	public XMLMuleError(IResource resource, String entityName, String localizedMessage, IMessage message, int severity, String validatorId, String markerType) {
		super();
		this.resource = resource;
		this.entityName = entityName;
		this.message = localizedMessage;
		this.validatorId = validatorId;
		this.markerType = markerType;
		this.lineNumber = message.getLineNumber();
		this.charStart = message.getOffset();
		// The end is exclusive: offset 120 and length 15 give charEnd 135.
		this.charEnd = message.getLength() + message.getOffset();
		this.severity = severity;
		this.imessage = message;
	}
	
	@Override
	public void createMarker() throws CoreException {
		// Each call adds a new marker; an earlier marker made from the same error is not removed
		// here.
		final IMarker createMarker = resource.createMarker(markerType);
		createMarker.setAttribute(IMarker.LINE_NUMBER, lineNumber);
		createMarker.setAttribute(IMarker.CHAR_START, charStart);
		createMarker.setAttribute(IMarker.CHAR_END, charEnd);
		createMarker.setAttribute(IMarker.SEVERITY, severity);
		createMarker.setAttribute(IMarker.LOCATION, entityName);
		createMarker.setAttribute(IMarker.MESSAGE, message);
		createMarker.setAttribute("org.mule.tooling.validator.id",	validatorId);
	}
	public IMessage getIMessage() {
		return imessage;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public int getCharStart() {
		return charStart;
	}

	public int getCharEnd() {
		return charEnd;
	}

	public int getSeverity() {
		return severity;
	}

	@Override
	public String getMessage() {
		return message;
	}

	public IResource getResource() {
		return resource;
	}

	public String getEntityName() {
		return entityName;
	}

	public String getValidatorId() {
		return validatorId;
	}
	
	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer();
		sb.append(getEntityName());
		sb.append(" (line "+getLineNumber()+") ");
		sb.append(" -> "+getMessage());
		return sb.toString();
	}

	public void setVisibleInProblemsPane() {
		this.visibleInProblemsPane = true;
	}

	public boolean isVisibleInProblemsPane() {
		return visibleInProblemsPane;
	}

}
