/*
 * Drives the New Mule Custom Policy wizard. It supplies the policy settings page and runs the
 * shared project-creation runnable with two hooks replaced. The configuration step becomes
 * policy-file creation plus opening an editor, and deploy-properties scheduling is skipped.
 * Finishing runs the runnable in the wizard container and then reads the callback result. The
 * policy files are created and the editor opened later, on the UI thread.
 */
package org.mule.tooling.ui.wizards.newproject;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleCustomPolicyProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.utils.UiUtils;
import org.mule.tooling.utils.SyncFutureCallback;

public class MuleNewCustomPolicyWizard extends MuleNewProjectWizard {

    @Override
    protected String getTitle() {
        return "New Mule Custom Policy";
    }

    @Override
    protected IMuleNewProjectPage createNewMuleProjectPage() {
        try {
            return new MuleNewCustomPolicyPage();
        }
        catch (CoreException e) {
            // The override cannot throw checked exceptions, so the page's `CoreException` is
            // logged and then rethrown wrapped in a `RuntimeException`.
            MuleCorePlugin.logError("There was an error loading the extensions for the New Mule Project wizard", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void doPerformFinish() throws InvocationTargetException, InterruptedException {
        // The callback is handed to the runnable and read through `syncGetResult` once the
        // container run returns.
        SyncFutureCallback<IMuleProject> callback = new SyncFutureCallback<IMuleProject>();
        IRunnableWithProgress runnable = new CreateNewMuleProjectRunnable(getNewMuleProjectPage(),
                getFirstJavaProjectWizardPage(), getSecondJavaProjectWizardPage(),
                callback) {
            @Override
            protected void doCreateAndShowConfiguration(final IMuleProject muleProject) throws CoreException, IOException,
                    PartInitException {
                // Replaces the base configuration step with policy file creation and editor
                // opening.
                createAndShowPolicy(muleProject);
            }

            // Left empty so that no deploy-properties update job is scheduled for policy projects.
            @Override
            protected void scheduleUpdateDeployPropertiesJob(IMuleProject muleProject) {
                // Do nothing
            }
        };
        // With `fork` false the runnable executes on the UI thread; `cancelable` true lets the
        // user cancel through the progress monitor.
        getContainer().run(false, true, runnable);
        callback.syncGetResult();
    }

    private void createAndShowPolicy(final IMuleProject muleProject) {
        // `asyncExec` queues the work on the display thread and returns immediately, so file
        // creation and editor opening happen after this hook has finished.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                doCreateAndShowPolicy(muleProject);
            }
        });
    }

    protected void doCreateAndShowPolicy(final IMuleProject muleProject) {
        // The cast assumes the page created a custom policy project; any other project type raises
        // `ClassCastException` here.
        final IMuleCustomPolicyProject policyProject = (IMuleCustomPolicyProject) muleProject;
        // Files are created first so that `doShowPolicy` finds an XML file in the policy folder.
        policyProject.createPolicyFiles();
        try {
            doShowPolicy(policyProject);
        }
        catch (CoreException e) {
            // Failures are only printed; the project remains, and no editor is opened.
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void doShowPolicy(IMuleCustomPolicyProject policyProject) throws CoreException, IOException, PartInitException {
        IFile xmlFile = null;
        // Scans the folder's direct members in the order `members()` returns them, stopping at the
        // first existing `.xml` resource.
        for (IResource resource : policyProject.getPolicyFolder().members()) {
            if (resource.exists() && "xml".equals(resource.getFileExtension())) {
                // Open the first XML file found in the policy folder
                xmlFile = (IFile) resource;
                break;
            }
        }
        // If the folder contains no XML file, the wizard simply opens no editor.
        if (xmlFile != null) {
            UiUtils.openEditorForFile(xmlFile);
        }
    }
}
