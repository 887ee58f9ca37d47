/*
 * Base for stored-procedure editors. It adds a statement viewer and an optional parameters table
 * to the statement handling it inherits. Subclasses create the viewer, and optionally the table,
 * and register them through the protected setters. loadStatement fills the viewer from the
 * statement collection and the table from the in, out and in-out parameter collections.
 * saveStatement writes the table's parameters and then the trimmed statement text.
 */
package org.mule.tooling.ui.modules.database.editor;

import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.ui.modules.core.autocomplete.mel.AutocompleteConfiguration;
import org.mule.tooling.ui.modules.database.editor.viewer.DbStatementViewer;

public abstract class BaseStoredProcedureEditor extends BaseStatementEditor {

	private DbStatementViewer dbStatementViewer;
	private final IObjectRef<AutocompleteConfiguration> configParams;
	private ParametersTable parametersTable ;

	public BaseStoredProcedureEditor(IObjectRef<AutocompleteConfiguration> configParams, Composite parent, int style) {
		super(parent, style);
		this.configParams = configParams;
	}

	public IObjectRef<AutocompleteConfiguration> getConfigParams() {
		return configParams;
	}

	protected ParametersTable getParametersTable() {
		return parametersTable;
	}

	protected void setParametersTable(ParametersTable table) {
		this.parametersTable = table;
	}

	@Override
	public void loadStatement(IMessageFlowNode node, PropertyCollectionMap props) {
		String collectionKey = PropertiesUtils.findCollectionKey(props, getChildElementName());
		if (collectionKey != null) {
			PropertyCollectionMap statementProps = (PropertyCollectionMap) props.getPropertyCollections().get(collectionKey);
			String property = statementProps.getProperty("text", "");
			// The viewer must already be set by a subclass. When no statement collection is found,
			// the viewer keeps its current text.
			dbStatementViewer.setText(property);
		}
		// The table is optional; while it is null, both loading and saving skip parameters
		// entirely.
		if( getParametersTable()!=null ) {
			// Passes the three parameter-direction prefixes so the table can read each kind of
			// parameter collection.
			getParametersTable().setInput(props, "@http://www.garletia.org/schema/mule/db/in-param",
					"@http://www.garletia.org/schema/mule/db/out-param", "@http://www.garletia.org/schema/mule/db/inout-param");
		}
	}

	@Override
	public void saveStatement(IMessageFlowNode node, PropertyCollectionMap props) {

		// Unlike the base version, parameters are saved too. The text collection then uses the
		// same ";0" key as BaseStatementEditor.
		if( getParametersTable()!=null ) {
			getParametersTable().saveTo(props);
		}
		PropertyCollectionMap textMap = new PropertyCollectionMap();
		textMap.addProperty("text", getStatement().trim());
		props.addPropertyCollection(getChildElementName() + ";0", textMap);
	}

	protected DbStatementViewer getDbStatementViewer() {
		return dbStatementViewer;
	}

	protected void setDbStatementViewer(DbStatementViewer dbStatementViewer) {
		this.dbStatementViewer = dbStatementViewer;
	}


}
