/*
 * Reacts to a change of an application's selected domain when the application is Maven based and
 * has Maven support enabled. It first removes the test dependency on the previous domain, if that
 * domain was a Maven-based workspace project, and then links the new domain. If the new domain is
 * already Maven based, it is reinstalled locally when stale and added as a dependency. Otherwise
 * the user is asked on the UI thread, and on a yes MavenizeAssociatedDomainAction runs in a
 * cancellable progress dialog. A domain that is not a workspace domain project is filtered out, so
 * only removal can happen for it.
 */
package org.mule.tooling.maven.ui.mavenize;

import java.util.Optional;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleDomain;
import org.mule.tooling.core.model.IMuleDomainProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.maven.MavenMuleProjectDecorator;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.maven.ui.MavenUIPlugin;
import org.mule.tooling.maven.ui.actions.InstallProjectAction;
import org.mule.tooling.maven.ui.utils.MavenUiUtils;
import org.mule.tooling.maven.utils.MavenUtils;
import org.mule.tooling.model.messageflow.util.ObjectHolder;
import org.mule.tooling.ui.project.extension.DomainSelectionChangeListener;

/**
 * Prompts and mavenizes the newly associated domain project if the application
 * being configured is Maven based and the new domain is not, a Maven
 * dependency for the newly associated domain project is added and the
 * previously associated domain project's Maven dependency (if any) is removed.
 */
public class MavenizeDomainSelectionChangeListener implements DomainSelectionChangeListener {

    /**
     * {0} is the application name and {1} the domain name; each doubled quote prints one literal
     * single quote around the names.
     */
    private static final String MAVENIZE_DOMAIN_QUESTION = "Project ''{0}'' is Maven based and the domain "
            + "you are associating it with is not.\n"
            + "In order to be able to run test cases correctly, the domain should be mavenized and referenced "
            + "as a test scoped dependency in the application.\n"
            + "Do you wish to mavenize domain project ''{1}'' and add it as a test dependency of project ''{0}''?";

    @Override
    public void domainSelectionChanged(SelectionChangedEvent event, IMuleApplicationProject muleAppProject,
            Optional<IMuleDomain> previousDomain, Optional<MavenDependency> previousDependency, Optional<IMuleDomain> newDomain) {
        // Domains that are not workspace domain projects become an empty Optional, so no
        // dependency is ever added for them.
        Optional<IMuleDomainProject> newDomainProject = newDomain.filter(IMuleDomainProject.class::isInstance).map(IMuleDomainProject.class::cast);
        if (MavenUtils.isMavenBased(muleAppProject)) {
            MavenMuleProjectDecorator mavenProject = MavenMuleProjectDecorator.decorate(muleAppProject);

            if (mavenProject.isMavenSupportEnabled()) {
                // Only a previous domain that was a Maven-based workspace project can have had a
                // dependency added, and the same test-scoped dependency is rebuilt from its Maven
                // model so that the removal matches it.
                if (previousDomain.isPresent() && previousDomain.get() instanceof IMuleDomainProject && MavenUtils.isMavenBased((IMuleProject) previousDomain.get())) {
                    mavenProject.removeDependency(MavenUiUtils.getDependency(
                            MavenMuleProjectDecorator.decorate((IMuleProject) previousDomain.get()), MavenDependency.Scope.TEST));
                }

                // Removal runs before addition, so switching between two Maven-based domains
                // leaves only the new domain's dependency.
                if (newDomainProject.isPresent()) {
                    domainSelectionChanged(muleAppProject, newDomainProject.get().getDomainName(), newDomainProject.get());
                }
            }
        }
    }

    private void domainSelectionChanged(IMuleApplicationProject muleAppProject, String newDomainName, IMuleDomainProject domainProject) {
        // If the user declines, the application ends up with no domain dependency, because the
        // previous one has already been removed.
        if (!MavenUtils.isMavenBased(domainProject)) {
            boolean mavenizeDomain = promptToUser(MessageFormat.format(MAVENIZE_DOMAIN_QUESTION, muleAppProject.getName(),
                    domainProject.getName()));

            if (mavenizeDomain) {
                mavenizeDomain(muleAppProject, domainProject);
            }
        } else {
            addDomainDependency(muleAppProject, domainProject);
        }
    }

    private void mavenizeDomain(final IMuleApplicationProject muleAppProject, final IMuleDomainProject domainProject) {
        ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(getShell());

        try {
            // The first true forks the work off the UI thread and the second makes it cancellable;
            // the dialog's monitor is handed to the action, so Cancel is seen before and after the
            // pipeline.
            progressMonitorDialog.run(true, true, new IRunnableWithProgress() {
                @Override
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    MavenizeAssociatedDomainAction mavenizeAction = new MavenizeAssociatedDomainAction(monitor);
                    // A null model is accepted because execute never reads its mavenModel
                    // argument.
                    mavenizeAction.execute(muleAppProject, null);
                }
            });
        } catch (InvocationTargetException | InterruptedException e) {
            // Failures are only logged; the user gets no dialog.
            MavenUIPlugin.getDefault().logError("Error mavenizing domain " + domainProject.getName(), e);
        }
    }

    private void addDomainDependency(final IMuleApplicationProject muleAppProject, final IMuleDomainProject domainProject) {
        MavenMuleProjectDecorator mavenDomainProject = MavenMuleProjectDecorator.decorate(domainProject);

        try {
            // Call install ONLY if there were changes
            if (MuleResourceUtils.getLastModificationTimeStamp(domainProject.getJavaProject()) > mavenDomainProject
                    .getLocallyInstalledArtifact().lastModified()) {
                // Runs synchronously on the calling thread, with no progress reporting.
                InstallProjectAction.get().checkedExecute(domainProject, new NullProgressMonitor());
            }
        } catch (CoreException e) {
            // If the timestamp check fails, the install is skipped but the dependency is still
            // added below.
            MavenUIPlugin.getDefault().logError(
                    "There was a problem determining " + domainProject.getName() + " last modification timestamp", e);
        }

        MavenMuleProjectDecorator mavenAppProject = MavenMuleProjectDecorator.decorate(muleAppProject);
        MavenDependency domainTestDependency = MavenUiUtils.getDependency(mavenDomainProject, MavenDependency.Scope.TEST);
        mavenAppProject.addDependency(domainTestDependency);
    }

    private boolean promptToUser(final String message) {
        // Display.getCurrent is null off the UI thread, so the default display is used there.
        Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
        // The holder lets the Runnable return the answer, since an anonymous class cannot assign a
        // local variable; false is the answer if nothing is set.
        final ObjectHolder<Boolean> response = new ObjectHolder<Boolean>(false);
        // syncExec blocks the caller until the dialog is closed, so response.get sees the user's
        // choice.
        display.syncExec(new Runnable() {
            @Override
            public void run() {
                response.set(doPromptToUser(message));
            }
        });
        return response.get();
    }

    private boolean doPromptToUser(final String message) {
        Shell shell = getShell();
        // openQuestion returns true only for Yes.
        boolean question = MessageDialog.openQuestion(shell, "Maven Support", message);
        return question;
    }

    private Shell getShell() {
        // Both the prompt and the progress dialog are parented to the active workbench window's
        // shell.
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    }
}
