/*
 * Shows a ChildElementWizard in a 600×500 dialog opened on the active shell, and lets the wizard's
 * edit page turn the Finish button on and off through a callback object. Call init after
 * construction and before open: it gives the wizard the callbacks and the collection and node to
 * edit, and connects help for the element's definition. Once open has returned,
 * getResultCollection reads the collection held by the wizard's edit page.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.dialog.HelpSystemConnector;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.module.NestedDefinition;

public class ChildElementDialog extends WizardDialog {

  private ChildElementWizard wizard;

  /**
   * Display.getCurrent() returns null off the UI thread, so the constructor must run on it. The
   * wizard built here is the one that getWizard later returns and that every cast in this class
   * relies on.
   */
  public ChildElementDialog(IMuleProject iMuleProject, List<NestedDefinition> allowedDefinitions, boolean showSelection) {
    super(Display.getCurrent().getActiveShell(), new ChildElementWizard(iMuleProject, allowedDefinitions, showSelection));
  }

  @Override
  protected Point getInitialSize() {
    return new Point(600, 500);
  }

  /**
   * Non-static so that it can call the dialog's getButton.
   */
  private class FinishButtonCallbacksImpl implements ChildElementDialog.FinishButtonCallbacks {

    @Override
    public void disable() {
      setFinishButtonEnabled(false);
    }

    @Override
    public void enable() {
      setFinishButtonEnabled(true);
    }

    void setFinishButtonEnabled(boolean enabled) {
      // getButton returns null until the button bar exists, so a callback fired before that is
      // ignored and does not fail.
      Button finishButton = getButton(IDialogConstants.FINISH_ID);
      if (finishButton != null) {
        finishButton.setEnabled(enabled);
      }
    }
  }

  public static interface FinishButtonCallbacks {

    void disable();

    void enable();
  }

  public void init(PropertyCollection propertyCollection, IMessageFlowNode node) {
    // The field is set here, but the other methods cast getWizard() again locally.
    wizard = (ChildElementWizard) getWizard();
    wizard.setCallbacks(new FinishButtonCallbacksImpl());
    wizard.init(propertyCollection, node);
    if (propertyCollection != null) {
      NestedDefinition nodeDef = AbstractChildElementFieldEditor.getNodeDef(propertyCollection);
      if (nodeDef != null) {
        HelpSystemConnector.connect(getParentShell(), nodeDef);
      }
    }
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    // The superclass builds the page area together with a progress monitor part. That part is
    // disposed when it is a Composite, which fits the wizard's refusal of a progress monitor.
    Control createDialogArea = super.createDialogArea(parent);

    IProgressMonitor progressPart = getProgressMonitor();
    if(progressPart instanceof Composite) {
      ((Composite)progressPart).dispose();
    }

    return createDialogArea;
  }

  public PropertyCollection getResultCollection() {
    ChildElementWizard wizard = (ChildElementWizard) getWizard();
    return wizard.getResult();
  }

  @Override
  protected void finishPressed() {
    // Re-checks canFinish so that a Finish request reaching this point does nothing while the edit
    // page still vetoes finishing.
    ChildElementWizard wizard = (ChildElementWizard) getWizard();
    if (wizard.canFinish()) {
      super.finishPressed();
    }
  }

}
