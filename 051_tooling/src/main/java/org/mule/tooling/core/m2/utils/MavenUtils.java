/*
 * Static helpers that turn Maven dependency objects into colon-joined coordinate strings and back
 * again, and rebuild a dependency from a file's location under the local repository. They also
 * install artifacts into that repository through an Aether RepositorySystem. Each install call
 * builds its own system and session on the local repository path and shuts the system down
 * afterwards, so calls share no state. When a file is installed, its POM comes from the caller, or
 * from inside the jar, or else is generated with minimal coordinates. A loop-safe walk of
 * exception cause chains is included as well.
 */
package org.mule.tooling.core.m2.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.jar.JarFile;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.maven.model.Model;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.apache.maven.model.io.xpp3.MavenXpp3Writer;
import org.codehaus.plexus.util.xml.pull.XmlPullParserException;
import org.eclipse.aether.DefaultRepositorySystemSession;
import org.eclipse.aether.RepositorySystem;
import org.eclipse.aether.artifact.DefaultArtifact;
import org.eclipse.aether.installation.InstallRequest;
import org.eclipse.aether.installation.InstallResult;
import org.eclipse.aether.util.artifact.SubArtifact;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.mule.maven.pom.parser.api.model.BundleDescriptor;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.m2.InstallationException;
import org.mule.tooling.core.m2.MavenConfiguration;
import org.mule.tooling.core.m2.dependency.MavenCoordinates;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.dependency.PojoMavenDependencyBuilder;
import org.mule.tooling.core.m2.internal.Booter;
import org.mule.tooling.core.m2.internal.MavenCore;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.model.project.MuleExtension;
import org.mule.tooling.osgi.services.ServicesRegistry;
import org.mule.tooling.osgi.services.maven.MavenJarFileInspector;
import org.mule.tooling.osgi.services.maven.MavenJarFileInspectorService;

public class MavenUtils {

  public static final String FILE_EXTENSION_COMMON_GAV = "org.mule.modules:mule-module-file-extension-common";
  public static final String APIKIT_ODATA_EXTENSION_GAV = "org.mule.modules:mule-module-apikit-odata";

  /**
   * Entries are group:artifact keys, the same form getGA produces; Arrays.asList gives a
   * fixed-size list.
   */
  public static final List<String> EXTENSIONS_WITH_NO_MODEL = Arrays.asList(FILE_EXTENSION_COMMON_GAV, APIKIT_ODATA_EXTENSION_GAV);

  private static final String MODEL_VERSION = "4.0.0";
  private static final String GENERIC_POM_DESCRIPTION = "POM was created from AnypointStudio";
  private static final String ERROR_LOADING_POM_XML_MESSAGE = "Unexpected error loading pom.xml";
  private static final String XML_EXTENSION = ".xml";

  public static final String GAV_SEPARATOR = ":";

  public static boolean isMulePlugin(MavenDependency dependency) {
    // An absent classifier counts as not a plugin.
    return dependency.getClassifier().map(classifier -> "mule-plugin".equals(classifier)).orElse(false);
  }

  public static boolean isApiSpec(MavenDependency dependency) {
    return dependency.getClassifier().map(CoreUtils::isAPIClassifier).orElse(false);
  }

  public static boolean isAsyncApiSpec(MavenDependency dependency) {
    return dependency.getClassifier().map(CoreUtils::isAsyncAPIClassifier).orElse(false);
  }

  /**
   * Builds group:artifact:version, then classifier and type only when non-blank, then scope unless
   * it is compile; null coordinates print as "unspecified". For example, classifier mule-plugin,
   * type jar and scope test give "g:a:1.0:mule-plugin:jar:test".
   */
  public static String getGavString(MavenDependency dependency) {
    StringBuilder stringBuilder = new StringBuilder();
    String groupId = dependency.getGroupId();
    stringBuilder.append(get(groupId));
    stringBuilder.append(GAV_SEPARATOR);
    String artifactId = dependency.getArtifactId();
    stringBuilder.append(get(artifactId));
    String version = dependency.getVersion();
    stringBuilder.append(":");
    stringBuilder.append(get(version));
    String classifier = dependency.getClassifier().orElse(null);
    if (StringUtils.isNotBlank(classifier)) {
      stringBuilder.append(":");
      stringBuilder.append(get(classifier));
    }
    String type = dependency.getType().orElse(null);
    if (StringUtils.isNotBlank(type)) {
      stringBuilder.append(GAV_SEPARATOR);
      stringBuilder.append(get(type));
    }
    String scope = dependency.getScope() != null ? dependency.getScope().asString() : "";
    // The scope string is non-blank here only when getScope() is non-null, so the equals call has
    // a receiver.
    if (StringUtils.isNotBlank(scope) && !dependency.getScope().equals(MavenDependency.Scope.COMPILE)) {
      stringBuilder.append(GAV_SEPARATOR);
      stringBuilder.append(get(scope));
    }
    return stringBuilder.toString();
  }

  private static String get(String coordinate) {
    return coordinate != null ? coordinate : "unspecified";
  }

  /**
   * Skips the "artifactId-version-" prefix and the ".extension" suffix of the file name. For
   * example, mule-http-connector-1.5.0-mule-plugin.jar gives begin 19+5+2=26 and end 41-3-1=37, so
   * the result is "mule-plugin". The same name without a classifier has length 29, so end 25 falls
   * before begin 26 and the result is "".
   */
  public static String getClassifier(String fileName, String artifactId, String version, String extension) {
    int beginIndex = artifactId.length() + version.length() + 2;
    int endIndex = fileName.length() - extension.length() - 1;
    return beginIndex < endIndex ? fileName.substring(beginIndex, endIndex) : "";
  }

  /**
   * Installs the file with its classifier (default "") and type (default "jar"), together with a
   * POM from addPomToInstallRequest. Aether failures are rethrown as the tooling
   * InstallationException with the same message.
   */
  public static InstallResult installFileToLocalRepository(File artifactFile, Optional<File> pomFile, MavenDependency artifact)
      throws InstallationException {
    final RepositorySystem system = Booter.newRepositorySystem();
    final DefaultRepositorySystemSession session =
        Booter.newRepositorySystemSession(system, MavenCore.getM2repoPath(), Booter.RepositoryType.ENHANCED,
                                          Booter.UpdatePolicy.NEVER, true);
    InstallRequest installRequest = new InstallRequest();
    DefaultArtifact artifactToInstall = new DefaultArtifact(artifact.getGroupId(), artifact.getArtifactId(),
                                                            artifact.getClassifier().orElse(""), artifact.getType().orElse("jar"),
                                                            artifact.getVersion(), Collections.emptyMap(),
                                                            artifactFile);
    installRequest.addArtifact(artifactToInstall);
    addPomToInstallRequest(artifactFile, pomFile, artifact, installRequest, artifactToInstall);

    try {
      return system.install(session, installRequest);
    } catch (org.eclipse.aether.installation.InstallationException e) {
      throw new InstallationException(e.getMessage(), e);
    } finally {
      // Runs in finally, so the repository system is released whether the install succeeds or
      // throws.
      system.shutdown();
    }
  }

  /**
   * Installs the given file as the "pom" artifact of these coordinates, with no companion file.
   */
  public static InstallResult installPomToLocalRepository(File artifactFile, MavenDependency artifact)
      throws InstallationException {
    final RepositorySystem system = Booter.newRepositorySystem();
    final DefaultRepositorySystemSession session =
        Booter.newRepositorySystemSession(system, MavenCore.getM2repoPath(), Booter.RepositoryType.ENHANCED,
                                          Booter.UpdatePolicy.NEVER, true);
    InstallRequest installRequest = new InstallRequest();
    DefaultArtifact artifactToInstall = new DefaultArtifact(artifact.getGroupId(), artifact.getArtifactId(),
                                                            artifact.getClassifier().orElse(""), "pom", artifact.getVersion(),
                                                            Collections.emptyMap(),
                                                            artifactFile);
    installRequest.addArtifact(artifactToInstall);

    try {
      return system.install(session, installRequest);
    } catch (org.eclipse.aether.installation.InstallationException e) {
      throw new InstallationException(e.getMessage(), e);
    } finally {
      system.shutdown();
    }
  }

  private static void addPomToInstallRequest(File artifactFile, Optional<File> pomFile, MavenDependency artifact,
                                             InstallRequest installRequest,
                                             DefaultArtifact artifactToInstall) throws InstallationException {
    // POM source in order of preference: the caller's file, then a POM read from inside a .jar,
    // then a generated minimal POM.
    Optional<File> pomToInstall = getOrCreatePomToInstall(artifactFile, pomFile, artifact);
    if (pomToInstall.isPresent()) {
      addPomFileToInstallRequest(installRequest, artifactToInstall, pomToInstall.get());
    } else {
      throw new InstallationException("Coudn't generate pom.xml for file [" + artifactFile.getAbsolutePath() + "]");
    }
  }

  private static Optional<File> getOrCreatePomToInstall(File artifactFile, Optional<File> pomFile, MavenDependency artifact)
      throws InstallationException {
    Optional<File> pomToIsntall;
    if (pomFile.isPresent()) {
      pomToIsntall = pomFile;
    } else if (isJarFile(artifactFile)) {
      Optional<File> pomInsideJar = createTempPomFileFromJar(artifactFile);
      if (pomInsideJar.isPresent()) {
        pomToIsntall = pomInsideJar;
      } else {
        // A jar without a readable POM falls back to the same generated POM as a non-jar file.
        File generatedPom = generatePomFor(artifact);
        pomToIsntall = Optional.of(generatedPom);
      }
    } else {
      File generatedPom = generatePomFor(artifact);
      pomToIsntall = Optional.of(generatedPom);
    }
    return pomToIsntall;
  }

  private static void addPomFileToInstallRequest(InstallRequest installRequest, DefaultArtifact artifactToInstall,
                                                 File pomModelFor) {
    // The POM shares the artifact's coordinates but uses an empty classifier and the "pom"
    // extension, so a classified artifact still gets a plain artifactId-version.pom.
    SubArtifact pomArtifact = new SubArtifact(artifactToInstall, "", "pom", pomModelFor);
    installRequest.addArtifact(pomArtifact);
  }

  private static File generatePomFor(MavenDependency artifact) throws InstallationException {
    try {
      File pomModelFor = getPomModelFor(artifact);
      return pomModelFor;
    } catch (IOException e) {
      throw new InstallationException("Error while generating pom file for none Jar file.", e);
    }
  }

  private static boolean isJarFile(File file) {
    return "jar".equals(FilenameUtils.getExtension(file.getName()));
  }

  /**
   * Parses the embedded POM with MavenXpp3Reader and writes the model back to a temp file, so
   * content that does not parse is never installed. Parse and I/O errors are only logged and give
   * an empty result, which makes the caller generate a POM instead.
   */
  private static Optional<File> createTempPomFileFromJar(File jarFile) {

    MavenJarFileInspectorService mavenJarInspectorService = ServicesRegistry.get().getMavenJarInspectorService();

    try (JarFile artifact = new JarFile(jarFile)) {
      MavenJarFileInspector inspector = mavenJarInspectorService.getInspector(artifact);
      if (inspector.hasPomFile()) {
        try (BufferedReader r = new BufferedReader(new InputStreamReader(inspector.getPomFile()))) {
          Model model = new MavenXpp3Reader().read(r);

          final MavenXpp3Writer writter = new MavenXpp3Writer();
          File tempFile = File.createTempFile("pom", XML_EXTENSION);
          try (FileWriter fWriter = new FileWriter(tempFile)) {
            writter.write(fWriter, model);
          }
          return Optional.ofNullable(tempFile);
        } catch (XmlPullParserException e) {
          MuleCorePlugin.logError(ERROR_LOADING_POM_XML_MESSAGE, e);
        }
      }
    } catch (IOException e) {
      MuleCorePlugin.logError(ERROR_LOADING_POM_XML_MESSAGE, e);
    }
    return Optional.empty();
  }

  /**
   * Writes a minimal model with the coordinates, packaging taken from the type (default "jar"), a
   * fixed description and model version 4.0.0 to a new temp file. Temp-file or write errors
   * propagate as IOException.
   */
  private static File getPomModelFor(MavenDependency dependency) throws IOException {
    final Model model = new Model();
    model.setArtifactId(dependency.getArtifactId());
    model.setGroupId(dependency.getGroupId());
    model.setVersion(dependency.getVersion());
    model.setPackaging(dependency.getType().orElse("jar"));
    model.setDescription(MavenUtils.GENERIC_POM_DESCRIPTION);
    model.setModelVersion(MavenUtils.MODEL_VERSION);

    final MavenXpp3Writer writter = new MavenXpp3Writer();
    File tempFile = File.createTempFile("pom", XML_EXTENSION);

    try (FileWriter fWriter = new FileWriter(tempFile)) {
      writter.write(fWriter, model);
    }
    return tempFile;
  }

  public static String getGA(MavenCoordinates dependency) {
    return dependency.getGroupId() + GAV_SEPARATOR + dependency.getArtifactId();
  }

  public static String getGA(MavenDependency dependency) {
    // The cast selects the MavenCoordinates overload; without it the call would resolve to this
    // method and recurse.
    return getGA((MavenCoordinates) dependency);
  }

  /**
   * Gives group:artifact:type, using "jar" when no type is set, e.g. "org.a:b:jar".
   */
  public static String getGAT(MavenCoordinates dependency) {
    String type = "jar";
    if (dependency.getType().isPresent()) {
      type = dependency.getType().get();
    }
    return getGA(dependency) + GAV_SEPARATOR + type;
  }

  public static String getGAT(MavenDependency dependency) {
    return getGAT((MavenCoordinates) dependency);
  }

  public static String getGAV(MavenCoordinates dependency) {
    return getGA(dependency) + GAV_SEPARATOR + dependency.getVersion();
  }

  public static String getGAV(MavenDependency dependency) {
    return getGAV((MavenCoordinates) dependency);
  }

  public static String getGAVCT(MavenDependency dependency) {
    return getGAVCT((MavenCoordinates) dependency);
  }

  /**
   * Missing classifier or type leave empty segments, so "g:a:1.0::jar" means no classifier and
   * "g:a:1.0::" means neither is set.
   */
  private static String getGAVCT(MavenCoordinates dependency) {
    return getGA(dependency) + GAV_SEPARATOR + dependency.getVersion() + GAV_SEPARATOR + dependency.getClassifier().orElse("")
        + GAV_SEPARATOR + dependency.getType().orElse("");
  }

  public static MavenDependency getPluginDependency(String gav) {
    // getDependency reads only the qualifier and scope of the extension built here.
    return getDependency(new MuleExtension(gav, gav));
  }

  /**
   * The qualifier must split into at least three parts on ":": group, artifact and version. Any
   * further parts are ignored, and the result is always a mule-plugin jar.
   */
  public static MavenDependency getDependency(MuleExtension muleExtension) {
    String[] coordinates = muleExtension.getQualifier().split(GAV_SEPARATOR);
    return createMulePluginDependency(coordinates[0], coordinates[1], coordinates[2], muleExtension.getScope());
  }


  public static MavenDependency createMulePluginDependency(String groupId, String artifactId, String version) {
    // Compile scope is passed as its string and parsed back by Scope.value in the four-argument
    // overload.
    return createMulePluginDependency(groupId, artifactId, version, MavenDependency.Scope.COMPILE.asString());
  }

  private static MavenDependency createMulePluginDependency(String groupId, String artifactId, String version, String scope) {
    return PojoMavenDependencyBuilder.newInstance()
        .withGroupId(groupId)
        .withArtifactId(artifactId)
        .withVersion(version)
        .withClassifier("mule-plugin")
        .withType("jar")
        .withScope(MavenDependency.Scope.value(scope))
        .build();
  }

  public static MavenDependency getDependencyFromPath(File file) {
    return MavenUtils.getDependencyFromPath(file, false);
  }

  /**
   * Resolves the file against the local repository path from MavenConfiguration. With
   * mustBeRepositoryBased, files outside that repository give null.
   */
  public static MavenDependency getDependencyFromPath(File file, boolean mustBeRepositoryBased) {
    File localRepo = new File(MavenConfiguration.instance().getLocalRepositoryPath());
    return getDependencyFromPathFromRepository(file, localRepo, mustBeRepositoryBased);
  }


  private static MavenDependency getDependencyFromPathFromRepository(File file, File localRepo, boolean mustBeRepositoryBased) {
    // The parent directory is used, so the segments are the repository layout
    // group/.../artifact/version without the file name.
    IPath filePath = Path.fromOSString(file.getParentFile().getAbsolutePath());
    IPath repositoryPath = Path.fromOSString(localRepo.getAbsolutePath());
    IPath relativePath = filePath.makeRelativeTo(repositoryPath);
    // An empty relative path means the file sits directly in the repository root, with no
    // coordinates to read; the check also comes before entrySegments[0] is indexed.
    if (relativePath.isEmpty()) {
      return null;
    }
    String[] entrySegments = relativePath.segments();
    // A leading ".." means the file lies outside the repository, and a result equal to the
    // absolute parent path means no relative form was found.
    if (mustBeRepositoryBased && ("..".equals(entrySegments[0]) || relativePath.equals(filePath))) {
      return null;

    }
    if (entrySegments.length == 0) {
      return null;
    }

    // For org/mule/connectors/mule-http-connector/1.5.0 this yields group org.mule.connectors,
    // artifact mule-http-connector and version 1.5.0.
    String groupId = getGroupId(entrySegments);
    String artifactId = getArtifactId(entrySegments);
    String fileName = file.getName();
    String extension = FilenameUtils.getExtension(fileName);
    String version = getVersion(entrySegments);
    // Doing hard work to get the classifier as there is no way to split '-' symbol in dependency from fileName
    String classifier = getClassifier(fileName, artifactId, version, extension);

    return PojoMavenDependencyBuilder.newInstance()
        .withGroupId(groupId)
        .withArtifactId(artifactId)
        .withVersion(version)
        .withClassifier(classifier)
        .withType(extension)
        .withOptional(false)
        .build();
  }

  private static String getVersion(String[] entrySegments) {
    return entrySegments[entrySegments.length - 1];
  }

  private static String getArtifactId(String[] entrySegments) {
    return entrySegments[entrySegments.length - 2];
  }

  /**
   * Joins every segment except the last two (artifact and version) with dots.
   */
  private static String getGroupId(String[] entrySegments) {
    StringBuilder groupIdBuilder = new StringBuilder(entrySegments[0]);
    for (int i = 1; i < entrySegments.length - 2; i++) {
      groupIdBuilder.append(".").append(entrySegments[i]);
    }
    return groupIdBuilder.toString();
  }

  /**
   * Compares only group, artifact and version; classifier and type are ignored.
   */
  public static boolean equalsGav(MavenCoordinates dependency1, MavenCoordinates dependency2) {
    if (dependency1.getGroupId().equals(dependency2.getGroupId())
        && dependency1.getArtifactId().equals(dependency2.getArtifactId())
        && dependency1.getVersion().equals(dependency2.getVersion())) {
      return true;
    }
    return false;
  }

  public static BundleDescriptor getBundleDescriptor(MavenCoordinates mavenDependency) {
    BundleDescriptor.Builder builder = new BundleDescriptor.Builder()
        .setGroupId(mavenDependency.getGroupId())
        .setArtifactId(mavenDependency.getArtifactId())
        .setVersion(mavenDependency.getVersion());

    // Classifier and type are set only when present, so absent values keep the builder's defaults.
    mavenDependency.getClassifier().ifPresent(builder::setClassifier);
    mavenDependency.getType().ifPresent(builder::setType);

    return builder.build();
  }

  /*
   * Finding loops using a variant of Floyd's Cycle Detection Algorithm
   */
  public static List<Throwable> getCausalChain(Throwable throwable) {
    // The result starts with the given throwable and follows getCause until it returns null.
    // Throwable.getCause returns null for a throwable that is its own cause, so that case simply
    // ends the chain.
    final List<Throwable> causes = new ArrayList<>(4);
    causes.add(throwable);
    Throwable slowPointer = throwable;
    boolean advanceSlowPointer = false;

    Throwable cause;

    while ((cause = throwable.getCause()) != null) {
      throwable = cause;
      causes.add(throwable);

      // The fast pointer moves one step per pass and the slow one every second pass, so a cycle
      // makes them meet. For A→B→A, the second pass lands on A while slow is still A, and the
      // method throws.
      if (throwable == slowPointer) {
        throw new IllegalArgumentException("Loop in causal chain detected.", throwable);
      }
      if (advanceSlowPointer) {
        slowPointer = slowPointer.getCause();
      }
      advanceSlowPointer = !advanceSlowPointer;
    }

    // The returned list is read-only.
    return Collections.unmodifiableList(causes);
  }

  /**
   * Each declared extension is converted through getDependency, so every qualifier must hold at
   * least three parts. Matching ignores version, and findAny gives no promise about which match
   * comes back when several share group and artifact.
   */
  public static Optional<MavenDependency> findProjectDeclaredExtension(IMuleProject muleProject, String groupId,
                                                                       String artifactId) {
    return muleProject.getDeclaredExtensions().stream()
        .map(MavenUtils::getDependency)
        .filter(dependency -> dependency.getGroupId().equals(groupId) && dependency.getArtifactId().equals(artifactId))
        .findAny();
  }

}
