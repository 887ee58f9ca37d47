/*
 * Prepares a Mule artifact given by URL as a local directory, then reads its pom to decide whether
 * it is a domain or an application. The constructor must call explode first, because explode sets
 * rootArtifactFile, and discoverArtifactType reads that directory. An exploded directory given by
 * a file URL is used in place. A packaged file, or a non-file URL, is unzipped into a fresh temp
 * directory. dispose removes what explode created and leaves the caller's exploded directory
 * untouched.
 */
package org.mule.tooling.client.internal.application;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Objects;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.mule.maven.pom.parser.api.BundleDescriptorCreationException;
import org.mule.maven.pom.parser.api.MavenPomParserProvider;
import org.mule.maven.pom.parser.api.model.MavenPomModel;
import org.mule.runtime.core.api.config.bootstrap.ArtifactType;
import org.mule.tooling.client.api.Disposable;
import org.mule.tooling.client.api.exception.ToolingException;
import org.mule.tooling.client.internal.utils.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArtifactResources implements Disposable {

  /**
   * Connect and read timeouts passed to IOUtils.readContentFromUrl when the artifact is fetched
   * from a non-file URL.
   */
  private static final int CONNECT_TIMEOUT = 5000;
  private static final int READ_TIMEOUT = 5000;
  private static final String FILE_PROTOCOL = "file";

  private static final Logger LOGGER = LoggerFactory.getLogger(ArtifactResources.class);

  private final String artifactId;
  private final URL artifactUrlContent;
  /**
   * Directory that holds the expanded artifact: either the caller's own directory or a temp
   * directory that this instance owns and deletes.
   */
  private File rootArtifactFile;
  /**
   * Temp directory created on every construction and removed by dispose.
   */
  private File workingDirectory;
  private final ArtifactType artifactType;

  public ArtifactResources(String artifactId, URL artifactUrlContent) {
    Objects.requireNonNull(artifactUrlContent, "artifactUrlContent cannot be null");
    this.artifactUrlContent = artifactUrlContent;
    this.artifactId = artifactId;
    explode(artifactUrlContent);
    this.artifactType = discoverArtifactType(rootArtifactFile);
  }

  public String getArtifactId() {
    return artifactId;
  }

  public URL getArtifactUrlContent() {
    return artifactUrlContent;
  }

  public File getRootArtifactFile() {
    return rootArtifactFile;
  }

  public File getWorkingDirectory() {
    return workingDirectory;
  }

  public ArtifactType getArtifactType() {
    return artifactType;
  }

  /**
   * True exactly when the protocol is not file, because isArtifactExploded already requires the
   * file protocol; an http URL is remote, while a jar or folder given by a file URL is not.
   */
  public boolean isRemote() {
    return !isFileProtocol(artifactUrlContent) && !isArtifactExploded(artifactUrlContent);
  }

  @Override
  public void dispose() {
    // Only a temp copy is deleted; for an exploded file URL, rootArtifactFile is the caller's
    // directory and must survive.
    if (!isArtifactExploded(artifactUrlContent)) {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Deleting temporary file used for artifact");
      }
      final boolean fileDeleted = FileUtils.deleteQuietly(rootArtifactFile);
      if (!fileDeleted && LOGGER.isWarnEnabled()) {
        LOGGER.warn("Couldn't delete temporary artifact file: {}", rootArtifactFile.getAbsoluteFile());
      }
    }
    // Checked on its own so the working directory is removed for both exploded and packaged
    // artifacts.
    if (workingDirectory != null && workingDirectory.exists()) {
      final boolean fileDeleted = FileUtils.deleteQuietly(workingDirectory);
      if (!fileDeleted && LOGGER.isWarnEnabled()) {
        LOGGER.warn("Couldn't delete temporary working artifact file: {}", workingDirectory.getAbsoluteFile());
      }
    }
  }

  @Override
  public String toString() {
    return ToStringBuilder.reflectionToString(this);
  }

  private void explode(URL artifactUrlContent) {
    this.workingDirectory = Files.createTempDir();
    try {
      // Case choice: file:/work/app/ pointing at a directory is used as is, while
      // file:/work/app.jar and any non-file URL are unzipped into a new temp directory with the
      // artifact prefix.
      if (isArtifactExploded(artifactUrlContent)) {
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug("Artifact URL already references to a file location with the content exploded");
        }
        rootArtifactFile = FileUtils.toFile(artifactUrlContent);
      } else {
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug("Artifact URL either references to a remote location or a file location with packaged jar, copying to a temporary folder");
        }
        rootArtifactFile = java.nio.file.Files.createTempDirectory("artifact").toFile();
        rootArtifactFile.deleteOnExit();

        if (!isFileProtocol(artifactUrlContent)) {
          // Remote content is streamed straight into unzip, and try-with-resources closes the
          // stream even if unzip fails.
          try (InputStream fileContent = IOUtils.readContentFromUrl(artifactUrlContent, CONNECT_TIMEOUT, READ_TIMEOUT)) {
            org.mule.runtime.core.api.util.FileUtils.unzip(fileContent, rootArtifactFile);
          }
        } else {
          org.mule.runtime.core.api.util.FileUtils.unzip(FileUtils.toFile(artifactUrlContent), rootArtifactFile);
        }
      }
    } catch (IOException e) {
      // Any I/O failure during copying or unzipping surfaces as a ToolingException carrying the
      // source URL.
      throw new ToolingException(String.format("Couldn't expand the artifact or content to a temporary folder from URL: %s", artifactUrlContent), e);
    }
  }

  /**
   * Reads the pom under the artifact root and maps its packaging: mule-domain gives DOMAIN,
   * mule-application gives APP, and any other value, such as jar, raises IllegalArgumentException
   * naming the two accepted values.
   */
  private static ArtifactType discoverArtifactType(File rootArtifactFile) {
    MavenPomModel pomModel;

    try {
      pomModel = MavenPomParserProvider.discoverProvider().createMavenPomParserClient(rootArtifactFile.toPath()).getModel();
    } catch (BundleDescriptorCreationException e) {
      // Pom parsing failures are rethrown with the root path, so construction fails before any
      // type is set.
      throw new ToolingException(String.format("Couldn't load pom model from artifact %s", rootArtifactFile.getAbsolutePath()), e);
    }

    String packaging = pomModel.getPackaging();

    if (packaging.equals("mule-domain")) {
      return ArtifactType.DOMAIN;
    } else if (packaging.equals("mule-application")) {
      return ArtifactType.APP;
    }

    throw new IllegalArgumentException(String
        .format("Couldn't identify type of artifact, pom packaging '%s' is not supported, it should be one of '%s' or '%s'",
                packaging, "mule-domain", "mule-application"));
  }

  private static boolean isFileProtocol(URL artifactUrlContent) {
    return artifactUrlContent.getProtocol().equals(FILE_PROTOCOL);
  }

  private static boolean isArtifactExploded(URL artifactUrlContent) {
    return isFileProtocol(artifactUrlContent) && FileUtils.toFile(artifactUrlContent).isDirectory();
  }
}
