package org.mule.tooling.ui.modules.core.pattern.filter.exception.global;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.modules.core.pattern.filter.GlobalFilterPropertiesGroup;
import org.mule.tooling.ui.modules.core.pattern.filter.exception.ExceptionFilterProperties;
import org.mule.tooling.ui.modules.core.pattern.filter.exception.ExceptionPropertiesPage;

/**
 * The properties page for a global 'exception-type-filter' element.
 * 
 */
public class ExceptionGlobalPropertiesPage extends ExceptionPropertiesPage {

	// The name.
	private GlobalFilterPropertiesGroup globalFilterPropertiesGroup;

	/**
	 * The super constructor calls addItems, so the name group exists before this body runs. The
	 * field has no initializer, so that assignment is kept. The name group is added first, which
	 * puts it on the top row of the two-column group.
	 */
	public ExceptionGlobalPropertiesPage(IMuleProject muleProject, Composite composite) {
		super(muleProject, composite);
	}

	// Override.
	protected void addItems(Group mainGroup) {

		// First add the name.
		globalFilterPropertiesGroup = new GlobalFilterPropertiesGroup(mainGroup, LABEL_WIDTH);

		// Let the super add its controls.
		super.addItems(mainGroup);

	}

	// Override.
	protected void loadFrom(ExceptionFilterProperties exceptionFilterProperties) {

		// Load the page from the properties.
		super.loadFrom(exceptionFilterProperties);

		// Load the widgets.
		globalFilterPropertiesGroup.loadFrom(exceptionFilterProperties);

	}

	// Override.
	protected void saveTo(ExceptionFilterProperties exceptionFilterProperties) {

		// Save the page to the properties.
		super.saveTo(exceptionFilterProperties);

		// Save the widgets.
		globalFilterPropertiesGroup.saveTo(exceptionFilterProperties);
		
	}

}
