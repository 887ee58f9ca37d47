/*
 * Common base for the statement editors. The composite itself is the editor's widget. The
 * statement text is stored trimmed in one child collection named by getChildElementName plus ";0",
 * and removal deletes every collection with that prefix. getStatement and getChildElementName are
 * left to subclasses.
 */
package org.mule.tooling.ui.modules.database.editor;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public abstract class BaseStatementEditor extends Composite implements IStatementEditor {
	protected static final String CHILD_ELEMENT_NAME = "@http://www.garletia.org/schema/mule/db/";

	protected static final String TEMPLATE_QUERY_REFERENCE = "Template query reference";
	protected static final String DYNAMIC_QUERY_LABEL = "Dynamic query:";
	protected static final String PARAMETERIZED_QUERY_LABEL = "Parameterized query:";
	protected static final String PARAMETERIZED_TEMPLATE_QUERY_LABEL = "Parameterized query with named parameters:";

	public BaseStatementEditor(Composite parent, int style) {
		super(parent, style);

	}

	@Override
	public Composite getComposite() {
		return this;
	}

	@Override
	public void saveStatement(IMessageFlowNode node, PropertyCollectionMap props) {
		PropertyCollectionMap textMap = new PropertyCollectionMap();
		// getStatement must not return null, because the result is trimmed before it is stored.
		textMap.addProperty("text", getStatement().trim());
		props.addPropertyCollection(getChildElementName() + ";0", textMap);
	}

	@Override
	public void removeStatement(PropertyCollectionMap props) {
		// Matches by prefix, so collections with any suffix are removed, not only ";0".
		List<String> collectionNames = props.getPropertyCollectionNamesWithPrefix(getChildElementName());
		for( String collectionName : collectionNames ) {
			props.removePropertyCollection(collectionName);
		}
	}

	@Override
	public String getDataSenseStrategyId() {
		// Default DataSense strategy; the dynamic-query editors override it with their own id.
		return "new-database-metadata-strategy";
	}

}
