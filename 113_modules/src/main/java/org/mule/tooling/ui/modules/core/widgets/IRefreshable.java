/*
 * Declares a refresh callback that takes the source IFieldEditor and a HintsToRefreshPage.Hint.
 */
package org.mule.tooling.ui.modules.core.widgets;

public interface IRefreshable {
	
	
	public void refresh(IFieldEditor source, HintsToRefreshPage.Hint hint);
	
}
