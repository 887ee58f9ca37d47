/*
 * Supplies a migration step that writes the project's Java version into the
 * javaSpecificationVersions field of mule-artifact.json when that field is absent. appliesTo
 * requires the Mule nature and a resolvable mule-artifact.json location whose field lookup comes
 * back empty. The step then asks JDT for the project's short Java version and stores it as a
 * one-element array. Errors are logged, and within apply they come back as CANCEL statuses.
 */
package org.mule.tooling.update.migration.packager;

import java.text.MessageFormat;
import java.util.Optional;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.mule.tooling.core.classloader.ProjectClasspathUtils;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.update.MuleUpdatePlugin;
import org.mule.tooling.update.migration.MigrationStep;
import org.mule.tooling.update.migration.ProjectMigrationStrategy;
import org.mule.tooling.update.migration.text.Messages;
import org.osgi.framework.Version;

public class UpdateMuleArtifactMigrationStrategy implements ProjectMigrationStrategy {

    /**
     * appliesTo reads this field name and the step writes it, so the check and the update stay on
     * the same key.
     */
    private static final String JAVA_SPECIFICATION_VERSIONS = "javaSpecificationVersions";

    @Override
    public boolean applies(Version from, Version to) {
        // The version range plays no part; appliesTo decides.
        return true;
    }

    @Override
    public boolean appliesTo(IProject project) {
        try {
            if (!CoreUtils.hasMuleNature(project)) {
                return false;
            }
            return appliesForTheGivenMuleArtifact(project);
        } catch (CoreException e) {
            MuleUpdatePlugin.logError("Error trying to check the if the fields in the mule-artifact.json file are present "
                    + project.getName(), e);
            return false;
        }
    }

    @Override
    public MigrationStep createMigrationFor(IProject project, Version from, Version to) {
        return new UpdateMuleArtifactMigrationStrategy.UpdateMuleArtifactStep(project);
    }


    private boolean appliesForTheGivenMuleArtifact(IProject project) {
        // getLocation is null when no local file system location can be determined, and in that
        // case the strategy does not apply.
        IPath location = project.getFile("mule-artifact.json").getLocation();
        if (location != null) {
            Optional<Object> javaSpecificationVersions = CoreUtils.getValueInMuleArtifact(location.toFile(), JAVA_SPECIFICATION_VERSIONS);
            // Applies only when the field lookup comes back empty; a present value of any kind
            // means no update is offered.
            return javaSpecificationVersions.isEmpty();
        }
        return false;
    }

    /**
     * Empty when the project has no Java nature, when no version is reported, or when reading the
     * nature fails, which is logged.
     */
    private static Optional<String> getJavaVersion(IProject project) {
        try {
            if (project.hasNature(JavaCore.NATURE_ID)) {
                IJavaProject javaProject = JavaCore.create(project);
                return Optional.ofNullable(ProjectClasspathUtils.getShortJavaVersion(javaProject));
            }
        } catch (CoreException e) {
            MuleUpdatePlugin.logError("Error trying to check the Java version "
                    + project.getName(), e);
        }
        return Optional.empty();
    }

    private static final class UpdateMuleArtifactStep implements MigrationStep {

        private final IProject project;

        private UpdateMuleArtifactStep(IProject project) {
            this.project = project;
        }

        @Override
        public String getShortDescription() {
            return Messages.MULE_ARTIFACT_SHORT_DESCRIPTION;
        }

        @Override
        public String getLongDescription() {
            return Messages.MULE_ARTIFACT_LONG_DESCRIPTION;
        }

        @Override
        public IStatus apply(IProgressMonitor monitor) {
            // Splits 100 units: half once the Java version is found, half once the JSON file is
            // updated.
            final SubMonitor subMonitor = SubMonitor.convert(monitor,
                    MessageFormat.format(Messages.MULE_ARTIFACT_PROGRESS_TASK_NAME, project.getName()), 100);
            try {
                if (project.isAccessible()) {
                    // When no Java version is found, the step aborts through the exception caught
                    // below and leaves mule-artifact.json untouched.
                    String javaVersion =
                            getJavaVersion(this.project).orElseThrow(() -> new IllegalStateException(
                                    "Should be able to get the Java version for project " + this.project.getName()));

                    subMonitor.split(50);

                    // Stored as an array with one entry; if getJavaVersion returns "17", the field
                    // becomes a one-element array holding "17".
                    String[] version = { javaVersion};
                    // The location is computed again here because the step holds only the project,
                    // not anything appliesTo found.
                    IPath location = project.getFile("mule-artifact.json").getLocation();
                    CoreUtils.updateFieldInMuleArtifactJson(location.toFile(), JAVA_SPECIFICATION_VERSIONS, version);

                    subMonitor.split(50);
                }
                return Status.OK_STATUS;
            } catch (Exception e) {
                MuleUpdatePlugin.logError(MessageFormat.format(Messages.MULE_ARTIFACT_ERROR_LOG_MESSAGE, this.project.getName()), e);
                return new Status(IStatus.CANCEL,
                        "org.mule.tooling.update", MessageFormat.format(Messages.MULE_ARTIFACT_RESULT_ERROR_MESSAGE, this.project.getName()));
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
