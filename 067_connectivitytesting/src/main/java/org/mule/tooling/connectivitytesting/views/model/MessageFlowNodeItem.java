/*
 * Wraps one flow node as a child entry under a configuration item. The display name is copied from
 * the node once, at construction. Configuration and read-only state are not kept here but come
 * from the parent item, which getChildren sets. The node itself is used for matching and for
 * adapting.
 */
package org.mule.tooling.connectivitytesting.views.model;

import org.eclipse.core.runtime.Platform;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class MessageFlowNodeItem implements IConnectableItem
{
	private ConnectableItemType type;
	private MessageFlowNode messageFlowNode;
	private String name;
	private IConnectableItem parent;

	/**
	 * obj must be non-null, since its name is read here; later renames of the node do not change
	 * this item's name.
	 */
	public MessageFlowNodeItem(ConnectableItemType connectableItemType, MessageFlowNode obj)
	{
		setMessageFlowNode(obj);
		this.type = connectableItemType;
		this.name = obj.getName();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Object getAdapter(Class adapter)
	{
		// Returns the wrapped node when it fits the requested class; otherwise it asks the
		// platform adapter manager.
		if (adapter.isInstance(getMessageFlowNode())) {
			return getMessageFlowNode();
		}
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(String newName)
	{
		this.name = newName;
	}

	public boolean isConnectableFor(Object obj)
	{
		return getMessageFlowNode().equals(obj);
	}





	public ConnectableItemType getType()
	{
		return this.type;
	}

	public IConnectableItem getParent()
	{
		return this.parent;
	}

	@Override
	public MuleConfiguration getMuleConfiguration()
	{
		// With no parent set, no configuration is known and the result is null.
		if (getParent() != null) {
			return getParent().getMuleConfiguration();
		}
		return null;
	}

	@Override
	public void setParent(IConnectableItem parent)
	{
		this.parent = parent;
	}


	@Override
	public String retrieveDocName() {
		// The document name is the node's "name" property if set, else the node's own name, else
		// "<no name>".
		PropertyCollectionMap decorator = new PropertyCollectionMap(getMessageFlowNode().getProperties());

		String docName = decorator.getProperty("name", null);
		if ((docName == null) && (getMessageFlowNode().getName() != null)) {
			docName = getMessageFlowNode().getName();
		}
		return docName != null ? docName : "<no name>";
	}

	public void setMessageFlowNode(MessageFlowNode messageFlowNode) {
		this.messageFlowNode = messageFlowNode;
	}

	public MessageFlowNode getMessageFlowNode() {
		return messageFlowNode;
	}

	@Override
	public boolean isReadOnly() {
		// Read-only state is taken from the parent, which must be set before this is called.
		return parent.isReadOnly();
	}	
}
