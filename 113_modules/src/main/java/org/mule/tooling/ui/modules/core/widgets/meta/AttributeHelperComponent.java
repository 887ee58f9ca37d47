package org.mule.tooling.ui.modules.core.widgets.meta;

import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;

/**
 * Components that attach behaviour to a field editor through bind.
 */
public interface AttributeHelperComponent {

	/**
	 * Binds this component to the given field editor.
	 */
	void bind(IFieldEditor fieldEditor);

}
