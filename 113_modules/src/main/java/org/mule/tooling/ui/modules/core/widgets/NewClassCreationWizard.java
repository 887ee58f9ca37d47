package org.mule.tooling.ui.modules.core.widgets;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.ui.wizards.NewClassWizardPage;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.Wizard;

/**
 * The wizard that creates the Java class an attribute names: one NewClassWizardPage, there from
 * construction so that callers can fill it (package, supertypes) before the dialog opens; finishing
 * writes the class.
 */
public class NewClassCreationWizard extends Wizard {

	private final NewClassWizardPage page = new NewClassWizardPage();

	public NewClassCreationWizard() {
		setWindowTitle("New Java Class");
		setNeedsProgressMonitor(true);
		addPage(page);
	}

	@Override
	public boolean performFinish() {
		try {
			getContainer().run(false, true, monitor -> {
				try {
					page.createType(monitor);
				} catch (CoreException e) {
					throw new InvocationTargetException(e);
				}
			});
			return true;
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause() != null ? e.getCause() : e;
			MessageDialog.openError(getShell(), getWindowTitle(), "The class could not be created: " + cause.getMessage());
			return false;
		} catch (InterruptedException e) {
			return false;
		}
	}
}
