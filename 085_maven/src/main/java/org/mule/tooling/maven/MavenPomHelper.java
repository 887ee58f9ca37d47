/*
 * Makes an editable copy of a project's POM. The file is copied into the project as .pom.xml,
 * replacing any earlier copy and marked for deletion when the JVM exits. The copy's artifact id,
 * group id, version, description and project type are then overwritten through a
 * PomMuleProjectModel, and the original POM is only read.
 */
package org.mule.tooling.maven;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Optional;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.m2.PomMuleProjectModel;
import org.mule.tooling.core.m2.ProjectType;

import lombok.SneakyThrows;

public class MavenPomHelper {

  /**
   * Lombok lets checked exceptions escape this method without a throws clause.
   */
  @SneakyThrows
  public static Optional<File> getTempCopyPomHandler(MavenMuleProjectDecorator mavenMuleProjectModel, String artifactId,
                                                     String groupId, String version, String description,
                                                     ProjectType projectType) {
    Optional<File> result = Optional.empty();
    IFile newPomFile = mavenMuleProjectModel.getMuleProject().getFile(".pom.xml");

    NullProgressMonitor monitor = new NullProgressMonitor();
    try (FileInputStream fileInputStream = new FileInputStream(mavenMuleProjectModel.getPomFile())) {
      // Deleting an earlier copy first lets create write the new one.
      if (newPomFile.exists()) {
        newPomFile.delete(true, monitor);
      }
      newPomFile.create(fileInputStream, true, monitor);
      newPomFile.getLocation().toFile().deleteOnExit();
    } catch (CoreException e) {
      MuleCorePlugin.logError("Problem while creating pom file", e);
    } catch (IOException ioException) {
      MuleCorePlugin.logError("Problem while creating pom file", ioException);
    }

    // If the copy could not be made, the errors above are only logged and the result stays empty.
    if (newPomFile.exists()) {
      PomMuleProjectModel pomModel = PomMuleProjectModel.create(newPomFile);
      pomModel.setArtifactId(artifactId);
      pomModel.setDescription(description);
      pomModel.setGroupId(groupId);
      pomModel.setVersion(version);
      pomModel.setProjectType(projectType);
      result = Optional.ofNullable(pomModel.getPomFile());
    }

    return result;
  }

}
