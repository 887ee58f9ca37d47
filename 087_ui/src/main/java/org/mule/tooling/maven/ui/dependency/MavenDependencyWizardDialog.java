/*
 * Shows the add-Maven-dependency wizard in a dialog and, when an existing dependency is passed in,
 * adds a remove button to the button bar. The wizard is handed the initial dependency at
 * construction. Pressing remove delegates to the wizard's performRemove and closes the dialog only
 * when that reports success. Both finish and remove disable the button while they work.
 */
package org.mule.tooling.maven.ui.dependency;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.core.m2.dependency.MavenDependency;

public class MavenDependencyWizardDialog extends WizardDialog {

  /**
   * Non-null only in edit mode; createButtonsForButtonBar checks it to decide whether the remove
   * button exists.
   */
  private MavenDependency dependency;
  private AddMavenDependencyWizard dependencyWizard;
  /**
   * Stays null when no dependency was given, which is why finishPressed checks it before use.
   */
  private Button removeButton;

  public MavenDependencyWizardDialog(Shell parentShell, AddMavenDependencyWizard newWizard) {
    // Passing null means there is no initial dependency, so no remove button is created.
    this(parentShell, newWizard, null);
  }

  public MavenDependencyWizardDialog(Shell parentShell, AddMavenDependencyWizard newWizard, MavenDependency dependency) {
    super(parentShell, newWizard);
    this.dependency= dependency;
    
    this.dependencyWizard = newWizard;
    newWizard.setInitialMavenDependency(dependency);
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    super.createButtonsForButtonBar(parent);
    
    if (this.dependency != null) {
      createRemoveButton(parent);
    }
  }

  @Override
  protected void finishPressed() {
    // Disable the remove button while finish is being processed.
    if (removeButton != null) {
      removeButton.setEnabled(false);
    }
    super.finishPressed();
    // Re-enable it in case finishPressed doesn't close the dialog.
    if (removeButton != null && !removeButton.isDisposed()) {
      removeButton.setEnabled(true);
    }
  }
  
  private Button createRemoveButton(Composite parent) {
    // Increase parent's column count by 1
    ((GridLayout) parent.getLayout()).numColumns++;
    // The column added just above keeps this button on the same row as the standard buttons under
    // the parent's GridLayout.
    removeButton = new Button(parent, SWT.PUSH);
    removeButton.setText("Remove dependency");
    setButtonLayoutData(removeButton);
    removeButton.setFont(parent.getFont());
    removeButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // Disable the remove button while the removal is being performed.
        removeButton.setEnabled(false);
        // If performRemove returns false, the dialog stays open and the button is enabled again so
        // the user can retry.
        if (dependencyWizard.performRemove()) {
          close();
        } else {
          removeButton.setEnabled(true);
        }
      }
    });

    return removeButton;
  }
}
