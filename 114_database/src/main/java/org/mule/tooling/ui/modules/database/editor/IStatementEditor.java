/*
 * Contract for an editor of one kind of database statement. A host uses it to show the editor's
 * composite and to load, save and remove the statement in a node's properties. getChildElementName
 * names the child collection that holds the statement, and getStatementType and
 * getDataSenseStrategyId identify the editor.
 */
package org.mule.tooling.ui.modules.database.editor;

import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public interface IStatementEditor {

	public String getStatement();

	public void loadStatement(IMessageFlowNode node, PropertyCollectionMap props);

	public void saveStatement(IMessageFlowNode node, PropertyCollectionMap props);

	public Composite getComposite();

	public String getChildElementName();

	public void removeStatement(PropertyCollectionMap props);

	public StatementType getStatementType();

	public String getDataSenseStrategyId();
}
