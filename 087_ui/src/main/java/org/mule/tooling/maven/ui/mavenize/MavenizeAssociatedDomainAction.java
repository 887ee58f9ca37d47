/*
 * Links an application project to the workspace domain project it is associated with, by adding
 * that domain as a test-scoped Maven dependency and mavenizing the domain first when it is not yet
 * Maven based. applies only accepts application projects whose domain is a workspace domain
 * project; getDescription and execute rely on that, because safeGetDomain casts without checking.
 * execute takes one of two branches: it adds the dependency straight away, or it runs a mavenize,
 * enable-support and install pipeline and adds the dependency only if that pipeline succeeds. All
 * progress and cancellation go through the monitor given at construction.
 */
package org.mule.tooling.maven.ui.mavenize;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleDomainProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.utils.IMavenModel;
import org.mule.tooling.maven.MavenMuleProjectDecorator;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.maven.ui.MavenUIPlugin;
import org.mule.tooling.maven.ui.actions.EnableMavenSupport;
import org.mule.tooling.maven.ui.actions.InstallProjectAction;
import org.mule.tooling.maven.ui.actions.MavenizeProjectAction;
import org.mule.tooling.maven.ui.actions.ProjectLifecycleActionPipeline;
import org.mule.tooling.maven.ui.utils.MavenUiUtils;
import org.mule.tooling.maven.utils.MavenUtils;

/**
 * Mavenize and add as a test dependency any domain project associated to any
 * Maven based application being mavenized.
 */
public class MavenizeAssociatedDomainAction implements MavenizeAction {

    /**
     * Shared by every execute call on this instance; it is checked for cancellation before any
     * work and again after the pipeline.
     */
    private IProgressMonitor monitor;

    /**
     * Creates a new instance with no progress monitor.
     */
    public MavenizeAssociatedDomainAction() {
        // A NullProgressMonitor lets execute call monitor methods without null checks when no
        // progress UI exists.
        this(new NullProgressMonitor());
    }

    /**
     * Creates a new instance with the given progress monitor to report
     * progress.
     */
    public MavenizeAssociatedDomainAction(IProgressMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public boolean applies(IMuleProject muleProject) {
        // Short-circuit keeps the adapt and cast for projects classified as applications; only a domain that is a
        // project of the workspace can be mavenized.
        return MuleProjectKind.APPLICATION.classifies(muleProject)
                && ((IMuleApplicationProject) MuleProjectKind.APPLICATION.adapt(muleProject)).getDomain() instanceof IMuleDomainProject;
    }

    @Override
    public String getDescription(IMuleProject muleProject, IMavenModel mavenModel) {
        // Precondition: applies must have returned true, otherwise the casts in safeGetDomain
        // throw ClassCastException.
        IMuleDomainProject domain = safeGetDomain(muleProject);

        // The two wordings match the two branches of execute: dependency only, or mavenize and
        // then add the dependency.
        if (MavenUtils.isMavenBased(domain)) {
            return MessageFormat.format("Add domain project {0} as a test dependency", domain.getName());
        } else {
            // In MessageFormat a doubled single quote prints one apostrophe, so this reads as
            // "Mavenize app's domain project dom and add it as a test dependency".
            return MessageFormat.format("Mavenize {0}''s domain project {1} and add it as a test dependency", muleProject.getName(),
                    domain.getName());
        }
    }

    /**
     * Casts without checks, so callers must already know the project is an application whose
     * domain is a workspace domain project.
     */
    private IMuleDomainProject safeGetDomain(IMuleProject muleProject) {
        return (IMuleDomainProject) ((IMuleApplicationProject) MuleProjectKind.APPLICATION.adapt(muleProject)).getDomain();
    }

    @Override
    public boolean execute(IMuleProject muleProject, IMavenModel mavenModel) {
        // Cancelling before execution leaves both projects untouched and reports failure.
        if (monitor.isCanceled()) {
            return false;
        }

        IMuleProject domainProject = safeGetDomain(muleProject);
        MavenMuleProjectDecorator mavenAppProject = MavenMuleProjectDecorator.decorate(muleProject);

        if (MavenUtils.isMavenBased(domainProject)) {
            addDomainDependency(domainProject, mavenAppProject);
        } else {
            String taskName = "Mavenizing domain project " + domainProject.getName();
            // The 100 units are split: 90 go to the pipeline through the SubProgressMonitor and
            // the last 10 are reported after the dependency is added.
            monitor.beginTask(taskName, 100);

            try {
                // The three lifecycle actions run in the order given, all reporting to the same
                // sub monitor.
                boolean success = ProjectLifecycleActionPipeline
                        .create(taskName, MavenizeProjectAction.get(), EnableMavenSupport.get(), InstallProjectAction.get())
                        .execute(domainProject, new SubProgressMonitor(monitor, 90));

                // The application's dependency is added only after a successful, uncancelled
                // pipeline; in every other case the application model stays unchanged.
                if (success && !monitor.isCanceled()) {
                    addDomainDependency(domainProject, mavenAppProject);
                    monitor.worked(10);
                }
            } finally {
                // Runs in finally so the monitor is closed even if the pipeline throws.
                monitor.done();
            }
        }

        return true;
    }

    private void addDomainDependency(IMuleProject domainProject, MavenMuleProjectDecorator mavenAppProject) {
        MavenMuleProjectDecorator decorate = MavenMuleProjectDecorator.decorate(domainProject);
        // The dependency's coordinates come from the domain's own Maven model, with the scope
        // forced to TEST.
        MavenDependency domainTestDependency = MavenUiUtils.getDependency(decorate, MavenDependency.Scope.TEST);
        mavenAppProject.addDependency(domainTestDependency);
    }
}
