/*
 * Property page for a JSON-to-object transformer node. The constructor gives the page a two-column
 * grid and then builds one titled group, itself a two-column grid. The group holds a name row and
 * a return class row, each a label followed by a field that fills the remaining width.
 */
package org.mule.tooling.ui.modules.core.pattern.transformer.json;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.module.MessageFlowNodeComposite;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.common.JavaClassChooserComposite;

public class JsonToObjectXformPropertiesPage extends MessageFlowNodeComposite {

	/**
	 * Free text with no verify listener attached, so any characters can be typed.
	 */
	private Text txtName;

	/**
	 * No required interface is set on this chooser, unlike the one on the custom transformer page.
	 */
	private JavaClassChooserComposite returnClassChooser;

	private MixinTableGroup serializationMixinGroup;

	/**
	 * Constructor.
	 * 
	 * @param project
	 *            Mule project context information.
	 * @param parent
	 *            Parent composite.
	 */
	public JsonToObjectXformPropertiesPage(IMuleProject project,
			Composite parent) {
		// createFields runs after super, so the chooser is built with the project that
		// getMuleProject returns.
		super(project, parent);
		// child layout
		GridLayout layout = new GridLayout(2, false);
		setLayout(layout);
		createFields();
	}

	/**
	 * Create child fields within the composite.
	 */
	protected void createFields() {
		// transformer settings
		Group group = new Group(this, SWT.NONE);
		group.setText("JSON to Object");
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		group.setLayout(new GridLayout(2, false));

		Label nameLabel = new Label(group, SWT.NONE);
		nameLabel.setText("Name:");
		nameLabel.setToolTipText("Transformer name.");
		// The label is top-aligned in its cell, and with no width hint its width follows its text.
		GridData gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		nameLabel.setLayoutData(gd);
		txtName = new Text(group, SWT.BORDER);
		txtName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label mixLabel = new Label(group, SWT.NONE);
		mixLabel.setText("Return class:");
		mixLabel.setToolTipText("Java class for return type.");
		returnClassChooser = new JavaClassChooserComposite(getMuleProject(),
				group, 256, SWT.NONE);
		returnClassChooser.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}

	public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
	}

	public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
	}

}
