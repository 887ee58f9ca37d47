/*
 * Adds a GlobalFilterPropertiesGroup above the payload page's expected-type row. It loads and
 * saves that group on the same PayloadFilterProperties, after the parent's fields.
 */
package org.mule.tooling.ui.modules.core.pattern.filter.payload.global;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.modules.core.pattern.filter.GlobalFilterPropertiesGroup;
import org.mule.tooling.ui.modules.core.pattern.filter.payload.PayloadFilterProperties;
import org.mule.tooling.ui.modules.core.pattern.filter.payload.PayloadPropertiesPage;

public class PayloadGlobalPropertiesPage extends PayloadPropertiesPage {

	private GlobalFilterPropertiesGroup globalFilterPropertiesGroup;

	public PayloadGlobalPropertiesPage(IMuleProject project, Composite parent) {
		super(project, parent);
	}

	@Override
	protected void addItems(Group mainGroup) {
		// Assigned during the PayloadPropertiesPage constructor, which calls addItems. This field
		// must therefore keep no initializer, or it would be reset to null after this runs.
		// Creating it before super.addItems puts its widgets first.
		globalFilterPropertiesGroup = new GlobalFilterPropertiesGroup(mainGroup, LABEL_WIDTH);
		super.addItems(mainGroup);
	}

	@Override
	protected void loadFrom(PayloadFilterProperties payloadFilterProperties) {
		super.loadFrom(payloadFilterProperties);
		globalFilterPropertiesGroup.loadFrom(payloadFilterProperties);
	}

	@Override
	protected void saveTo(PayloadFilterProperties payloadFilterProperties) {
		super.saveTo(payloadFilterProperties);
		globalFilterPropertiesGroup.saveTo(payloadFilterProperties);
	}

}
