/*
 * Declares a callback that receives a field editor and its attributes property page when a click
 * occurs.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;

public interface IDialogAction {
	void click(IFieldEditor e, AttributesPropertyPage p);
}
