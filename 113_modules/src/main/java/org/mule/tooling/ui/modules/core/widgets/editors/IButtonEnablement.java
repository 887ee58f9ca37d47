/*
 * Decides whether a button is enabled for a helper on a property page; setEnabled does nothing by
 * default.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;

public interface IButtonEnablement {

  public boolean isEnabled(AttributeHelper helper, final AttributesPropertyPage propertyPage);

  default public void setEnabled(boolean enabled) {}
}
