/*
 * Editor for a dynamic query: a label above a DbStatementViewer, laid out in one column on this
 * composite. The text is loaded from, and through the inherited saveStatement saved to, the
 * collection whose key starts with the dynamic-query prefix. The editor reports the dynamic
 * statement type and its own DataSense strategy.
 */
package org.mule.tooling.ui.modules.database.editor;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.ui.modules.core.autocomplete.mel.AutocompleteConfiguration;
import org.mule.tooling.ui.modules.database.editor.viewer.DbStatementViewer;

public class DynamicStatementEditor extends BaseStatementEditor {
	/**
	 * Hides the inherited constant. The base save and remove go through getChildElementName, so
	 * this value is the one used.
	 */
	public static final String CHILD_ELEMENT_NAME = "@http://www.garletia.org/schema/mule/db/dynamic-query";
	private final IObjectRef<AutocompleteConfiguration> configParams;
	private DbStatementViewer dbStatementViewer;

	public DynamicStatementEditor(IObjectRef<AutocompleteConfiguration> configParams, Composite parent, int style) {
		super(parent, style);
		this.configParams = configParams;

		// Controls are built in the constructor, so dbStatementViewer exists before any load, save
		// or getStatement call.
		createDynamicStatementControls();
	}

	private void createDynamicStatementControls() {
		Composite parentComposite = this;

		// One column with zero margins, so the label and viewer stack vertically and sit flush
		// with the stacking parent.
		GridLayoutFactory.swtDefaults().numColumns(1).equalWidth(false).extendedMargins(0, 0, 0, 0).applyTo(parentComposite);
		Label dynamicStatementLabel = new Label(parentComposite, SWT.WRAP);
		dynamicStatementLabel.setText(DYNAMIC_QUERY_LABEL);
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.BEGINNING).grab(true, false).applyTo(dynamicStatementLabel);

		// Created after the label with this composite as parent, so it lands in the row below the
		// label.
		dbStatementViewer = DbStatementViewer.createDefault(this, configParams);
	}

	@Override
	public String getStatement() {
		return dbStatementViewer.getText();
	}

	@Override
	public String getChildElementName() {
		return CHILD_ELEMENT_NAME;
	}

	@Override
	public void loadStatement(IMessageFlowNode node, PropertyCollectionMap props) {
		// A null key leaves the viewer's text unchanged; a collection without "text" sets it to an
		// empty string.
		String collectionKey = PropertiesUtils.findCollectionKey(props, getChildElementName());
		if (collectionKey != null) {
			PropertyCollectionMap statementProps = (PropertyCollectionMap) props.getPropertyCollections().get(collectionKey);
			String property = statementProps.getProperty("text", "");
			dbStatementViewer.setText(property);
		}

	}

	@Override
	public StatementType getStatementType() {
		return StatementType.DYNAMIC;
	}

	@Override
	public String getDataSenseStrategyId() {
		// Overrides the base strategy id so dynamic queries use their own metadata strategy.
		return "new-database-dynamic-statement-metadata-strategy";
	}


}
