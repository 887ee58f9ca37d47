/*
 * A field editor that can be refreshed on request, given a node string and a force flag.
 */
package org.mule.tooling.ui.modules.core.widgets;

public interface IRefresheableEditor extends IFieldEditor {
	
	public void refreshEditor(String node, boolean force);
	
}
