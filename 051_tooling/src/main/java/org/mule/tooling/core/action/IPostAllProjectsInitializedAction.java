package org.mule.tooling.core.action;

/**
 * Used for executing some logic once all projects have been loaded in the app.
 */
public interface IPostAllProjectsInitializedAction {

	/**
	 * Implementations get no arguments, so any project state they need must be looked up by the
	 * action itself.
	 */
	void execute();

}
