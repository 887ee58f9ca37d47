/*
 * Supplies a migration step that raises the mule-maven-plugin version in a Mule project's pom to
 * the default version from PomDefaults. appliesTo requires the Mule nature, a Maven decorator and
 * a declared org.mule.tools.maven:mule-maven-plugin. It then compares that plugin's version with
 * the default through semver parsing. UpdatePackagerVersionStep rewrites the version through
 * MavenMuleProjectDecorator and reports failures as logged CANCEL statuses.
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
import org.mule.tooling.core.m2.PomDefaults;
import org.mule.tooling.core.m2.plugin.MavenBuildPlugin;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.maven.MavenMuleProjectDecorator;
import org.mule.tooling.maven.utils.MavenUtils;
import org.mule.tooling.update.MuleUpdatePlugin;
import org.mule.tooling.update.migration.MigrationStep;
import org.mule.tooling.update.migration.ProjectMigrationStrategy;
import org.mule.tooling.update.migration.text.Messages;
import org.osgi.framework.Version;

public class UpdatePackagerVersionMigrationStrategy implements ProjectMigrationStrategy {

    /**
     * The target that the declared plugin version is compared against; apply writes the same
     * PomDefaults value.
     */
    private static final String LATEST_MULE_MAVEN_PLUGIN_VERSION = PomDefaults.Pom_defaults_muleMavenPluginVersion;

    public UpdatePackagerVersionMigrationStrategy() {
    }


    @Override
    public boolean applies(Version from, Version to) {
        // The version range plays no part; appliesTo decides.
        return true;
    }


    @Override
    public boolean appliesTo(IProject project) {
        try {
            // Projects without the Mule nature are rejected before the pom is read.
            if (!CoreUtils.hasMuleNature(project)) {
                return false;
            }
            Optional<MavenMuleProjectDecorator> optionalMavenProject = getMavenMuleProjectDecorator(project);
            return appliesForTheGivenPackagerVersion(optionalMavenProject, LATEST_MULE_MAVEN_PLUGIN_VERSION);
        } catch (CoreException e) {
            MuleUpdatePlugin.logError("Error trying to check packager version for project " + project.getName(), e);
            return false;
        }
    }

    /**
     * Gives false when there is no decorator or no declared plugin; otherwise an older version
     * gives true. With a default of 3.8.0, a pom declaring 3.1.0 applies, while 3.8.0 or 4.0.0
     * does not. A declared version for which MavenUtils.getVersion returns null also applies,
     * through orElse(true).
     */
    private static boolean appliesForTheGivenPackagerVersion(Optional<MavenMuleProjectDecorator> optionalMavenProject, String packagerVersion) {
        Optional<MavenBuildPlugin> muleMavenPlugin =  optionalMavenProject
                .flatMap(mavenProject -> mavenProject.getPlugin("org.mule.tools.maven", "mule-maven-plugin"));
        if(muleMavenPlugin.isPresent()){
            com.github.zafarkhaja.semver.Version requiredMuleMavenPlugin = MavenUtils.getVersion(packagerVersion);
            Optional<com.github.zafarkhaja.semver.Version> currentVersion = Optional.ofNullable(MavenUtils.getVersion(muleMavenPlugin.get().getVersion()));
            return currentVersion.map(version -> version.lessThan(requiredMuleMavenPlugin)).orElse(true);
        }
        return false;
    }

    @Override
    public MigrationStep createMigrationFor(IProject project, Version from, Version to) {
        return new UpdatePackagerVersionStep(project);
    }

    private static Optional<MavenMuleProjectDecorator> getMavenMuleProjectDecorator(IProject project) {
        return Optional.ofNullable(MuleRuntime.<IMuleProject>create(project))
                .map(MavenMuleProjectDecorator::decorate);
    }


    /**
     * Keeps only the project; a fresh decorator is obtained for the pom when apply runs.
     */
    private static final class UpdatePackagerVersionStep implements MigrationStep {

        private final IProject project;

        private UpdatePackagerVersionStep(IProject project) {
            this.project = project;
        }

        @Override
        public String getShortDescription() {
            return Messages.PACKAGER_SHORT_DESCRIPTION;
        }

        @Override
        public String getLongDescription() {
            return Messages.PACKAGER_LONG_DESCRIPTION;
        }

        @Override
        public IStatus apply(IProgressMonitor monitor) {
            // Splits 100 units: half once the decorator is obtained, half once the plugin version
            // is written.
            final SubMonitor subMonitor = SubMonitor.convert(monitor,
                    MessageFormat.format(Messages.PACKAGER_PROGRESS_TASK_NAME, project.getName()), 100);
            try{
                // A project that is not accessible is skipped and reported as OK.
                if (project.isAccessible()) {
                    MavenMuleProjectDecorator mavenProject =
                            getMavenMuleProjectDecorator(this.project).orElseThrow(
                                    () -> new IllegalStateException("should be able to get a maven project decorator for project "
                                            + this.project.getName()));

                    subMonitor.split(50);

                    // Writes the PomDefaults version for the plugin with the same group and
                    // artifact ids that appliesTo looked up.
                    mavenProject.updatePluginVersion("org.mule.tools.maven", "mule-maven-plugin", PomDefaults.Pom_defaults_muleMavenPluginVersion);

                    subMonitor.split(50);
                }
                return Status.OK_STATUS;
            } catch (Exception e) {
                MuleUpdatePlugin.logError(MessageFormat.format(Messages.PACKAGER_ERROR_LOG_MESSAGE, this.project.getName()), e);
                return new Status(IStatus.CANCEL,
                        "org.mule.tooling.update", MessageFormat.format(Messages.PACKAGER_RESULT_ERROR_MESSAGE, this.project.getName()));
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
