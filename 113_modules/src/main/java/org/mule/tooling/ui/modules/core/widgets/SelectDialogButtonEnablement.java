/*
 * Holds a button's enabled state as a plain flag that is set from outside.
 */
package org.mule.tooling.ui.modules.core.widgets;

import org.mule.tooling.ui.modules.core.widgets.editors.IButtonEnablement;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;

public class SelectDialogButtonEnablement implements IButtonEnablement {

  private boolean enabled;

  @Override
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  @Override
  public boolean isEnabled(AttributeHelper attributeHelper, AttributesPropertyPage parentPage) {
    // Ignores both arguments and returns false until setEnabled(true) is called.
    return enabled;
  }
}
