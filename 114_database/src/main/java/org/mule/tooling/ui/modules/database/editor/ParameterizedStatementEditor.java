/*
 * Editor panel for a parameterized query: a wrapping label above a DbStatementViewer whose
 * autocomplete comes from the supplied configuration reference. loadStatement finds the child
 * collection named by CHILD_ELEMENT_NAME and copies its "text" property into the viewer, and
 * getStatement reads the viewer text back. Members not overridden here come from
 * BaseStatementEditor.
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

public class ParameterizedStatementEditor extends BaseStatementEditor {
	private DbStatementViewer dbStatementViewer;

	public final static String CHILD_ELEMENT_NAME = "@http://www.garletia.org/schema/mule/db/parameterized-query";
	/**
	 * Resolved by the viewer whenever it needs an autocomplete configuration.
	 */
	private final IObjectRef<AutocompleteConfiguration> configParams;

	public ParameterizedStatementEditor(IObjectRef<AutocompleteConfiguration> configParams, Composite parent,
			int style) {
		super(parent, style);
		// Must be assigned before the controls are built, because
		// createParameterizedStatementControls passes this field to
		// DbStatementViewer.createDefault.
		this.configParams = configParams;
		createParameterizedStatementControls();
	}

	private void createParameterizedStatementControls() {
		Composite parentComposite = this;
		// One column with zero extended margins, so the label and viewer stack vertically within
		// this composite.
		GridLayoutFactory.swtDefaults().numColumns(1).equalWidth(false).extendedMargins(0, 0, 0, 0)
				.applyTo(parentComposite);

		Label parameterizedStatementLabel = new Label(parentComposite, SWT.WRAP);
		parameterizedStatementLabel.setText("Parameterized query:");
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.BEGINNING).grab(true, false)
				.applyTo(parameterizedStatementLabel);
		// The viewer is created with this composite as its parent after the label, so it becomes
		// the second row.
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
		String collectionKey = PropertiesUtils.findCollectionKey(props, getChildElementName());
		// With no matching child collection, the viewer keeps whatever text it already shows; it
		// is not cleared.
		if (collectionKey != null) {
			PropertyCollectionMap statementProps = props.getPropertyCollections().get(collectionKey);
			// A collection without a "text" property loads as an empty query.
			final String property = statementProps.getProperty("text", "");
			dbStatementViewer.setText(property);
		}
	}

	@Override
	public StatementType getStatementType() {
		return StatementType.PARAMETERIZED;
	}
}
