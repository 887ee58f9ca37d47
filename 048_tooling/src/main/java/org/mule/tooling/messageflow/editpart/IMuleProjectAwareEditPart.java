/*
 * Edit part that also exposes an IMuleProject through getMuleProject.
 */
package org.mule.tooling.messageflow.editpart;

import org.eclipse.gef.EditPart;
import org.mule.tooling.core.model.IMuleProject;

public interface IMuleProjectAwareEditPart extends EditPart {

	IMuleProject getMuleProject();

}
