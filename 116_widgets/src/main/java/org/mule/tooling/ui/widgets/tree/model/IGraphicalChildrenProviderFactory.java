/*
 * Chooses a children provider to suit a given object.
 */
package org.mule.tooling.ui.widgets.tree.model;

public interface IGraphicalChildrenProviderFactory {
	public IGraphicalChildrenProvider<?> getProvider(Object object) ;
}
