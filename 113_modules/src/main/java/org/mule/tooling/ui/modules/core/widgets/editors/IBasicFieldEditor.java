package org.mule.tooling.ui.modules.core.widgets.editors;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.mule.tooling.ui.modules.core.widgets.meta.creators.IFieldEditorContextProvider;

/**
 * This is a {@link IFieldEditor} which does not handle value positioning and
 * thus does not need to create its own composite
 */

public interface IBasicFieldEditor extends FieldEditorValueAware {

  /**
   * Builds the control straight into the given composite. Positioning is left to the caller.
   */
  public Control createControl(Composite composite, IFieldEditorContextProvider iFieldEditorContextProvider);
}
