/*
 * Opens the dependency wizard as a resizable sheet over the given shell, building the wizard from
 * a mode. After the dialog closes, it exposes the modules the wizard resolved.
 */
package org.mule.tooling.ui.properties.dependencies;

import java.util.List;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class AddDependencyWizardDialog<T> extends WizardDialog {

  private AddDependencyWizard<T> addDependencyWizard;

  public static <T> AddDependencyWizardDialog<T> create(Shell activeShell,
                                                        WizardDependencyMode<T> wizardDependencyMode) {
    return new AddDependencyWizardDialog<>(activeShell, AddDependencyWizard.create(wizardDependencyMode));
  }

  private AddDependencyWizardDialog(Shell parentShell, AddDependencyWizard<T> addDependencyWizard) {
    super(parentShell, addDependencyWizard);
    this.addDependencyWizard = addDependencyWizard;
    // Keeps the parent shell's style bits and adds SHEET and RESIZE to them.
    setShellStyle(parentShell.getStyle() | SWT.SHEET | SWT.RESIZE);
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    super.createButtonsForButtonBar(parent);
  }

  @Override
  protected void finishPressed() {
    super.finishPressed();
  }

  /**
   * Null if Finish never completed, because the wizard sets its result only in performFinish.
   */
  public List<T> getResult() {
    return addDependencyWizard.getResultModules();
  }
}
