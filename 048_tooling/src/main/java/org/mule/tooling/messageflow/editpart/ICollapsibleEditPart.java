/*
 * Contract for edit parts that collapse, expand and hide their children's connections.
 */
package org.mule.tooling.messageflow.editpart;

public interface ICollapsibleEditPart {

	public void collapse();
	public void expand();
	public boolean isCollapsed();

	public void hideChildrenConnections();
	public void showChildrenConnections();
}
