package org.mule.tooling.ui.modules.core.pattern.filter.exception;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.module.MessageFlowNodeComposite;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.common.JavaClassChooserComposite;

/**
 * The properties page for a 'exception-type-filter' element.
 * 
 */
public class ExceptionPropertiesPage extends MessageFlowNodeComposite {

	/**
	 * Width hint for the first-column labels, so subclass rows such as the global name group line
	 * up with them.
	 */
	protected final static int LABEL_WIDTH = 105;
	
	// The expected type chooser.
	private JavaClassChooserComposite expectedTypeChooser;
		
	/**
	 * createFields runs from this constructor and calls the overridable addItems, so a subclass's
	 * addItems runs before that subclass's field initializers and constructor body.
	 */
	public ExceptionPropertiesPage(IMuleProject muleProject, Composite composite) {
		
		// Let the super do its thing.
		super(muleProject, composite);
		
		// Start with the whole thing.
		GridLayout layout = new GridLayout(1, false);
		setLayout(layout);

		// Make the fields.
		createFields();
		
	}

	private void createFields() {
		
			// Create.
			Group mainGroup = new Group(this, SWT.NONE);
			mainGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// Two columns: each label is followed by its control on the same row, so addItems must
			// add controls in label and control pairs.
			mainGroup.setLayout(new GridLayout(2, false));

			// Add items.
			addItems(mainGroup);
			
	}

	// Add the page controls to the main group.
	protected void addItems(Group mainGroup) {
		
		// Start with the expected type label.
		Label expectedTypeLabel = new Label(mainGroup, SWT.NONE);
		expectedTypeLabel.setText("Expected Type:");
		expectedTypeLabel.setToolTipText("The expected class used in the comparison");
		GridData gd = new GridData(GridData.BEGINNING);
		gd.widthHint = LABEL_WIDTH;
		expectedTypeLabel.setLayoutData(gd);
		
		// Do the expected type chooser.
		expectedTypeChooser = new JavaClassChooserComposite(getMuleProject(), mainGroup, 256, SWT.NONE);
		expectedTypeChooser.setMustImplement("java.lang.Throwable");
		expectedTypeChooser.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

	}

	/**
	 * Missing keys fall back to ExceptionFilterProperties defaults before the widgets are set.
	 */
	public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
		// Use the properties to load this model.
		ExceptionFilterProperties exceptionFilterProperties = new ExceptionFilterProperties();
		exceptionFilterProperties.loadFrom(props);
		loadFrom(exceptionFilterProperties);
	}
	
	// Load this page from the specified properties.
	protected void loadFrom(ExceptionFilterProperties exceptionFilterProperties) {

		// Load the widgets.
		expectedTypeChooser.setClassName(exceptionFilterProperties.getExpectedType());

	}

	public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
		// Use the properties to save this model.
		ExceptionFilterProperties exceptionFilterProperties = new ExceptionFilterProperties();
		// The properties object starts empty, so only what saveTo(ExceptionFilterProperties) and
		// overriding subclasses set reaches the map. It must be filled before it is written out.
		saveTo(exceptionFilterProperties);
		exceptionFilterProperties.saveTo(props);
	}
	
	// Save this page to the specified properties.
	protected void saveTo(ExceptionFilterProperties exceptionFilterProperties) {
		
		// Save the main details.
		exceptionFilterProperties.setExpectedType(expectedTypeChooser.getClassName());
		
	}

}
