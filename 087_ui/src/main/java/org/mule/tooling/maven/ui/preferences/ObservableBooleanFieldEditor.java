/*
 * A checkbox field editor that also passes its value to an optional FieldEditorListener, keyed by
 * the preference name. The listener is told both when the user toggles the box and when defaults
 * are loaded.
 */
package org.mule.tooling.maven.ui.preferences;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.swt.widgets.Composite;

public class ObservableBooleanFieldEditor extends BooleanFieldEditor {

  private String prefName;
  private FieldEditorListener observer;

  public ObservableBooleanFieldEditor(String prefName, String label, Composite fieldEditorParent,
                                      FieldEditorListener observer) {
    super(prefName, label, fieldEditorParent);

    this.prefName = prefName;
    this.observer = observer;
  }

  @Override
  protected void valueChanged(boolean oldValue, boolean newValue) {
    super.valueChanged(oldValue, newValue);
    valueChanged(newValue);
  }

  @Override
  protected void doLoadDefault() {
    super.doLoadDefault();
    // Loading the default does not go through valueChanged(boolean, boolean), so the default is
    // passed to the observer here.
    valueChanged(getPreferenceStore().getDefaultBoolean(getPreferenceName()));
  }

  /**
   * A null observer is allowed and simply skipped. In both call paths the argument is the box's
   * new value.
   */
  private void valueChanged(boolean defaultValue) {
    if (observer != null)
      observer.valueChanged(prefName, defaultValue);
  }

}
