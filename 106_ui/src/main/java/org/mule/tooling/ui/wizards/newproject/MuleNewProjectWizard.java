/*
 * Eclipse new-project wizard that creates a Mule application from three pages: the Mule settings
 * page first, then two JDT Java project pages. The Mule page's name, made Java-friendly, and its
 * location are copied into the first Java page when leaving the Mule page and again at finish.
 * performFinish runs CreateNewMuleProjectRunnable in the wizard container on a forked, cancellable
 * thread and then reads the callback's result. While finishing, the alreadyFinishing flag keeps
 * the Finish button disabled through canFinish.
 */
package org.mule.tooling.ui.wizards.newproject;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.ui.wizards.NewJavaProjectWizardPageOne;
import org.eclipse.jdt.ui.wizards.NewJavaProjectWizardPageTwo;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.ui.MuleUIPlugin;
import org.mule.tooling.ui.wizards.NewJavaWizardPageTwo;
import org.mule.tooling.utils.SyncFutureCallback;

/**
 * This Wizard allows to create mule
 * application projects
 */

public class MuleNewProjectWizard extends Wizard implements INewWizard {

	private IWorkbench workbench;
	private NewJavaProjectWizardPageOne firstJavaProjectWizardPage;
	private NewJavaProjectWizardPageTwo secondJavaProjectWizardPage;
	/**
	 * Read by canFinish to disable Finish while the project is being created.
	 */
	private boolean alreadyFinishing = false;
    private IMuleNewProjectPage newMuleProjectPage;

    @Override
	public void addPages() {
		setWindowTitle(getTitle());
		// The Mule page is created first because the first Java page is built with it, and the
		// second Java page is built with the first.
		newMuleProjectPage = createNewMuleProjectPage(); // first page
		addPage(getNewMuleProjectPage());
		firstJavaProjectWizardPage = createNewJavaProjectWizardPageOne();
		addPage(getFirstJavaProjectWizardPage());
		secondJavaProjectWizardPage = createNewJavaProjectWizardPageTwo();
		addPage(getSecondJavaProjectWizardPage());
	}

	protected NewJavaProjectWizardPageTwo createNewJavaProjectWizardPageTwo() {
		return new NewJavaWizardPageTwo(getFirstJavaProjectWizardPage());
	}

	protected NewJavaProjectWizardPageOne createNewJavaProjectWizardPageOne() {
		return new NewJavaWizardPageOne(getNewMuleProjectPage());
	}

	protected String getTitle() {
		return "New Mule Project";
	}

    /**
     * Subclasses can override this to supply a different Mule page; a CoreException is logged and
     * rethrown unchecked, which stops page creation.
     */
    protected IMuleNewProjectPage createNewMuleProjectPage() {
        try {
            return new MuleNewProjectPage();
        } catch (CoreException e) {
            MuleCorePlugin.logError("There was an error loading the extensions for the New Mule Project wizard", e);
            throw new RuntimeException(e);
        }

    }

	public void updateCustomDataInJavaProject(String appName) {
		// The name is made Java-friendly before it is set on the Java page.
		String projectName = CoreUtils.getJavaFriendlyProjectName(appName);
		getFirstJavaProjectWizardPage().setProjectName(projectName);
        getFirstJavaProjectWizardPage().setProjectLocationURI(getNewMuleProjectPage().getProjectLocation());
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		// The sync runs only when moving on from the Mule page.
		if (page == getNewMuleProjectPage()) {
			updateCustomDataInJavaProject(getNewMuleProjectPage().getProjectName());
		}
		return super.getNextPage(page);
	}

	@Override
	public boolean needsPreviousAndNextButtons() {
		// Hides Back and Next, so the user finishes directly from the Mule page.
		return false;
	}

	@Override
	public boolean performFinish() {
		try {
			// Set before the work starts so canFinish returns false while it runs.
			setAlreadyFinishing(true);

			// sync the Java project page with the latest name and location
			updateCustomDataInJavaProject(getNewMuleProjectPage().getProjectName());
			doPerformFinish();
			setAlreadyFinishing(false);
		} catch (InvocationTargetException e) {
			MuleUIPlugin.getDefault().logError("Unable to create project.", e);
		} catch (InterruptedException e) {
			if (getWorkbench().getActiveWorkbenchWindow() != null)
				MessageDialog.openInformation(getWorkbench().getActiveWorkbenchWindow().getShell(), "Interrupted", "Project creation interrupted");
		}
		// Returns true on failure as well, so the wizard closes either way.
		return true;
	}

	protected void doPerformFinish() throws InvocationTargetException, InterruptedException {
		@SuppressWarnings("unchecked")
		SyncFutureCallback<IMuleProject> callback = new SyncFutureCallback();
		IRunnableWithProgress runnable = new CreateNewMuleProjectRunnable(getNewMuleProjectPage(), getFirstJavaProjectWizardPage(), getSecondJavaProjectWizardPage(), callback);
		// The first true forks the runnable to a non-UI thread and the second makes it
		// cancellable; run returns once the runnable ends.
		getContainer().run(true, true, runnable);
		// Called after run returns; its result is not used here.
		callback.syncGetResult();
	}

	private void setAlreadyFinishing(boolean finishing) {
		this.alreadyFinishing = finishing;

	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
		// A progress monitor is needed for the container.run call in doPerformFinish.
		setNeedsProgressMonitor(true);

	}

	/**
	 * @return Returns the workbench.
	 */
	protected IWorkbench getWorkbench() {
		return workbench;
	}

	protected void setWorkbench(IWorkbench workbench) {
		this.workbench = workbench;
	}

	@Override
	public boolean canFinish() {

		// Finish stays disabled while a finish is already running.
		if (alreadyFinishing)
			return false;

		// A complete Mule page is enough to finish; otherwise the default check over all pages
		// decides.
		if (getNewMuleProjectPage().isPageComplete())
			return true;

		return super.canFinish();
	}

	/**
	 * @return the firstJavaProjectWizardPage
	 */
	protected NewJavaProjectWizardPageOne getFirstJavaProjectWizardPage() {
		return firstJavaProjectWizardPage;
	}

	/**
	 * @return the secondJavaProjectWizardPage
	 */
	protected NewJavaProjectWizardPageTwo getSecondJavaProjectWizardPage() {
		return secondJavaProjectWizardPage;
	}

	/**
	 * @return the newMuleProjectPage
	 */
    protected IMuleNewProjectPage getNewMuleProjectPage() {
		return newMuleProjectPage;
	}

}
