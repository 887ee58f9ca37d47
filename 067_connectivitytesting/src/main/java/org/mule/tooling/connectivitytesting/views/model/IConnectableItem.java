/*
 * Common view of one entry in the connectivity testing tree, wrapping either a Mule configuration
 * or a flow node. Each entry has a display name, a parent link, a document name and a read-only
 * flag; through IAdaptable it can be adapted to the wrapped model object.
 */
package org.mule.tooling.connectivitytesting.views.model;

import org.eclipse.core.runtime.IAdaptable;
import org.mule.tooling.model.messageflow.MuleConfiguration;

public abstract interface IConnectableItem extends IAdaptable {
	/**
	 * Shared empty array that the manager returns when there is nothing to list.
	 */
	public static final IConnectableItem[] NONE = new IConnectableItem[0];

	public String getName();

	public void setName(String name);

	public boolean isConnectableFor(Object obj);

	public ConnectableItemType getType();

	public IConnectableItem getParent();

	public MuleConfiguration getMuleConfiguration();

	public void setParent(IConnectableItem parent);

	public String retrieveDocName();
	public boolean isReadOnly();
}
