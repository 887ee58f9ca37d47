/*
 * Integer attributes are edited by the string editor: this class adds no behaviour and passes null
 * as the fourth constructor argument.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;

public class IntegerFieldEditor extends StringFieldEditor {

  public IntegerFieldEditor(AttributeContext ctx, AttributeHelper atr, Composite gr) {
    super(ctx, atr, gr, null);
  }
}
