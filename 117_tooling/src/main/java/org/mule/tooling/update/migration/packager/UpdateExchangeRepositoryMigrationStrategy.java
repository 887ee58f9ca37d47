/*
 * Supplies a migration step that adds the current Anypoint Exchange Maven repository to a Mule
 * project's pom when the project lacks it. appliesTo gates the step on the Mule nature, a UI
 * preference flag and the absence of a repository whose id equals ExchangeMavenFacade's current
 * id. createMigrationFor then wraps the project in AddAnypointExchangeRepositoryStep, whose apply
 * writes the repository through MavenMuleProjectDecorator. Failures are logged and returned as
 * CANCEL statuses so the manager can list them.
 */
package org.mule.tooling.update.migration.packager;

import java.text.MessageFormat;
import java.util.Optional;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.auth.PlatformUrls;
import org.mule.tooling.core.m2.ExchangeMavenFacade;
import org.mule.tooling.core.m2.Repository;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.maven.MavenMuleProjectDecorator;
import org.mule.tooling.ui.MuleUIPlugin;
import org.mule.tooling.update.MuleUpdatePlugin;
import org.mule.tooling.update.migration.MigrationStep;
import org.mule.tooling.update.migration.ProjectMigrationStrategy;
import org.mule.tooling.update.migration.text.Messages;
import org.osgi.framework.Version;

public class UpdateExchangeRepositoryMigrationStrategy implements ProjectMigrationStrategy {

    public UpdateExchangeRepositoryMigrationStrategy() {
    }

    @Override
    public boolean applies(Version from, Version to) {
        // The version range plays no part; only the project check in appliesTo decides.
        return true;
    }

    @Override
    public boolean appliesTo(IProject project) {
        try {
            // The cheap checks run first, so the pom is read only for Mule projects with the
            // preference turned on.
            if (!CoreUtils.hasMuleNature(project) || !isAddExchangeRepositoriesToPomEnabled()) {
                return false;
            }
            Optional<MavenMuleProjectDecorator> optionalMavenProject = getMavenMuleProjectDecorator(project);
            return appliesForTheGivenExchangeRepository(optionalMavenProject);
        } catch (CoreException e) {
            MuleUpdatePlugin
                    .logError("Error trying to check the if the Anypoint Exchange v3 repository is present in project " + project
                            .getName(), e);
            return false;
        }
    }

    @Override
    public MigrationStep createMigrationFor(IProject project, Version from, Version to) {
        return new AddAnypointExchangeRepositoryStep(project);
    }


    /**
     * True only when a decorator exists and none of its repositories carries the current Exchange
     * id. For example, a pom with two repositories, neither matching, yields true, while a project
     * without a decorator yields false.
     */
    private static boolean appliesForTheGivenExchangeRepository(Optional<MavenMuleProjectDecorator> optionalMavenProject) {
        if(optionalMavenProject.isPresent()) {
            for (Repository repository : optionalMavenProject.get().getRepositories()) {
                if (repository.getId().equals(ExchangeMavenFacade.getCurrentId())) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private boolean isAddExchangeRepositoriesToPomEnabled() {
        // Read from the UI plugin's preference store; a boolean key with no stored or default
        // value reads as false, which turns this strategy off.
        return MuleUIPlugin.getDefault().getPreferenceStore().getBoolean("add_exchange_repositories_to pom");
    }

    /**
     * Empty when MuleRuntime cannot create a Mule project model for the project.
     */
    private static Optional<MavenMuleProjectDecorator> getMavenMuleProjectDecorator(IProject project) {
        return Optional.ofNullable(MuleRuntime.<IMuleProject>create(project))
                .map(MavenMuleProjectDecorator::decorate);
    }

    /**
     * Holds only the project; the repository id, name and URL are read when apply runs, not when
     * the step is created.
     */
    private static final class AddAnypointExchangeRepositoryStep implements MigrationStep {

        private final IProject project;

        private AddAnypointExchangeRepositoryStep(IProject project) {
            this.project = project;
        }

        @Override
        public String getShortDescription() {
            return Messages.EXCHANGE_REPOSITORY_SHORT_DESCRIPTION;
        }

        @Override
        public String getLongDescription() {
            return Messages.EXCHANGE_REPOSITORY_LONG_DESCRIPTION;
        }

        @Override
        public IStatus apply(IProgressMonitor monitor) {
            // Splits 100 units evenly between resolving the decorator and writing the repository.
            final SubMonitor subMonitor = SubMonitor.convert(monitor,
                    MessageFormat.format(Messages.EXCHANGE_REPOSITORY_PROGRESS_TASK_NAME, project.getName()), 100);
            try{
                // A project that is not accessible is skipped and still reported as OK.
                if (project.isAccessible()) {
                    MavenMuleProjectDecorator mavenProject =
                            getMavenMuleProjectDecorator(this.project).orElseThrow(
                                    () -> new IllegalStateException("should be able to get a maven project decorator for project "
                                            + this.project.getName()));

                    subMonitor.split(50);

                    // This step does not itself look for an existing entry; appliesTo's check on
                    // the id comes before it.
                    mavenProject.addRepository(ExchangeMavenFacade.getCurrentId(), ExchangeMavenFacade.getCurrentName(),
                            PlatformUrls.getMavenFacadeUrl());

                    subMonitor.split(50);
                }
                return Status.OK_STATUS;
            } catch (Exception e) {
                MuleUpdatePlugin.logError(MessageFormat.format(Messages.EXCHANGE_REPOSITORY_ERROR_LOG_MESSAGE, this.project.getName()), e);
                return new Status(IStatus.CANCEL,
                        "org.mule.tooling.update", MessageFormat.format(Messages.EXCHANGE_REPOSITORY_RESULT_ERROR_MESSAGE, this.project.getName()));
            }
        }

        @Override
        public String getDocumentationLink() {
            return "https://docs.vendor.example/anypoint-studio/update-workspace";
        }

        @Override
        public IProject getProject() {
            return project;
        }
    }
}
