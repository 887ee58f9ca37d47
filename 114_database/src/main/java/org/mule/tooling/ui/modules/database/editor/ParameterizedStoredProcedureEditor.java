/*
 * Stored procedure editor built on a parameterized query. It lays out a wrapping label, a
 * DbStatementViewer and a ParametersTable with a type column, and hands the viewer and table to
 * the base class through its setters. It reports the same child element name and statement type as
 * ParameterizedStatementEditor.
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

public class ParameterizedStoredProcedureEditor extends BaseStoredProcedureEditor {

	public static final String CHILD_ELEMENT_NAME = "@http://www.garletia.org/schema/mule/db/parameterized-query";

	public ParameterizedStoredProcedureEditor(IObjectRef<AutocompleteConfiguration> configParams, Composite parent,
			int style) {
		// The superclass stores configParams, which getConfigParams later returns for the viewer,
		// so this call must run before the controls are built.
		super(configParams, parent, style);
		createParameterizedStatementControls();
	}

	private void createParameterizedStatementControls() {
		// fillDefaults starts from zero margins rather than the SWT defaults used by
		// ParameterizedStatementEditor.
		GridLayoutFactory.fillDefaults().numColumns(1).equalWidth(false).extendedMargins(0, 0, 0, 0).applyTo(this);

		Label parameterizedStatementLabel = new Label(this, SWT.WRAP);
		parameterizedStatementLabel.setText("Parameterized query:");
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.BEGINNING).grab(true, false)
				.applyTo(parameterizedStatementLabel);

		setDbStatementViewer(DbStatementViewer.createDefault(this, getConfigParams()));

		// Created after the viewer, so the table sits below the query in the single column;
		// TypeColumnCreator supplies its type column.
		setParametersTable(new ParametersTable(this, true, new TypeColumnCreator()));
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
		return StatementType.PARAMETERIZED;
	}
}
