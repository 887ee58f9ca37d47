package org.mule.tooling.ui.widgets.listener;

/**
 * Both callbacks fire on every change of state, not only the first.
 */
public interface ICollapseListener {

	/**
	 * Called every time the view is collapsed.
	 * 
	 */
	public void onCollapse();

	/**
	 * Called every time the view is expanded.
	 * 
	 */
	public void onExpand();

}
