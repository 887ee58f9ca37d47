package org.mule.tooling.ui.widgets.dialog;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.ui.widgets.WidgetsActivator;

/**
 * A simple dialog that begin a task when user selects a predefined button, also showing the progress of
 * it.
 */
public class MessageDialogWithProgress extends MessageDialog {

	private ProgressMonitorPart progress;
	private IRunnableWithProgress runnable;
	private String actionTitle;

	/**
	 * Creates a new dialog that runs the given runnable.
	 * 
	 * @param parentShell
	 *            parent shell
	 * @param runnable
	 *            a runnable that will run when the user selects the execute button
	 * @param dialogTitle
	 *            the dialog title
	 * @param dialogMessage
	 *            the dialog message
	 * @param actionTitle
	 *            the name of the action, used as the task name and in the error message
	 */
	public MessageDialogWithProgress(Shell parentShell, final IRunnableWithProgress runnable, String dialogTitle,
                                     String dialogMessage, String actionTitle) {
		// Kind 3 is MessageDialog.QUESTION. "Yes" is button 0 and the default.
		super(parentShell, dialogTitle, null, dialogMessage, 3, new String[] { "Yes", "No" }, 0);
		this.runnable = runnable;
		this.actionTitle = actionTitle;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite createDialogArea = (Composite) super.createDialogArea(parent);
		progress = new ProgressMonitorPart(createDialogArea, GridLayoutFactory.fillDefaults().create(), true) {
			// The runnable may report progress from another thread. SWT widgets may only be
			// touched on the UI thread, so the update is re-posted there.
			protected void updateLabel() {
				if (Display.getCurrent() != null) {
					super.updateLabel();
				} else {
					Display.getDefault().asyncExec(new Runnable() {

						@Override
						public void run() {
							updateLabel();
						}
					});
				}
			}
		};
		GridDataFactory.fillDefaults().grab(true, false).applyTo(progress);
		return createDialogArea;
	}

	protected void buttonPressed(int buttonId) {
		// Only "Yes" runs the task, synchronously inside the button handler. The 100 units are 10
		// before, 80 handed to the runnable and 10 after.
		if (buttonId == 0) {
			try {
				progress.beginTask(actionTitle + "...", 100);
				progress.worked(10);
				runnable.run(new SubProgressMonitor(progress, 80));
				progress.worked(10);
			} catch (InvocationTargetException | InterruptedException e) {
				// E.g. an action title of "Deploying app" gives "There was a problem deploying
				// app".
				String message = "There was a problem " + StringUtils.uncapitalize(actionTitle);
				MessageDialog.openError(getShell(), getShell().getText(), message);
				WidgetsActivator.logError(message, e);
			} finally {
				progress.done();
			}

		}
		// Every button, "No" and a failed run included, closes through okPressed, so the return
		// code is OK in all cases.
		super.okPressed();
	}
}
