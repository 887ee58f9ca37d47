/*
 * A directory field editor that validates on every keystroke through a supplied ValueChecker. It
 * passes the text as typed to an optional FieldEditorListener. valueChanged refreshes validity
 * before notifying the observer, then lets the base class fire its own change events.
 */
package org.mule.tooling.maven.ui.preferences;

import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.swt.widgets.Composite;

public class ObservableDirectoryFieldEditor extends DirectoryFieldEditor {

  private String name;
  private FieldEditorListener observer;
  private ValueChecker<ObservableDirectoryFieldEditor> valueChecker;

  public ObservableDirectoryFieldEditor(String name, String labelText, Composite fieldEditorParent,
                                        ValueChecker<ObservableDirectoryFieldEditor> valueChecker,
                                        FieldEditorListener observer) {
    super(name, labelText, fieldEditorParent);

    this.name = name;
    this.valueChecker = valueChecker;
    this.observer = observer;
  }

  @Override
  protected void valueChanged() {
    refreshValidState();

    if (observer != null)
      observer.valueChanged(name, getCurrentValue());

    super.valueChanged();
  }

  @Override
  public void setValidateStrategy(int value) {
    // The argument is ignored, so validation always happens on each keystroke.
    super.setValidateStrategy(VALIDATE_ON_KEY_STROKE);
  }

  @Override
  protected boolean doCheckState() {
    // The value checker is used without a null check, so it must be supplied. It decides validity
    // from this editor and its text control.
    return valueChecker.checkValue(this, getTextControl());
  }

  public String getCurrentValue() {
    // Reads the widget text, which can differ from the stored value until the page is saved.
    return getTextControl().getText();
  }

  @Override
  public void setEnabled(boolean enabled, Composite parent) {
    super.setEnabled(enabled, parent);
    // Validity is recomputed after each enable or disable, so the page's valid state keeps up with
    // enablement.
    refreshValidState();
  }

}
