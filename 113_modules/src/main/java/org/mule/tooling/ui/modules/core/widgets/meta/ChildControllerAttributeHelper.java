/*
 * Child element attribute helper that also holds the action handler given to the constructor,
 * fixed for its lifetime and returned by getHandler.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

public class ChildControllerAttributeHelper extends ChildElementAttributeHelper{
	private final IChildControllerActionHandler handler;

	public ChildControllerAttributeHelper(String id, boolean isRequired, IChildControllerActionHandler handler) {
		super(id, isRequired);
		this.handler = handler;
	}
	
	public IChildControllerActionHandler getHandler() {
		return handler;
	}
}
