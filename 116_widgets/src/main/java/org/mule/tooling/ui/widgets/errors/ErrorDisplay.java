/*
 * Acts as a toolbar action that mirrors an ErrorManager: each change in the manager is pushed to
 * the UI thread, where the action's icon, text or tooltip and enabled state are set from the total
 * issue count, and the toolbar is refreshed. Running the action opens an ErrorListDialog filled
 * from the separate errors provider, not from the manager. The listener is registered only in the
 * constructor, on the manager passed there, so a manager set later through setErrorManager gets no
 * listener from this display.
 */
package org.mule.tooling.ui.widgets.errors;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.ui.widgets.WidgetsImages;

public class ErrorDisplay<K, V> extends Action {

  private static final String NO_ERRORS_LABEL = "";

  private IToolBarManager targetManager;
  private ErrorManager<K, V> errorManager;
  private IErrorListProvider errorsProvider;
  /**
   * When true the issue count goes on the button text; when false it goes in the tooltip.
   */
  private boolean amountOfIssuesOnLabel = true;


  public ErrorDisplay(IToolBarManager targetManager, IErrorListProvider errorsProvider, ErrorManager<K, V> errorManager) {
    super(NO_ERRORS_LABEL);
    this.targetManager = targetManager;
    this.errorsProvider = errorsProvider;
    this.errorManager = errorManager;
    addListeners();
  }

  public void setAmountOfIssuesOnLabel(boolean amountOfIssuesOnLabel) {
    this.amountOfIssuesOnLabel = amountOfIssuesOnLabel;
  }

  protected void addListeners() {
    ErrorManager.ErrorManagerListener listener = new ErrorManager.ErrorManagerListener() {
      @Override
      public void onManagerModifier() {
        onManagerModify();
      }
    };

    this.errorManager.addListener(listener);
  }

  private void onManagerModify() {
    //Modify the UI in the UI thread
    Display.getDefault().asyncExec(new Runnable() {
      @Override
      public void run() {
        if (errorManager.areIssues()) {
          onIssues();
        } else {
          onEmpty();
        }
        // Forces the toolbar to redraw the changed action.
        targetManager.update(true);
      }
    });
  }

  protected void onEmpty() {
    setImageDescriptor(getEmptyImageDescriptor());
    if (amountOfIssuesOnLabel) {
      setText("");
    } else {
      // With no issues this yields the empty label, since getIssuesLabel returns it for any count
      // below one.
      setToolTipText(calculateOnIssuesLabel());
    }

    // Disabled so the list dialog cannot be opened from this action while there is nothing to
    // show.
    setEnabled(false);
  }

  protected ImageDescriptor getEmptyImageDescriptor() {
    return WidgetsImages.getImageDescriptor("icons/errors/empty.png");
  }

  protected void onIssues() {
    setEnabled(true);
    setImageDescriptor(getErrorDisplayImage());
    if (amountOfIssuesOnLabel) {
      setText(calculateOnIssuesLabel());
    } else {
      setToolTipText(calculateOnIssuesLabel());
    }
  }

  protected String calculateOnIssuesLabel() {
    return getIssuesLabel(errorManager.issuesSize());
  }

  protected ImageDescriptor getErrorDisplayImage() {
    return ErrorType.ERROR.getImageDescriptor();
  }

  /**
   * Example: 1 gives "1 issue found", 3 gives "3 issues found", and 0 or a negative count gives
   * the empty label.
   */
  protected String getIssuesLabel(int foundIssues) {
    if (foundIssues == 1) {
      return "1 issue found";
    }

    if (foundIssues > 1) {
      return foundIssues + " issues found";
    }
    return NO_ERRORS_LABEL;

  }

  @Override
  public void run() {

    final ErrorListDialog errorDialog = new ErrorListDialog(getShell(), this.errorsProvider);

    errorDialog.open();
  }

  private Shell getShell() {
    // Relies on run being called on the UI thread; on any other thread Display.getCurrent returns
    // null.
    return Display.getCurrent().getActiveShell();
  }


  public IToolBarManager getTargetManager() {
    return targetManager;
  }

  public void setTargetManager(IToolBarManager targetManager) {
    this.targetManager = targetManager;
  }

  public ErrorManager<K, V> getErrorManager() {
    return errorManager;
  }

  public void setErrorManager(ErrorManager<K, V> errorManager) {
    this.errorManager = errorManager;
  }

  public IErrorListProvider getErrorsCalculator() {
    return this.errorsProvider;
  }

  public void setErrorsCalculator(IErrorListProvider errorsCalculator) {
    this.errorsProvider = errorsCalculator;
  }


}
