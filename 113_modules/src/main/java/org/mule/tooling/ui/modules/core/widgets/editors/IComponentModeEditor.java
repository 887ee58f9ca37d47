/*
 * Field editor with a current mode, a node definition, that callers can read and replace.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;

public interface IComponentModeEditor extends IFieldEditor {

	public abstract NodeDefinition getCurrentNode();

	void setCurrentMode(NodeDefinition mode);
	
}
