/*
 * A yes-or-no check for a flow node, decided from its Mule configuration and project.
 */
package org.mule.tooling.ui.modules.core.widgets;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;

public interface IForceSave {

	boolean hasToForceSave(MuleConfiguration muleConfiguration,IMuleProject project, IMessageFlowNode node);
	
}
