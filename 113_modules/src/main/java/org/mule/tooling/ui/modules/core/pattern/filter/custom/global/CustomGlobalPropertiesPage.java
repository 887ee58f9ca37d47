package org.mule.tooling.ui.modules.core.pattern.filter.custom.global;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.modules.core.pattern.filter.GlobalFilterPropertiesGroup;
import org.mule.tooling.ui.modules.core.pattern.filter.custom.CustomFilterProperties;
import org.mule.tooling.ui.modules.core.pattern.filter.custom.CustomPropertiesPage;

/**
 * The properties page for a 'custom-filter' element, which is a global custom
 * filter.
 * 
 */
public class CustomGlobalPropertiesPage extends CustomPropertiesPage {

	// The name.
	private GlobalFilterPropertiesGroup globalFilterPropertiesGroup;

	/**
	 * Global variant of the custom filter page. The name group field has no initializer, so a
	 * value assigned in addItems while the super constructor is still running is not reset
	 * afterwards. Its name row comes first in the group and is loaded and saved after the super's
	 * fields.
	 */
	public CustomGlobalPropertiesPage(IMuleProject muleProject, Composite composite) {
		super(muleProject, composite);
	}

	// Override.
	protected void addItems(Group mainGroup) {
		
		// First add the name.
		globalFilterPropertiesGroup = new GlobalFilterPropertiesGroup(mainGroup, 105);
		
		// Let the super add its controls.
		super.addItems(mainGroup);
		
	}

	// Override.
	protected void loadFrom(CustomFilterProperties customFilterProperties) {
		
		// Load the page from the properties.
		super.loadFrom(customFilterProperties);
		
		// Load the widgets.
		globalFilterPropertiesGroup.loadFrom(customFilterProperties);

	}

	// Override.
	protected void saveTo(CustomFilterProperties payloadFilterProperties) {

		// Save the page to the properties.
		super.saveTo(payloadFilterProperties);

		// Save the widgets.
		globalFilterPropertiesGroup.saveTo(payloadFilterProperties);
		
	}

}
