/*
 * Updates a field editor, together with its attribute helper, to match the given node definition
 * mode.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;

public interface IModeUpdater {

	void updateToMode(IFieldEditor editor, AttributeHelper helper, NodeDefinition mode);
}
