/*
 * Builds the error objects for Mule tooling problems. Message-flow errors are either rebuilt from
 * existing workspace markers or made from given values. XML errors are made with one of two marker
 * types. The marker-based builders read the entity id, location, message and severity attributes
 * back into a MessageFlowEntityError, tied either to the marker's resource or to a given one. The
 * XML builders differ only in marker type and in whether the result is flagged for the Problems
 * pane, which createXMLMuleError never does.
 */
package org.mule.tooling.core.generator.errors.messageflow;

import java.util.Optional;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.validation.internal.provisional.core.IMessage;
import org.mule.tooling.core.generator.errors.IMuleError;

/**
 * Factory class to create Mule error objects, either from scratch or from existing markers.
 */
public class MuleErrorFactory {

	/**
	 * Only markers of the message-flow error type are converted. Any other type, or a
	 * CoreException from reading the type (for instance when the marker no longer exists), yields
	 * an empty Optional instead of an exception.
	 */
	public static Optional<MessageFlowEntityError> createMessageFlowErrorIfMarkerMatches(IMarker marker) {
		try {
			if ("org.mule.tooling.core.messageFlowError".equals(marker.getType())) {
				final MessageFlowEntityError error = createMessageFlowErrorFromMarker(marker, marker.getResource());
				return Optional.of(error);
			}
			return Optional.empty();
		} catch (CoreException e) {
			return Optional.empty();
		}
	}
	
	/**
	 * A missing attribute comes back as null, and a missing severity as 0, the info level, so the
	 * error lacks a path, name or message rather than failing.
	 */
	public static MessageFlowEntityError createMessageFlowErrorFromMarker(IMarker marker, IResource resource) {
		MessageFlowEntityError error = new MessageFlowEntityError(resource);
		error.setPath(marker.getAttribute("org.mule.tooling.entity.id", null));
		error.setEntityName(marker.getAttribute(IMarker.LOCATION, null));
		error.setMessage(marker.getAttribute(IMarker.MESSAGE, null));
		error.setSeverity(marker.getAttribute(IMarker.SEVERITY, 0));
		return error;
	}
	
	public static IMuleError createMessageFlowError(IResource resource, String path, String entityName, String message,int severity, String validatorId) {
		MessageFlowEntityError error = new MessageFlowEntityError(resource);
		error.setEntityName(entityName);
		error.setMessage(message);
		error.setSeverity(severity);
		error.setPath(path);
		error.setValidatorId(validatorId);
		return error;
	}
	
	public static IMuleError createXMLSyntaxMuleError(IResource resource, String entityName, String localizedMessage,IMessage message, int severity, String validatorId) {
		final XMLMuleError xmlMuleError = new XMLMuleError(resource, entityName, localizedMessage, message, severity, validatorId, "org.mule.tooling.core.xmlSyntaxError");
		xmlMuleError.setVisibleInProblemsPane();
		return xmlMuleError;
	}
	
	public static IMuleError createXMLMuleError(IResource resource, String entityName, String localizedMessage,IMessage message, int severity, String validatorId) {
		final XMLMuleError xmlMuleError = new XMLMuleError(resource, entityName, localizedMessage, message, severity, validatorId, "org.mule.tooling.core.muleXMLError");
		return xmlMuleError;
	}
	
	public static IMuleError createXMLMuleErrorVisibleInProblemsPane(IResource resource, String entityName, String localizedMessage,IMessage message, int severity, String validatorId) {
		final XMLMuleError xmlMuleError = new XMLMuleError(resource, entityName, localizedMessage, message, severity, validatorId, "org.mule.tooling.core.muleXMLError");
		xmlMuleError.setVisibleInProblemsPane();
		return xmlMuleError;
	}
	
	/**
	 * Keeps the markers' order, one error per marker, and binds all of them to the given file
	 * rather than to each marker's own resource; an empty array gives an empty result.
	 */
	public static MessageFlowEntityError[] createMessageFlowErrorFromMarkers(IMarker[] markers, IFile resource) {
		final MessageFlowEntityError[] result = new MessageFlowEntityError[markers.length];
		int resultIndex = 0;
		for (IMarker marker : markers) {
			result[resultIndex] = createMessageFlowErrorFromMarker(marker, resource);
			resultIndex++;
		}
		return result;
	}

}
