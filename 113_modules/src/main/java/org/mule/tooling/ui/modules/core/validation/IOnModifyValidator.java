package org.mule.tooling.ui.modules.core.validation;

import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.IValidator;

/**
 * Validator that is run when a field editor is modified.
 */
public interface IOnModifyValidator extends IValidator {
  /**
   * Called with the editor whose value changed.
   */
  void validateOnModify(IFieldEditor editor);
}
