/*
 * Refreshes a dependent editor when a watched editor's value changes, then reruns that editor's
 * on-modify validation; equality is tied to the dependent editor.
 */
package org.mule.tooling.ui.modules.core.widgets;

import java.util.Objects;

import org.mule.tooling.ui.modules.core.validation.IOnModifyValidator;

public final class RecalcWhenListener implements IEditorValueModifiedListener {
  private final IRefresheableEditor fieldEditorObserver;

  public RecalcWhenListener(IRefresheableEditor fieldEditorObserver) {
    this.fieldEditorObserver = fieldEditorObserver;
  }

  @Override
  public void valueModified(String newValue) {
    // Events that arrive before the control exists or after it is disposed are ignored.
    if (fieldEditorObserver.getControl() != null && !fieldEditorObserver.getControl().isDisposed()) {
      fieldEditorObserver.refreshEditor(newValue, true);
      IValidator validator = fieldEditorObserver.getHelper().getValidator();
      if (validator != null && validator instanceof IOnModifyValidator) {
        ((IOnModifyValidator) validator).validateOnModify(fieldEditorObserver);
      }
    }
  }

  @Override
  public int hashCode() {
    // Equality and hash depend only on the observed editor, so listener lists that check for
    // duplicates treat two listeners for one editor as the same.
    return fieldEditorObserver.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj instanceof RecalcWhenListener) {
      RecalcWhenListener listener = (RecalcWhenListener) obj;
      return Objects.equals(fieldEditorObserver, listener.fieldEditorObserver);
    }
    return false;
  }
}
