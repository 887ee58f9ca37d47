/*
 * Supplies the deploy and undeploy actions that the actions column toolbar shows for a given Mule
 * project.
 */
package org.mule.tooling.runtime.ui.view;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.runtime.ui.view.actions.AbstractMuleApplicationAction;

public interface ApplicationsViewActionsFactory {

	AbstractMuleApplicationAction createDeployAction(IMuleProject muleProject);
	AbstractMuleApplicationAction createUndeployAction(IMuleProject muleProject);
}
