/*
 * Labels a Mule configuration element with its own name, or with "Current" when its name matches
 * the configuration open in the active page's flow editor.
 */
package org.mule.tooling.messageflow.util;

import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.model.messageflow.MuleConfiguration;

public class DefaultMuleConfigurationLabelProvider extends
		MuleConfigurationLabelProvider {

	@Override
	public String getText(Object element) {
		MuleConfiguration muleConfiguration = (MuleConfiguration) element;
		MessageFlowEditor flowEditorFromActivePage = MessageFlowUtils
				.getFlowEditorFromActivePage();
		MuleConfiguration currentMuleConfiguration = (MuleConfiguration) flowEditorFromActivePage
				.getMuleConfigurationDecorator().getEntity();
		// Compared by name only, which needs an active flow editor and non-null names; any other
		// configuration keeps its own name.
		if (currentMuleConfiguration.getName().equals(
				muleConfiguration.getName())) {
			return "Current";
		}
		return muleConfiguration.getName();
	}

}
