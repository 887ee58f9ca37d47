/*
 * Declares a factory hook that builds an IFieldEditor for one attribute helper, given the property
 * page, attribute group and SWT parent composite to place it in.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;

public interface ICustomFieldEditorFactory {
	IFieldEditor createEditor(AttributeHelper helper, AttributesPropertyPage page, AttributeGroup group, Composite parent);
}
