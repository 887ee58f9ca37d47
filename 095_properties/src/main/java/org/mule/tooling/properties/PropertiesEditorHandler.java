/*
 * Sends edit-part requests to the properties view. It claims every entity edit part and shows the
 * properties view on an open request. It turns down all write-access requests.
 */
package org.mule.tooling.properties;

import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.CompoundCommand;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.messageflow.editpart.IEntityEditPartRequestHandler;
import org.mule.tooling.properties.views.MulePropertiesView;

public class PropertiesEditorHandler implements IEntityEditPartRequestHandler {


	@Override
	public boolean handlesRequestFor(EntityEditPart<?> editPart) {
		return true;
	}

	@Override
	public boolean handleReadAccessRequest(EntityEditPart<?> entityPoutEditPart, Request request) {
		// Only the open request type is acted on. Returning true reports the request as handled,
		// and any other type returns false.
		if (request.getType().equals(RequestConstants.REQ_OPEN)) {
			MulePropertiesView.show();
			return true;
		}
		return false;
	}

	@Override
	public boolean handleWriteAccessRequest(EntityEditPart<?> entityPoutEditPart, Request request,
			CompoundCommand comand) {
		return false;
	}

}
