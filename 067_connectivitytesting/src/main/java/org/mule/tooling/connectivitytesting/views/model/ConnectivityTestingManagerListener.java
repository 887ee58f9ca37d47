package org.mule.tooling.connectivitytesting.views.model;

/**
 * The <code>ConnectivityTestingManagerListener</code> is used to receive notification of
 * <code>IConnectableItems</code> added to and removed from a <code>ConnectivityTestingManager</code>.
 * 
 * @see MuleConfigurationItem
 * @see MessageFlowNodeItem
 */
public interface ConnectivityTestingManagerListener
{
	/**
	 * Notification that the connectables have changed.
	 * 
	 * @param event
	 *            an object describing the changes in the set of connectable items
	 */
	void connectablesChanged(ConnectivityTestingManagerEvent event);
}
