package org.mule.tooling.ui.modules.core.widgets;

import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.ui.modules.core.widgets.editors.StringFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;

/**
 * Editor of a decimal attribute: a text field, as for integers; the helper's validator checks the
 * number.
 */
public class DoubleFieldEditor extends StringFieldEditor {

	public DoubleFieldEditor(AttributeContext ctx, AttributeHelper atr, Composite parent) {
		super(ctx, atr, parent, null);
	}
}
