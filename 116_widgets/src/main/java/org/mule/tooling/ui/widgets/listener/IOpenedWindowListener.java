package org.mule.tooling.ui.widgets.listener;

/**
 * Interface implemented in order to set to a dialog window an execution when is
 * opened.
 */
public interface IOpenedWindowListener {

	/**
	 * Execute the method required when the window is opened.
	 */
	public void execute();

}
