/*
 * Reports one change to the manager's items: the items added and the items removed, with the
 * manager as source. The manager passes IConnectableItem.NONE for the side that did not change,
 * never null.
 */
package org.mule.tooling.connectivitytesting.views.model;

import java.util.EventObject;

public class ConnectivityTestingManagerEvent extends EventObject
{
	
	private static final long serialVersionUID = 7301440776989099348L;
	private final IConnectableItem[] added;
	private final IConnectableItem[] removed;

	public ConnectivityTestingManagerEvent(ConnectivityTestingManager source, IConnectableItem[] itemsAdded, IConnectableItem[] itemsRemoved)
	{
		super(source);
		// The arrays are stored as given, so the event shares them with whoever built it.
		added = itemsAdded;
		removed = itemsRemoved;
	}

	public IConnectableItem[] getItemsAdded()
	{
		return added;
	}

	public IConnectableItem[] getItemsRemoved()
	{
		return removed;
	}
}
