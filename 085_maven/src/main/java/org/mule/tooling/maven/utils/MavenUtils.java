/*
 * Static helpers for Maven-based projects: detecting a pom, reading a pom model, reading and
 * writing the XML extensions file through JAXB, assembling the packaging command line from a
 * PackagingRequest, and parsing or bumping semantic versions with the semver library.
 * updateOrCreateExtension ties the extensions helpers together by reading the file, merging one
 * entry and writing the whole model back. Most parsers swallow their errors and report failure as
 * null, an empty Optional or false rather than as exceptions.
 */
package org.mule.tooling.maven.utils;

import com.github.zafarkhaja.semver.ParseException;
import com.github.zafarkhaja.semver.Version;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.apache.maven.model.Model;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.codehaus.plexus.util.xml.pull.XmlPullParserException;
import org.eclipse.core.resources.IProject;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.deployer.PackagingRequest;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.internal.MavenCore;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.maven.cmdline.MavenCommandLine;
import org.mule.tooling.maven.extension.Extension;
import org.mule.tooling.maven.extension.Extensions;

public class MavenUtils {

  public static final String ERROR_WRITTING_EXTENSIONS_FILE = "There was a problem while trying to write .extensions file";

  public static final String DEFAULT_CMDLINE = "mvn clean package";
  public static final String POM_FILENAME = "pom.xml";

  /**
   * A project counts as Maven-based only when a pom.xml sits at its root. A null project is
   * rejected with IllegalArgumentException rather than returning false.
   */
  public static boolean isMavenBased(IProject project) {
    if (project == null) {
      throw new IllegalArgumentException("project == null");
    }
    return project.getFile(POM_FILENAME).exists();
  }

  public static boolean isMavenBased(IMuleProject project) {
    if (project == null) {
      throw new IllegalArgumentException("project == null");
    }
    return project.getFile(POM_FILENAME).exists();
  }

  /**
   * Returns null on both XML parse failure and I/O failure, so callers cannot tell a missing file
   * from a malformed one. The pom file is recorded on the model so the model knows its own
   * location.
   */
  public static Model getPomModel(File pomFile) {
    MavenXpp3Reader mavenXpp3Reader = new MavenXpp3Reader();
    try (InputStream is = new FileInputStream(pomFile)) {
      Model model = mavenXpp3Reader.read(is);
      model.setPomFile(pomFile);
      return model;
    } catch (XmlPullParserException e) {
      return null;
    } catch (IOException e) {
      return null;
    }
  }

  /**
   * Any read or unmarshalling error, including a missing file, yields empty, which
   * updateOrCreateExtension treats as a new empty model.
   */
  public static Optional<Extensions> getExtensionsModel(File extensionsFile) {
    try (InputStream is = new FileInputStream(extensionsFile)) {
      JAXBContext jaxbContext = JAXBContext.newInstance(Extensions.class);
      Unmarshaller jaxbMarshaller = jaxbContext.createUnmarshaller();
      return Optional.ofNullable((Extensions) jaxbMarshaller.unmarshal(is));
    } catch (IOException | JAXBException e) {
      // Eating exceptions
    }
    return Optional.empty();
  }

  /**
   * Output is indented through JAXB_FORMATTED_OUTPUT and the target file is written whole. A
   * failure is logged and reported as false.
   */
  public static boolean writeExtensionsToFile(File extensionsFile, Extensions mavenExtensionModel) {
    try {
      JAXBContext jaxbContext = JAXBContext.newInstance(Extensions.class);
      Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
      jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
      jaxbMarshaller.marshal(mavenExtensionModel, extensionsFile);
    } catch (JAXBException e) {
      MuleCorePlugin.logError(ERROR_WRITTING_EXTENSIONS_FILE, e);
      return false;
    }
    return true;
  }

  /**
   * Matching uses groupId and artifactId only. A match has just its version replaced (null when
   * the new extension carries no version); otherwise the new extension is appended. For example,
   * an existing g:a at 1.0.0 updated with g:a at 2.0.0 leaves one entry at 2.0.0. The whole model
   * is then written back.
   */
  public static boolean updateOrCreateExtension(File extensionsFile, Extension extensionToUpdate) {
    Extensions extensionsModel = getExtensionsModel(extensionsFile).orElse(new Extensions());
    Optional<Extension> foundExtension = extensionsModel.getExtensions().stream()
        .filter(extension -> isSameGA(extension, extensionToUpdate))
        .findFirst();
    if (foundExtension.isPresent()) {
      foundExtension.get().setVersion(extensionToUpdate.getVersion().orElse(null));
    } else {
      extensionsModel.getExtensions().add(extensionToUpdate);
    }

    return writeExtensionsToFile(extensionsFile, extensionsModel);
  }

  private static boolean isSameGA(Extension extension, Extension extensionToUpdate) {
    if (extension.getArtifactId().equals(extensionToUpdate.getArtifactId()) &&
        extension.getGroupId().equals(extensionToUpdate.getGroupId())) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Most flags come from request options that are tested only for presence, so an option set to
   * any value adds its flag. Only the snapshots option's value is read.
   */
  public static MavenCommandLine getCommandLine(String baseCommand, PackagingRequest packagingRequest) {
    StringBuilder commandLineBuilder = new StringBuilder(baseCommand);
    if (packagingRequest.attachSources()) {
      commandLineBuilder.append(" -DattachMuleSources=true");
    }
    packagingRequest.getOption("export.test_jar").ifPresent(x -> commandLineBuilder.append(" -DtestJar"));
    packagingRequest.getOption("maven.export.offline").ifPresent(x -> commandLineBuilder.append(" -o"));
    packagingRequest.getOption("maven.export.skip_validation")
        .ifPresent(x -> commandLineBuilder.append(" -DskipValidation"));
    packagingRequest.getOption("maven.export.skip_munit_test")
        .ifPresent(x -> commandLineBuilder.append(" -DskipMunitTests"));
    packagingRequest.getOption("maven.export.skip_all_tests")
        .ifPresent(x -> commandLineBuilder.append(" -DskipTests"));
    packagingRequest.getOption("maven.export.skip_ast")
        .ifPresent(x -> commandLineBuilder.append(" -DskipAST"));
    if (packagingRequest.isLightweight()) {
      commandLineBuilder.append(" -DlightweightPackage");
    }
    if (packagingRequest.useLocalRepo()) {
      commandLineBuilder.append(" -DuseLocalRepository");
    }
    // Source-only packaging points Maven at the ".org.mule.tooling.pom" file and also adds
    // -DskipAST, so -DskipAST can appear twice when the skip_ast option is also set.
    if (packagingRequest.onlySources()) {
      commandLineBuilder.append(" -DonlyMuleSources=true");
      commandLineBuilder.append(" -f .org.mule.tooling.pom");
      commandLineBuilder.append(" -DskipAST");
    }

    packagingRequest
        .getOption("maven.export.snapshots_update")
        .ifPresent(updateValue -> {
          // The value is cast to Boolean: true forces snapshot updates with -U, and false
          // suppresses them with -nsu. A non-Boolean value would throw ClassCastException.
          boolean update = (Boolean) updateValue;
          if (update) {
            commandLineBuilder.append(" -U");
          } else {
            commandLineBuilder.append(" -nsu");
          }
        });

    // The local repository is added only when the base command does not already name one and a
    // repository path is configured, and the whole argument is wrapped in double quotes. For
    // example, "mvn clean package" with the offline option and repository /repo becomes mvn clean
    // package -o "-Dmaven.repo.local=/repo".
    if (!baseCommand.contains("maven.repo.local") && !StringUtils.isEmpty(MavenCore.getM2repoPath())) {
      commandLineBuilder.append(" \"-Dmaven.repo.local=").append(MavenCore.getM2repoPath()).append("\"");
    }

    return MavenCommandLine.fromString(commandLineBuilder.toString());
  }

  public static String getGavString(MavenDependency dependency) {
    return org.mule.tooling.core.m2.utils.MavenUtils.getGavString(dependency);
  }

  /**
   * Uses strict semantic version parsing, so "1.2.3" is valid while "1.2" is not.
   */
  public static boolean isValidSemanticVersion(String version) {
    try {
      Version.valueOf(version);
      return true;
    } catch (IllegalArgumentException | ParseException e) {
      return false;
    }
  }

  /**
   * Returns null rather than throwing when the text does not parse.
   */
  public static Version getVersion(String version) {
    Version currentVersion = null;
    try {
      currentVersion = Version.valueOf(version);
    } catch (IllegalArgumentException | ParseException e) {
      // Eating exceptions
    }
    return currentVersion;
  }

  public static Integer getMajorVersion(String version) {
    try {
      return Version.valueOf(version).getMajorVersion();
    } catch (IllegalArgumentException | ParseException e) {
      // Eating exceptions
    }
    return null;
  }

  /**
   * Drops the pre-release and build parts, so "1.2.3-SNAPSHOT" gives "1.2.3". Unparsable input is
   * logged and gives null.
   */
  public static String getReleaseVersion(String version) {
    try {
      return Version.valueOf(version).getNormalVersion();
    } catch (IllegalArgumentException | ParseException e) {
      MuleCorePlugin.logError("Error trying to parse version " + version, e);
    }
    return null;
  }

  /**
   * Falls back to the input unchanged when it is not a valid semantic version.
   */
  public static String formatToValidVersion(String version) {
    String releaseVersion = getReleaseVersion(version);
    if (releaseVersion != null) {
      return releaseVersion;
    }
    return version;
  }

  /**
   * For example, "1.2.3" becomes "2.0.0" because minor and patch reset; unparsable input gives
   * empty.
   */
  public static Optional<String> increaseMajorVersion(String version) {
    Optional<String> newVersion = Optional.empty();
    try {
      Version mavenVersion = Version.valueOf(version);
      newVersion = Optional.of(mavenVersion.incrementMajorVersion().toString());
    } catch (IllegalArgumentException | ParseException e) {
      // Eating exceptions
    }
    return newVersion;
  }

  /**
   * For example, "1.2.3" becomes "1.2.4"; unparsable input gives empty.
   */
  public static Optional<String> increasePatchVersion(String version) {
    Optional<String> newVersion = Optional.empty();
    try {
      Version mavenVersion = Version.valueOf(version);
      newVersion = Optional.of(mavenVersion.incrementPatchVersion().toString());
    } catch (IllegalArgumentException | ParseException e) {
      // Eating exceptions
    }
    return newVersion;
  }


}
