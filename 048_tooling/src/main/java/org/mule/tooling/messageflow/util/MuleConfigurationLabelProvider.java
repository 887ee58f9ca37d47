package org.mule.tooling.messageflow.util;

import org.eclipse.jface.viewers.LabelProvider;
import org.mule.tooling.model.messageflow.MuleConfiguration;

/**
 * Labels a Mule configuration in a viewer by its name.
 */
public class MuleConfigurationLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		return ((MuleConfiguration) element).getName();
	}

}
