/*
 * Builds the properties form for an xml-to-object transformer node and copies values between it
 * and the node's property map. It stacks the common transformer group above a two-column group
 * holding a driver class chooser and the alias and converter tables. loadFrom lets the tables fill
 * themselves, then reads the common group and a fresh XmlToObjectTransformerProperties into the
 * widgets. saveTo writes the driver class through a properties object loaded from props first,
 * then lets the tables and common group write theirs.
 */
package org.mule.tooling.ui.modules.core.pattern.transformer.xml;

import org.apache.commons.lang.StringUtils;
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
import org.mule.tooling.ui.modules.core.pattern.transformer.CommonTransformerPropertiesGroup;

public class XmlToObjectTransformerPropertiesPage extends MessageFlowNodeComposite {

	/**
	 * Width hint for the driver class label, also passed to the common group.
	 */
	private final static int LABEL_WIDTH = 125;

	private CommonTransformerPropertiesGroup commonProps;
	private JavaClassChooserComposite driverClassChooser;

	private AliasTable aliasTable;
	private ConverterTable converterTable;

	public XmlToObjectTransformerPropertiesPage(IMuleProject project, Composite parent) {
		super(project, parent);

		GridLayout layout = new GridLayout(1, false);
		this.setLayout(layout);

		createFields();
	}

	protected void createFields() {
		commonProps = new CommonTransformerPropertiesGroup(this, LABEL_WIDTH);
		// Xml to Object Group
		Group mainGroup = new Group(this, SWT.NONE);
		mainGroup.setText("XML to Object data");
		mainGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		mainGroup.setLayout(new GridLayout(2, false));

		// Keeps the label at the top of its cell with a fixed width hint.
		GridData gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		gd.widthHint = LABEL_WIDTH;
		// Driver class
		Label driverClassLabel = new Label(mainGroup, SWT.NONE);
		driverClassLabel.setText("Driver class:");
		driverClassLabel.setToolTipText("Which XStream driver class to use. Unless you know what you are doing the default will be fine for most cases.");
		driverClassLabel.setLayoutData(gd);
		driverClassChooser = new JavaClassChooserComposite(getMuleProject(),
				mainGroup, 256, 0);
		driverClassChooser.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Table of aliases
		aliasTable = new AliasTable(mainGroup, getMuleProject());

		// Table of converters
		converterTable = new ConverterTable(mainGroup, getMuleProject());
	}

	// ******************************************
	// Interface methods
	// ******************************************

	@Override
	public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
		// -- Delegate loading to the Alias and Converter tables
		aliasTable.loadFrom(node, props);
		// The tables read props on their own, so they do not depend on the widgets filled below.
		converterTable.loadFrom(node, props);

		// -- Load common properties
		commonProps.loadFrom(props);

		// -- Load Xml to Object transformer properties
		XmlToObjectTransformerProperties xmlToObjectTransformerProps = new XmlToObjectTransformerProperties();
		xmlToObjectTransformerProps.loadFrom(props);

		// Load driver class
		driverClassChooser.setClassName(StringUtils
				.defaultString(xmlToObjectTransformerProps.getDriverClass()));
	}

	@Override
	public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
		XmlToObjectTransformerProperties xmlToObjectTransformerProps = new XmlToObjectTransformerProperties();
		// Loading props first keeps the values this page does not edit, so only the driver class
		// changes before saveTo writes back.
		xmlToObjectTransformerProps.loadFrom(props);

		// Driver class
		xmlToObjectTransformerProps.setDriverClass(driverClassChooser
				.getClassName());

		// Written before the tables and common group, so what they put into props is applied last.
		xmlToObjectTransformerProps.saveTo(props);

		// -- Delegate saving to the Alias and Converter tables
		aliasTable.saveTo(node, props);
		converterTable.saveTo(node, props);

		// Save common properties
		commonProps.saveTo(props);
	}

}
