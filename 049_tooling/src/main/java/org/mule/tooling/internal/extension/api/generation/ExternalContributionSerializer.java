/*
 * Stores and loads ExternalContribution objects as Kryo-encoded files under a base directory, one
 * file per dependency and Mule version. getContributionPath computes the location for both
 * saveExternalContribution and getExternalContributionFor, so a saved contribution is found again
 * only with the same version string and coordinates. Reading turns any failure into an empty
 * result, while writing creates missing directories first.
 */
package org.mule.tooling.internal.extension.api.generation;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import lombok.SneakyThrows;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.m2.MavenResourceUtils;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.module.contribution.ExternalContribution;
import org.mule.tooling.extension.api.Activator;

public class ExternalContributionSerializer {

  private Kryo kryo;
  private Path basePath;
  /**
   * Boolean.valueOf ignores case, so only the text true in any casing turns on stack traces for
   * read failures.
   */
  private boolean debugMode = Boolean.valueOf(System.getProperty("org.mule.tooling.debug", "false"));

  public ExternalContributionSerializer(Path path) {
    this.basePath = path;
    kryo = new Kryo();
    // Classes named in the stream are loaded through the class loader of Activator.
    kryo.setClassLoader(Activator.class.getClassLoader());
    // Registration gives ExternalContribution a numeric id; reads and writes share this one
    // instance, so both sides use the same id.
    kryo.register(ExternalContribution.class);
  }

  public Optional<ExternalContribution> getExternalContributionFor(String muleVersion, MavenDependency dependencyCoordinates) {
    Path filePath = getContributionPath(muleVersion, dependencyCoordinates);
    // A missing file means nothing was saved yet and yields empty without touching Kryo.
    if (filePath.toFile().exists()) {
      try (FileInputStream inputStream = new FileInputStream(filePath.toFile());
          Input input = new Input(inputStream)) {
        return Optional.of(kryo.readObject(input, ExternalContribution.class));
      } catch (Throwable ex) {
        if (debugMode) {
          ex.printStackTrace();
        }
        return Optional.empty();
      }
    } else {
      return Optional.empty();
    }

  }

  public Path getContributionPath(String muleVersion, MavenDependency dependencyCoordinates) {
    final String repositoryPath = MavenResourceUtils.getRepositoryPath(dependencyCoordinates, File.separator);
    Path filePath = basePath.resolve(repositoryPath);
    String contributionFileName = dependencyCoordinates.getArtifactId() + "-" + dependencyCoordinates.getVersion() + "-"
        + muleVersion + ".contribution";
    // The file sits in the parent directory of the resolved repository path; for artifact x,
    // version 1 and Mule version 2 it is named x-1-2.contribution.
    return filePath.getParent().resolve(contributionFileName);
  }

  @SneakyThrows
  public void saveExternalContribution(String muleVersion, MavenDependency dependencyCoordinates,
                                       ExternalContribution contribution) {
    Path targetPath = getContributionPath(muleVersion, dependencyCoordinates);
    // Must come before opening the stream, since FileOutputStream does not create missing parent
    // directories.
    createTargetDirIfRequired(targetPath);
    try (Output output = new Output(new FileOutputStream(targetPath.toFile()))) {
      kryo.writeObject(output, contribution);
    } catch (FileNotFoundException e) {
      MuleCorePlugin.logError("Unexpected error writing contribution to filesystem", e);
    }
  }

  private void createTargetDirIfRequired(Path resolvedArtifactFilePath) {
    try {
      Files.createDirectories(resolvedArtifactFilePath.getParent());
    } catch (IOException e) {
      throw new IllegalStateException("Unexpected error creating target directory for module.", e);
    }
  }
}
