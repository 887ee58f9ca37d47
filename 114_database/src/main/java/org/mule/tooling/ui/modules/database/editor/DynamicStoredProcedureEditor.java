/*
 * Dynamic-query variant of the stored-procedure editor. It lays out a label and a statement
 * viewer, registers the viewer with the base class, and uses the same dynamic-query prefix and
 * DataSense strategy as DynamicStatementEditor. No parameters table is set, so the inherited load
 * and save handle only the statement text.
 */
package org.mule.tooling.ui.modules.database.editor;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.ui.modules.core.autocomplete.mel.AutocompleteConfiguration;
import org.mule.tooling.ui.modules.database.editor.viewer.DbStatementViewer;

public class DynamicStoredProcedureEditor extends BaseStoredProcedureEditor {
	public static final String CHILD_ELEMENT_NAME = "@http://www.garletia.org/schema/mule/db/dynamic-query";
	private final IObjectRef<AutocompleteConfiguration> configParams;

	public DynamicStoredProcedureEditor(IObjectRef<AutocompleteConfiguration> configParams, Composite parent, int style) {
		super(configParams,parent, style);
		this.configParams = configParams;
		// Must follow the field assignment, because the controls read configParams.
		createDynamicStatementControls();
	}

	private void createDynamicStatementControls() {
		Composite parentComposite = this;

		GridLayoutFactory.swtDefaults().numColumns(1).equalWidth(false).extendedMargins(0, 0, 0, 0).applyTo(parentComposite);
		Label dynamicStatementLabel = new Label(parentComposite, SWT.WRAP);
		dynamicStatementLabel.setText(DYNAMIC_QUERY_LABEL);
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.BEGINNING).grab(true, false).applyTo(dynamicStatementLabel);

		// Registering the viewer through the base setter is what lets the inherited loadStatement
		// fill it and getStatement read it.
		setDbStatementViewer(DbStatementViewer.createDefault(this, configParams));
	}

	@Override
	public String getStatement() {
		return getDbStatementViewer().getText();
	}

	@Override
	public String getChildElementName() {
		return CHILD_ELEMENT_NAME;
	}


	@Override
	public StatementType getStatementType() {
		return StatementType.DYNAMIC;
	}

	@Override
	public String getDataSenseStrategyId() {
		return "new-database-dynamic-statement-metadata-strategy";
	}


}
